/*
 * Stand-in for the OptQuest optimizer library (com.opttek.optquest), which no registry serves.
 * Written from its callers in the engine; only what they call is here.
 */
package com.opttek.optquest;

/**
 * Objective whose value the user's evaluation sets for each replication. Minimizes unless told
 * otherwise.
 */
public class COptQuestUserControlledObjective {
	boolean minimize = true;
	double currentValue = Double.NaN;

	public void SetMinimize() {
		minimize = true;
	}

	public void SetMaximize() {
		minimize = false;
	}

	public void SetCurrentValue(double value) throws COptQuestException {
		currentValue = value;
	}
}
