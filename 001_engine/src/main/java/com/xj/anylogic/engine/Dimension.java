package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * One dimension of a HyperArray: the indices 0 .. size-1, listed in order, so the index at a
 * position is that position.
 */
public class Dimension implements Serializable {

	public Dimension(int size) {
		this.size = size;
	}

	public int size() {
		return size;
	}

	public int getIndexByPosition(int position) {
		return position;
	}

	private final int size;

	private static final long serialVersionUID = 1L;
}
