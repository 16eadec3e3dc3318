package com.xj.anylogic.engine;

/**
 * An agent with a position (x, y) in a continuous space.
 */
public class AgentContinuous extends Agent {
	private static final long serialVersionUID = 2268398372963839218L;

	private double x, y;

	public AgentContinuous(Engine engine, ActiveObject owner, ActiveObjectCollection<?> collection) {
		super( engine, owner, collection );
	}

	/**
	 * Places the agent at (x, y).
	 */
	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns the distance from this agent to the other one.
	 */
	public double distanceTo(AgentContinuous other) {
		return Math.hypot( other.x - x, other.y - y );
	}
}
