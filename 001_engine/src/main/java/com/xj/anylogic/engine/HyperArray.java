package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * A multi-dimensional array of doubles, one index per dimension, all values 0 at first.
 */
public class HyperArray implements Serializable {

	public HyperArray(Dimension... dimensions) {
		if (dimensions == null || dimensions.length == 0) {
			throw new IllegalArgumentException("A hyper array needs at least one dimension");
		}
		this.dimensions = dimensions.clone();
		int count = 1;
		for (Dimension dimension : dimensions) {
			count *= dimension.size();
		}
		values = new double[count];
	}

	public Dimension[] getDimensions() {
		return dimensions.clone();
	}

	public void set(double value, int... indices) {
		values[offsetOf(indices)] = value;
	}

	public double get(int... indices) {
		return values[offsetOf(indices)];
	}

	/**
	 * Row-major: the last dimension's index varies fastest.
	 */
	private int offsetOf(int[] indices) {
		if (indices.length != dimensions.length) {
			throw new IllegalArgumentException("Expected " + dimensions.length + " indices, got " + indices.length);
		}
		int offset = 0;
		for (int i = 0; i < indices.length; i++) {
			int size = dimensions[i].size();
			if (indices[i] < 0 || indices[i] >= size) {
				throw new IndexOutOfBoundsException("Index " + indices[i] + " is outside dimension " + (i + 1) + " of size " + size);
			}
			offset = offset * size + indices[i];
		}
		return offset;
	}

	private final Dimension[] dimensions;

	private final double[] values;

	private static final long serialVersionUID = 1L;
}
