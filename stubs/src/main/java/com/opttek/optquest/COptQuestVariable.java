/*
 * Stand-in for the OptQuest optimizer library (com.opttek.optquest), which no registry serves.
 * Written from its callers in the engine; only what they call is here.
 */
package com.opttek.optquest;

/**
 * Decision variable: values lie within [lower bound, upper bound] on the grid lower bound + k *
 * step size. Without a step size the range is searched on a grid of CONTINUOUS_STEPS steps. The
 * optimizer keeps the variable's value in the current, the best and the selected n-th best
 * solution here.
 */
public class COptQuestVariable {
	static final int CONTINUOUS_STEPS = 10000;

	String name;
	double lowerBound = 0;
	double upperBound = 0;
	double stepSize = 0;
	double suggestedValue = Double.NaN;

	double currentValue = Double.NaN;
	double bestValue = Double.NaN;
	double nthBestValue = Double.NaN;

	public void SetName(String name) {
		this.name = name;
	}

	public void SetLowerBound(double bound) throws COptQuestException {
		lowerBound = bound;
	}

	public void SetUpperBound(double bound) throws COptQuestException {
		upperBound = bound;
	}

	public void SetSuggestedValue(double value) {
		suggestedValue = value;
	}

	public void SetStepSize(double step) throws COptQuestException {
		stepSize = step;
	}

	public double GetCurrentValue() throws COptQuestException {
		return currentValue;
	}

	public double GetBestValue() {
		return bestValue;
	}

	public double GetNthBestValue() {
		return nthBestValue;
	}

	/** Grid step: the step size, or the range split into CONTINUOUS_STEPS */
	double step() {
		double range = upperBound - lowerBound;
		return stepSize > 0 ? stepSize : range > 0 ? range / CONTINUOUS_STEPS : 1;
	}

	/** Highest grid index within the bounds */
	long lastIndex() {
		return (long) Math.floor((upperBound - lowerBound) / step() + 1e-9);
	}

	double valueAt(long index) {
		return Math.min(upperBound, lowerBound + index * step());
	}

	long indexOf(double value) {
		long index = Math.round((value - lowerBound) / step());
		return Math.max(0, Math.min(lastIndex(), index));
	}
}
