package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * A multi-dimensional array of doubles, one index per dimension, all values 0 at first.
 */
public class HyperArray implements Serializable {

	public HyperArray(Dimension... dimensions) {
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
		int offset = 0;
		for (int i = 0; i < indices.length; i++) {
			offset = offset * dimensions[i].size() + indices[i];
		}
		return offset;
	}

	private final Dimension[] dimensions;

	private final double[] values;

	private static final long serialVersionUID = 1L;
}
