package com.xj.anylogic.engine.internal.support;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * A list of objects. Besides the usual (fail-fast) iterators it offers {@link SmartCursor}s, which
 * stay right while members are added or removed during the iteration, e.g. when agents leave
 * during a step.
 */
public class ObjectList<E> extends AbstractList<E> implements RandomAccess, Serializable {
	private static final long serialVersionUID = -3420145936171840172L;

	private Object[] elements;
	private int size;

	/**
	 * Cursors that are open on this list, adjusted on every insertion and removal.
	 */
	private transient ArrayList<SmartCursor> cursors;

	public ObjectList() {
		this( 10 );
	}

	public ObjectList(int initialCapacity) {
		elements = new Object[Math.max( initialCapacity, 1 )];
	}

	@Override
	public int size() {
		return size;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int index) {
		checkIndex( index, size - 1 );
		return (E)elements[index];
	}

	@Override
	public E set(int index, E element) {
		E old = get( index );
		elements[index] = element;
		return old;
	}

	@Override
	public void add(int index, E element) {
		checkIndex( index, size );
		if( size == elements.length ) elements = Arrays.copyOf( elements, size * 2 );
		System.arraycopy( elements, index, elements, index + 1, size - index );
		elements[index] = element;
		size++;
		modCount++;
		if( cursors != null ) for( SmartCursor c : cursors ) c.inserted( index );
	}

	@Override
	public E remove(int index) {
		E old = get( index );
		System.arraycopy( elements, index + 1, elements, index, size - index - 1 );
		elements[--size] = null;
		modCount++;
		if( cursors != null ) for( SmartCursor c : cursors ) c.removed( index );
		return old;
	}

	private void checkIndex(int index, int max) {
		if( index < 0 || index > max ) throw new IndexOutOfBoundsException( "Index: " + index + ", Size: " + size );
	}

	/**
	 * A list iterator that follows the members it stands between: a member added or removed
	 * before the cursor shifts it, so no member is skipped or returned twice. It stays registered
	 * with the list until {@link #close()} is called.
	 */
	public class SmartCursor implements ListIterator<E>, CloseableIterator<E> {
		private int cursor;
		private int lastReturned = -1;

		public SmartCursor(int index) {
			checkIndex( index, size );
			cursor = index;
			if( cursors == null ) cursors = new ArrayList<>( 2 );
			cursors.add( this );
		}

		public boolean hasNext() {
			return cursor < size;
		}

		public E next() {
			if( cursor >= size ) throw new NoSuchElementException();
			lastReturned = cursor++;
			return get( lastReturned );
		}

		public boolean hasPrevious() {
			return cursor > 0;
		}

		public E previous() {
			if( cursor <= 0 ) throw new NoSuchElementException();
			lastReturned = --cursor;
			return get( lastReturned );
		}

		public int nextIndex() {
			return cursor;
		}

		public int previousIndex() {
			return cursor - 1;
		}

		public void remove() {
			if( lastReturned < 0 ) throw new IllegalStateException();
			ObjectList.this.remove( lastReturned );
		}

		public void set(E e) {
			if( lastReturned < 0 ) throw new IllegalStateException();
			ObjectList.this.set( lastReturned, e );
		}

		public void add(E e) {
			int index = cursor;
			ObjectList.this.add( index, e );
			cursor = index + 1;
			lastReturned = -1;
		}

		public void close() {
			cursors.remove( this );
		}

		void inserted(int index) {
			if( index < cursor ) cursor++;
			if( index <= lastReturned ) lastReturned++;
		}

		void removed(int index) {
			if( index < cursor ) cursor--;
			if( index == lastReturned ) lastReturned = -1;
			else if( index < lastReturned ) lastReturned--;
		}
	}
}
