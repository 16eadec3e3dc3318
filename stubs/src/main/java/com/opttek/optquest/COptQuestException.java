/*
 * Stand-in for the OptQuest optimizer library (com.opttek.optquest), which no registry serves.
 * Written from its callers in the engine; only what they call is here.
 */
package com.opttek.optquest;

/**
 * Error reported by the optimizer; the text is read with Description().
 */
public class COptQuestException extends Exception {
	private static final long serialVersionUID = 1L;

	public COptQuestException(String description) {
		super(description);
	}

	public String Description() {
		return getMessage();
	}
}
