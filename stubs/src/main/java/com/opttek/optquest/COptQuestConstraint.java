/*
 * Stand-in for the OptQuest optimizer library (com.opttek.optquest), which no registry serves.
 * Written from its callers in the engine; only what they call is here.
 */
package com.opttek.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * Linear constraint on the variables: the sum of coefficient * value stays at or below the
 * right-hand side. Solutions that break it are not evaluated.
 */
public class COptQuestConstraint {
	final List<COptQuestVariable> variables = new ArrayList<>();
	final List<Double> coefficients = new ArrayList<>();
	double rhs;

	public void SetRHS(double rhs) {
		this.rhs = rhs;
	}

	public void AddVariable(COptQuestVariable variable, double coefficient) throws COptQuestException {
		variables.add(variable);
		coefficients.add(coefficient);
	}
}
