package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.common.Messages;

public abstract class EnvironmentContinuous<T extends AgentContinuous> extends Environment<T> {
	private static final long serialVersionUID = 5861010054496576406L;
	
	/**
	 * This is the default range for the all-in-range network.
	 */
	private double connectionRange = 50;

	EnvironmentContinuous(ActiveObject owner) {
		super(owner);
	}
	
	@Deprecated
	@Override
	public int getSpaceType() {
		return SPACE_CONTINUOUS_2D;
	}
	/**
	 * Sets the all in range network with a maximum range
	 * @param range - defines the maximum range for the agents to be connected
	 */
	public void setNetworkAllInRange(double range){
		// A range of 0 is accepted; it links only agents at the same point.
		if(range < 0) throw new RuntimeException(Messages.NEGATIVE_CONNECTION_RANGE);
		networkType = NETWORK_ALL_IN_RANGE;
		connectionRange = range;
	}
	
	/**
	 * Returns the connection range used by the all in range network
	 * @return the connection range
	 */
	public double getConnectionRange(){
		return connectionRange;
	}
	
	@Override
	final void connectInRange() {
		// Every ordered pair is tested, which is n² distance checks. An agent exactly at
		// connectionRange is linked.
		for(T a1 : agents)
			for(T a2 : agents) 
				if(a1 != a2 && a1.distanceTo( a2 ) <= connectionRange) a1.addConnection( a2 );
	}
	
	@Override
	final String networkDescription() {
		// GIS environments get an extra suffix on the same range text.
		if(networkType == NETWORK_ALL_IN_RANGE) return String.format(Messages.NETWORK_ALL_IN_RANGE_FORMAT, Utilities.format(connectionRange) + (this instanceof EnvironmentContinuousGIS ? Messages.GIS_RANGE_SUFFIX : ""));
		return super.networkDescription();
	}
		
	
}
