/*
 * Stores points in two parallel arrays that grow together by doubling; size counts the filled
 * slots, and slots past it are spare.
 */
package com.xj.anylogic.engine.analysis;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growing list of (x, y) points in the order they were added.
 */
public class DataSet implements Serializable {

	public DataSet() {
	}

	public void add(double x, double y) {
		if (size == xs.length) {
			// Starting from empty, the first add allocates 16 slots, and the 17th add grows both
			// arrays to 32.
			int capacity = Math.max(16, size * 2);
			xs = Arrays.copyOf(xs, capacity);
			ys = Arrays.copyOf(ys, capacity);
		}
		xs[size] = x;
		ys[size] = y;
		size++;
	}

	public int size() {
		return size;
	}

	public double getX(int index) {
		return xs[index];
	}

	public double getY(int index) {
		return ys[index];
	}

	private double[] xs = new double[0];

	private double[] ys = new double[0];

	private int size;

	private static final long serialVersionUID = 1L;
}
