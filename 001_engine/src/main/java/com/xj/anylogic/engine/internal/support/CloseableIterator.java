package com.xj.anylogic.engine.internal.support;

import java.util.Iterator;

/**
 * An iterator that holds on to its source until it is closed, so it must be closed after use.
 */
public interface CloseableIterator<E> extends Iterator<E> {

	/**
	 * Releases the iterator. It must not be used afterwards.
	 */
	void close();
}
