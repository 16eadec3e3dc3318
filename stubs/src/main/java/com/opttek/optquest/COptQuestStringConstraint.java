/*
 * Stand-in for the OptQuest optimizer library (com.opttek.optquest), which no registry serves.
 * Written from its callers in the engine; only what they call is here.
 */
package com.opttek.optquest;

/**
 * Constraint written as an equation over the variables' names, e.g. "x + 2*y <= 10" (operators
 * &lt;=, &gt;=, &lt;, &gt;, = and + - * / with parentheses). The optimizer reads it when the
 * constraint is added; solutions that break it are not evaluated.
 */
public class COptQuestStringConstraint {
	String equation;

	public void SetEquation(String equation) {
		this.equation = equation;
	}
}
