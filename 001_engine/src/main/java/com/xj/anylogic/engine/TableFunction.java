package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * A function given by a table of (argument, value) points, arguments in increasing order. Between
 * two points the value is interpolated linearly; outside the table it is the value at the nearest
 * end.
 */
public class TableFunction implements Serializable {

	public TableFunction() {
	}

	public void setArgumentsAndValues(double[] arguments, double[] values) {
		this.arguments = arguments.clone();
		this.values = values.clone();
	}

	public double get(double x) {
		int last = arguments.length - 1;
		if (x <= arguments[0]) {
			return values[0];
		}
		if (x >= arguments[last]) {
			return values[last];
		}
		int i = 1;
		while (arguments[i] < x) {
			i++;
		}
		double t = (x - arguments[i - 1]) / (arguments[i] - arguments[i - 1]);
		return values[i - 1] + t * (values[i] - values[i - 1]);
	}

	private double[] arguments;

	private double[] values;

	private static final long serialVersionUID = 1L;
}
