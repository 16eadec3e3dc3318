package com.xj.anylogic.engine;

/**
 * A continuous environment placed on a GIS map; its all-in-range network description marks the
 * range as a map range.
 *
 * @param <T> the agent type
 */
public abstract class EnvironmentContinuousGIS<T extends AgentContinuous> extends EnvironmentContinuous<T> {
	private static final long serialVersionUID = 1436934106498871637L;

	public EnvironmentContinuousGIS(ActiveObject owner) {
		super( owner );
	}
}
