package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.CloseableIterator;

import java.io.Serializable;
import java.util.AbstractCollection;

/**
 * A collection of replicated active objects (e.g. an agent population). An agent added to one is
 * replicated: it joins and leaves environments together with the whole collection.
 *
 * @param <T> the type of the objects in the collection
 */
public abstract class ActiveObjectCollection<T extends ActiveObject> extends AbstractCollection<T> implements Serializable {
	private static final long serialVersionUID = -2079614513851839431L;

	/**
	 * Returns the object at the given position.
	 */
	public abstract T get(int index);

	/**
	 * Returns an iterator that stays right while objects are added or removed during the
	 * iteration. It must be closed after use.
	 */
	public abstract CloseableIterator<T> closeableIterator();
}
