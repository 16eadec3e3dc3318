/*
 * A continuous environment for AgentContinuous agents; it adds nothing but its constructor and a
 * space-type name taken from the Messages constant for two-dimensional continuous space.
 */
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.common.Messages;

/**
 * A two-dimensional continuous environment.
 *
 * @param <T> the agent type
 */
public class EnvironmentContinuous2D<T extends AgentContinuous> extends EnvironmentContinuous<T> {
	private static final long serialVersionUID = -4187526090738316518L;

	public EnvironmentContinuous2D(ActiveObject owner) {
		super( owner );
	}

	@Override
	public String formatSpaceType() {
		return Messages.SPACE_CONTINUOUS_2D_NAME;
	}
}
