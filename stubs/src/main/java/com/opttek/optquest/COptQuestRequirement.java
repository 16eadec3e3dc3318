/*
 * Stand-in for the OptQuest optimizer library (com.opttek.optquest), which no registry serves.
 * Written from its callers in the engine; only what they call is here.
 */
package com.opttek.optquest;

/**
 * Bounds on a result of the simulation: a solution is feasible only when the value the user's
 * evaluation reports (averaged over the replications) lies within them. A value not reported
 * counts as not within.
 */
public class COptQuestRequirement {
	double lowerBound = Double.NEGATIVE_INFINITY;
	double upperBound = Double.POSITIVE_INFINITY;
	double currentValue = Double.NaN;

	public void SetLowerBound(double bound) {
		lowerBound = bound;
	}

	public void SetUpperBound(double bound) {
		upperBound = bound;
	}

	public void SetCurrentValue(double value) {
		currentValue = value;
	}

	boolean isMet(double value) {
		return value >= lowerBound && value <= upperBound;
	}
}
