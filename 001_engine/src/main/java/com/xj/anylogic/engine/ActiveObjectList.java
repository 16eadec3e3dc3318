package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.CloseableIterator;
import com.xj.anylogic.engine.internal.support.ObjectList;

import java.util.Iterator;

/**
 * A list of replicated active objects, in the order they were added.
 *
 * @param <T> the type of the objects in the list
 */
public class ActiveObjectList<T extends ActiveObject> extends ActiveObjectCollection<T> {
	private static final long serialVersionUID = 3346197458312046802L;

	private final ObjectList<T> list = new ObjectList<T>();

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public T get(int index) {
		return list.get( index );
	}

	/**
	 * Adds an object at the end; an agent becomes a replica of this collection.
	 */
	@Override
	public boolean add(T object) {
		list.add( object );
		if( object instanceof Agent ) ((Agent)object).replicatedCollection = this;
		return true;
	}

	/**
	 * Removes an object; an agent removed leaves its environment, which drops this collection once
	 * it is empty.
	 */
	@Override
	public boolean remove(Object object) {
		if( !list.remove( object ) ) return false;
		removed( object );
		return true;
	}

	private void removed(Object object) {
		if( object instanceof Agent ) ((Agent)object).leaveCollection( this );
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<T> i = list.iterator();
		return new Iterator<T>() {
			private T last;

			public boolean hasNext() {
				return i.hasNext();
			}

			public T next() {
				return last = i.next();
			}

			public void remove() {
				i.remove();
				removed( last );
			}
		};
	}

	@Override
	public CloseableIterator<T> closeableIterator() {
		return list.new SmartCursor( 0 );
	}
}
