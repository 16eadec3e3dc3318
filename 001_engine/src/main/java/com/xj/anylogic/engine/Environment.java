package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.CloseableIterator;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.support.ObjectList;
import com.xj.anylogic.engine.internal.support.OwnerRestorable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Provides a generic common interface for operating with agent environments and applying networks.
 * The class provides access to the agents located in the environment, allows enabling/disabling steps,
 * applying connections network and deliver/broadcast messages in the environment.
 * 
 */
public abstract class Environment<T extends Agent> implements OwnerRestorable, Serializable{
	private static final long serialVersionUID = 7254221147553231706L;
	
	/**
	 * Time type: Continuous.
	 */
	public static final int TIME_CONTINUOUS   = 0;
	/**
	 * Time type: Discrete.
	 */
	public static final int TIME_DISCRETE     = 1;
	/**
	 * Space type: 2D Continuous.
	 */
	public static final int SPACE_CONTINUOUS_2D = 0;
	/**
	 * Space type: 2D Grid.
	 */
	public static final int SPACE_DISCRETE_2D = 1;
	
	/**
	 * Network type: User Defined.
	 */
	public static final int NETWORK_USER_DEFINED = 0;
	/**
	 * Network type: Random with an average number of links per agent.
	 */
	public static final int NETWORK_RANDOM       = 1;
	/**
	 * Network type: All agents within a certain distance.
	 */
	public static final int NETWORK_ALL_IN_RANGE = 2;
	/**
	 * Network type: Ring lattice (periodic boundary) with an average number of connections per agent.
	 */
	public static final int NETWORK_RING_LATTICE = 3;
	/**
	 * Network type: Small world with an average number of connections per agent.
	 */
	public static final int NETWORK_SMALL_WORLD   = 4;
	/**
	 * Network type: Scale free with M (neighbors).
	 */
	public static final int NETWORK_SCALE_FREE   = 5;
	
	/**
	 * Layout type: User Defined.
	 */
	public static final int LAYOUT_USER_DEFINED = 0;
	/**
	 * Layout type: Random.
	 */
	public static final int LAYOUT_RANDOM       = 1;
	/**
	 * Layout type: Arranged.
	 */
	public static final int LAYOUT_ARRANGED     = 2;
	/**
	 * Layout type: Ring.
	 */
	public static final int LAYOUT_RING         = 3;
	/**
	 * Layout type: Spring mass.
	 */
	public static final int LAYOUT_SPRING_MASS  = 4;

	/**
	 * A generic collection of agents, located in the environment.
	 * 
	 * @param <T> the environment's agent type.
	 * 
	 */
	public static class AgentCollection<T extends Agent> extends AbstractCollection<T> implements Serializable {
		private static final long serialVersionUID = 1779211459350415826L;
		
		//can hold either agents or collections of agents (for replicated agent populations)
		ObjectList<Object> members = new ObjectList<>( 1 );

		/**
		 * Members are single agents or whole replicated collections, so the count adds each
		 * collection's current size rather than counting it as one.
		 */
		public int size() {
			int size = 0;
			for( Object m : members ) {
				if( m instanceof Agent ) size++;
				else size += ((ActiveObjectCollection<?>)m).size();
			}
			return size;
		}
		
		public Iterator<T> iterator() {
			return new AgentIterator();
		}
		
		private class AgentIterator implements Iterator<T> {
			AgentIterator() {
				outer = AgentCollection.this;
				resetCursor();
				advance();
			}
			
			public boolean hasNext() {
				ensureValid();
				return groupIterator != null || memberIterator.hasNext();
			}
			
			@SuppressWarnings("unchecked")
			public T next() {
				ensureValid();
				T result = (T)(groupIterator != null
						? groupIterator.next()
						: memberIterator.next());
				advance();//ensure validity of iterators
				return result;
			}
			
			public void remove() {
				throw new RuntimeException( Messages.ITERATOR_REMOVE_NOT_SUPPORTED );
			}
			
			// === implementation ===
			
			ListIterator<?> memberIterator;
			Iterator<? extends T> groupIterator;

			/**
			 * After this returns, either groupIterator has a next element, or it is null and the
			 * member cursor is at an Agent or at the end; hasNext() depends on this.
			 */
			protected final void advance() {
				if( groupIterator != null ) {
					if( groupIterator.hasNext() ) return;
					closeGroup();
				}
				
				while( memberIterator.hasNext() ) {
					Object member = memberIterator.next();
					if( member instanceof Agent ) {
						memberIterator.previous();
						// Step back so that this agent is returned by next()
						break;
					}
					openGroup( (ActiveObjectCollection<? extends T>)member );
					// An empty collection is closed at once and skipped, so hasNext() never
					// reports an element that next() cannot deliver.
					if( groupIterator.hasNext() ) return;

					closeGroup();
				}
			}
			protected void ensureValid() {}//overriden in subclass
			protected final AgentCollection<T> outer;
			protected void resetCursor() {
				this.memberIterator = outer.members.listIterator();
			}
			
			/**
			 * Opens an agent collection as part of agent 
			 * iteration over the agent collection. Called by {@link #advance()}
			 * method.
			 * 
			 * @param collection to open
			 */
			@SuppressWarnings("unchecked")
			protected void openGroup(ActiveObjectCollection<? extends T> collection) {
				groupIterator = collection.iterator();
			}

			/**
			 * Closes the currently opened agent collection as part of agent 
			 * iteration over the agent collection. Called by {@link #advance()}
			 * method.
			 */
			protected void closeGroup() {
				groupIterator = null;
			}
		}
		
		private final class SnapshotIterator extends AgentIterator implements CloseableIterator<T> {
			private SnapshotIterator() {
				super();
			}

			@Override
			protected final void ensureValid() {
				// A group that had elements at the last advance may be exhausted by the time of
				// this call, for example when agents leave it during a step, so the cursor is
				// moved on before it is read.
				if( groupIterator != null && !groupIterator.hasNext() ) advance();
			}
			
			@Override
			protected final void resetCursor() {
				ObjectList<Object> list = outer.members;
				int index = 0;
				if( index > list.size() ) throw new IndexOutOfBoundsException( "Index: " + index );
				// This cursor has to be released through close(), unlike the plain list iterator
				// used by the base class.
				memberIterator = list.new SmartCursor( index );
			}
			
			/**
			 * The open group is closed before the member cursor, so both closeable iterators are
			 * released.
			 */
			public final void close() {
				if( groupIterator != null ) closeGroup();
				((CloseableIterator<?>)memberIterator).close();
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected final void openGroup(ActiveObjectCollection<? extends T> collection) {
				groupIterator = collection.closeableIterator();
			}

			@Override
			protected final void closeGroup() {
				((CloseableIterator<?>)groupIterator).close();
				groupIterator = null;
			}
		}
		
		/**
		 * Returns an iterator that must be closed after use.
		 * Right now the iterator is only used in step processing.
		 */
		@SuppressWarnings("unchecked")
		private CloseableIterator<T> newSnapshotIterator() {
			return new SnapshotIterator();
		}

		/**
		 * This walks the members in order, with collections expanded in place. For members [a,
		 * collection of 3, b], index 2 passes a (seen 1), and since 1 + 3 > 2 it returns element 1
		 * of the collection.
		 */
		public T get(int index) {
			int seen = 0;
			for(Object object : members) {
				if( object instanceof Agent ) {
					if(seen == index) return (T)object;
					seen ++;					
				} else {
					int size = ((ActiveObjectCollection<?>)object).size();
					if(seen + size > index) 
						return ((ActiveObjectCollection<T>)object).get(index - seen);
					seen += size;
				}
			}
			
			// Reached when the index is at or past size().
			return null;
		}
		
		/**
		 * Adds agent or replicated collection (top-level only).
		 */
		final void addMember(Object o) {
			members.add(o);
		}
		
		/**
		 * Removes agent or replicated collection (top-level only).
		 */
		final boolean removeMember(Object o) {
			return members.remove(o);
		}

		final boolean containsMember(Object o) {
			return members.contains(o);
		}
	}
	
	private final class StepEvent extends EventTimeout {
		private static final long serialVersionUID = 6527659793915075829L;
		private Environment environment = Environment.this;
		
		StepEvent() {
			super( Environment.this.owner );
		}
		
		public final String getName() {
			return Messages.STEP_EVENT_NAME;
		}
		
		/**
		 * The next step is rescheduled in finally, so an exception from an agent step does not
		 * stop later steps.
		 */
		public final void execute() {
			super.execute();
			try {
				environment.stepAgents();
			}finally {
				rescheduleAfter( environment.stepDuration );
			}
		}
	}
	
	/**
	 * This field is not serialized and is set again by restoreOwner().
	 */
	transient ActiveObject owner;
	
	/**
	 * Collection of agents located in the environment.
	 */
	public AgentCollection<T> getAgentCollection() {
		return agents;
	}
	
	/**
	 * The agent collection the environment is based on.
	 */
	AgentCollection<T> agents = new AgentCollection<T>();
	
	
	/**
	 * 0 means steps are off and 1 means they are on.
	 */
	private int stepping = 0;//turned-off
	private StepEvent stepTimeout;
	double stepDuration = 1.0;
	
	double width = 500.0, height = 500.0;
	
	int networkType = NETWORK_USER_DEFINED;
	private double connectionsPerAgent = 2;
	private int scaleFreeM = 10;
	private double neighborLinkProbability = 0.95;
	
	int layoutType = LAYOUT_USER_DEFINED;
	
	public Environment(ActiveObject owner) {
		this.owner = owner;
	}
	
	public void onDestroy() {
		if (stepTimeout != null) {
			stepTimeout.onDestroy();
		}
	}
	
	void addAgent(T agent) {
		// All replicas share one collection, which is added only once, on the first replica.
		if(agent.isReplicated()) {
			ActiveObjectCollection<? extends Agent> c = agent.getReplicatedCollection();
			if(!agents.containsMember(c)) agents.addMember(c);
		} else {
			agents.addMember(agent);
		}
	}
	
	void removeAgent(T agent) {
		if(agent.isReplicated()) {
			ActiveObjectCollection<?> c = agent.getReplicatedCollection();
			// The collection stays a member while any replica remains, so the agent must already
			// be out of it for the last removal to take effect.
			if(c.isEmpty()) agents.removeMember(c);
		} else {
			agents.removeMember(agent);
		}
	}	
	
	/**
	 * Number of agents in the environment.
	 */
	public int size() {
		return agents.size();
	}
	
	/**
	 * Returns a random agent from the environment.
	 */
	public T getRandomAgent() {
		// This guard keeps size() - 1 from being -1 in the draw below.
		if(agents.isEmpty()) return null;
		int index = owner.uniform_discr(agents.size() - 1);
		return agents.get(index);
	}
	
	/**
	 * Disables the execution of agents steps in the environment.
	 */
	public void disableSteps() {
		stepping = 0;
		if (stepTimeout != null) stepTimeout.onDestroy();
	}
	
	/**
	 * Enables the execution of agents steps in the environment. If the steps were already enabled the duration is overridden with the new specified value.
	 * @param stepDuration - step duration
	 */
	public void enableSteps(double stepDuration) {
		stepping = 1;
		this.stepDuration = stepDuration;
		if (stepTimeout == null) {
			stepTimeout = new StepEvent();
		} else {
			stepTimeout.reset();
		}
		// Restarting with 0 schedules the first step at the current time, whether the event is new
		// or was reset.
		stepTimeout.restart( 0 );
	}
	
	/**
	 * Returns <code>true</code> if the steps were enabled.
	 * @return <code>true</code> if the steps in the environment were enabled, <code>false</code> otherwise.
	 */
	public boolean areStepsEnabled(){
		return stepping==1;
	}
	
	/**
	 * Called on each step before the agents' onBeforeStep() calls.
	 */
	public void onBeforeStep() {
	}
	
	/**
	 * Called on each step after the agents' onStep() calls.
	 */
	public void onAfterStep() {
	}

	@Deprecated
	public abstract int getSpaceType();

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
	
	/**
	 * Sends a message to all agents in this environment.
	 */
	public void deliverToAll(Object msg){
		for (Agent a : agents) a.deliverMessage(msg, null);
	}
	
	/**
	 * Sends a message to a random agent in this environment.
	 */
	public void deliverToRandom(final Object msg){
		Agent a = getRandomAgent();
		if (a!=null) a.deliverMessage(msg, null);
	}

    public void restoreOwner( Object container ) {
		if(container instanceof ActiveObject ) {
			// The step event is re-pointed as well, because it was created with the previous
			// owner.
			owner = (ActiveObject)container;
			if (stepTimeout !=null) {
				stepTimeout.restoreOwner( owner );
			}
		}
    }

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Each agent's back-reference to its environment is rebuilt after deserialization.
		for (Agent a : agents) a.environment = this;
	}

	/**
	 * Sets the network to be user defined.
	 */
	public void setNetworkUserDefined(){
		networkType = NETWORK_USER_DEFINED;
	}
	
	/**
	 * Sets the network to be random with the average number of connections per agent set to connPerAgentCount
	 * @param connPerAgentCount - average number of connections per agent
	 */
	public void setNetworkRandom(double connPerAgentCount){
		if(connPerAgentCount<0) throw new RuntimeException(Messages.NEGATIVE_CONNECTIONS_PER_AGENT);
		networkType = NETWORK_RANDOM;
		connectionsPerAgent = connPerAgentCount;
	}
	
	/**
	 * Sets the ring lattice network (periodic boundary) with an average number of connections per agent set to connPerAgentCount
	 * @param connPerAgentCount - average number of connections per agent
	 */
	public void setNetworkRingLattice(int connPerAgentCount){
		if(connPerAgentCount<0) throw new RuntimeException(Messages.NEGATIVE_CONNECTIONS_PER_AGENT);
		networkType = NETWORK_RING_LATTICE;
		connectionsPerAgent = connPerAgentCount;
	}

	/**
	 * Sets the small world network with an average number of connections per agent set to connPerAgentCount
	 * @param connPerAgentCount - average number of connections per agent
	 * @param reconnectionProb - probability of linking neighbor agents
	 */
	public void setNetworkSmallWorld(int connPerAgentCount, double reconnectionProb){
		if(connPerAgentCount<0) throw new RuntimeException(Messages.NEGATIVE_CONNECTIONS_PER_AGENT);
		if(reconnectionProb<0) throw new RuntimeException(Messages.NEGATIVE_NEIGHBOR_LINK_PROBABILITY);
		networkType = NETWORK_SMALL_WORLD;
		connectionsPerAgent = connPerAgentCount;
		neighborLinkProbability = reconnectionProb;
	}

	/**
	 * Sets the scale free network with an "M" parameter
	 * @param scaleFreeM - scale free m parameter
	 */
	public void setNetworkScaleFree(int scaleFreeM){
		if(scaleFreeM<0) throw new RuntimeException(Messages.NEGATIVE_SCALE_FREE_M);
		networkType = NETWORK_SCALE_FREE;
		this.scaleFreeM = scaleFreeM;
	}

	/**
	 * Returns the network type
	 * @return the network type
	 */
	public int getNetworkType(){
		return networkType;
	}

	/**
	 * Returns the number of connections per agent
	 * @return the number of connections per agent
	 */
	public double getConnectionsPerAgent(){
		return connectionsPerAgent;
	}

	/**
	 * Returns the neighbor link probability
	 * @return the neighbor link probability
	 */
	public double getNeighborLinkProbability(){
		return neighborLinkProbability;
	}

	/**
	 * Returns the scale free m parameter.
	 * @return the scale free m parameter
	 */
	public int getScaleFreeM(){
		return scaleFreeM;
	}

	
	/**
	 * Applies the specified type of connection network to the agents located in the environment.
	 */
	public void applyNetwork() {
		// A user-defined network is left untouched, and existing links are kept.
		if(networkType == NETWORK_USER_DEFINED) return;
		
		// All old links are removed first, so every generator below builds on an empty network.
		for(Agent a : agents) a.disconnectFromAll();
			
		int n = size();
		owner.beforeNetworkChange();
		switch(networkType) {
		case NETWORK_ALL_IN_RANGE:
			connectInRange();
			break;
			
		case NETWORK_RANDOM:
			// With 2 connections per agent and n = 11, p = 0.2. Each unordered pair of agents is
			// drawn once: a2 runs over the agents before a1.
			double p = connectionsPerAgent / (n - 1);
			for(Agent a1 : agents)
				for(Agent a2 : agents) {
					if(a2 == a1) break;
					if(owner.randomTrue( p )) a1.addConnection( a2 );
				}
			break;
			
		case NETWORK_RING_LATTICE: 	{
			int i = 0, k;
			for(Agent a1 : agents) {
				k = 0;
				// The cast comes before the division, so 5.0 gives 2 and 3.7 gives 1 neighbour per
				// side.
				int tL = (int)connectionsPerAgent/2;//left and right
				for(Agent a2: agents) {
					// This links agent i to the next tL positions, wrapping past the end. With n =
					// 10, tL = 2 and i = 8, it links k = 9 and k = 0. Backward links come from the
					// other agents' passes.
					if((i<k && k <= i + tL) || ((i + tL >= n)&&((k <= (i + tL)%n)||(i < k ))))  
						a1.addConnection( a2 );
					k++;
				}
				i++;
			}
			break;
		}
		
		case NETWORK_SMALL_WORLD: 	{
			//connect neighbors with the neighbor link probability
			int i = 0, k;
			for(Agent a1 : agents) {
				k = 0;
				int dk = (int)connectionsPerAgent/2;//offsets left and right from the node's position (i)
				for(Agent a2 : agents) {
					// Each ring-neighbour link is kept only with neighborLinkProbability.
					if(((i<k && k <= i + dk) || ((i + dk >= n)&&((k <= (i + dk)%n)||(i < k ))))
							&&owner.randomTrue( neighborLinkProbability )) 
						a1.addConnection( a2 );					
					k++;
				}
				i++;
			}
			//connect other random nodes with new weight
			p = (connectionsPerAgent*(1-neighborLinkProbability))/(n - connectionsPerAgent - 1);
			// p is the one declared in the random case and is visible here through switch-block
			// scope. With 4 connections, probability 0.95 and n = 101, p = 4 * 0.05 / 96 ≈ 0.0021.
			for(Agent a1 : agents)
				for(Agent a2 : agents) {
					if(a2 == a1) break;//each unordered pair once
					if(owner.randomTrue( p )) a1.addConnection( a2 );
				}
			break;
		}
		
		// The first scaleFreeM agents get no links in this loop. Each later agent makes up to
		// scaleFreeM picks among the agents before it, each weighted by its connection count.
		case NETWORK_SCALE_FREE	: 	{
			int sumK = 0;//sum of connections to all nodes
			int i = 0;
			for(Agent a1 : agents) {
				if(i >= scaleFreeM) { 
					int mConn = 0;//number of connections made by node a1
					int sumKconn = 0;//sum of all connections made by node a1 (used for probabilistic selection)
					for (int m=0;m<scaleFreeM;m++) {
						int k = 0;
						// The bound is the total degree of earlier agents not yet linked to a1,
						// because degrees already picked are subtracted.
						double r = owner.uniform(sumK-sumKconn);
						int sumKtmp = 0;
						for(Agent a2 : agents) {
							if(k >= i) break;//only consider agents that come before a1
							if(!a1.isConnectedTo(a2)) {
								sumKtmp += a2.getConnectionsNumber();
								// When sumK is 0, as it is for agent number scaleFreeM, only an r
								// of 0 selects anything, and then the first unlinked earlier agent
								// is taken.
								if(r <= sumKtmp) {
									sumKconn += a2.getConnectionsNumber();//degree before the link
									a1.addConnection( a2 );
									mConn++;
									break;//pick only one - the first selected
								}
							}
							k++;
						}
					}
					// Only successful picks are counted, so a pick that finds no candidate adds
					// nothing to sumK.
					sumK += 2*mConn;//2x because of the bi-directional link
				}
				i++;
			}
			break;
		}

		// Any type without a case here, including an unknown value, is reported through the owner.
		default: owner.error( Messages.UNSUPPORTED_NETWORK_TYPE ); break;
		}
	}
	
	abstract void connectInRange();
	
	/**
	 * Returns network description.
	 */
	String networkDescription() {
		switch(networkType)	{
			case NETWORK_USER_DEFINED: 	return Messages.NETWORK_USER_DEFINED_DESCRIPTION;
			case NETWORK_RANDOM : 	return String.format(Messages.NETWORK_RANDOM_FORMAT,  Utilities.format(connectionsPerAgent));
			case NETWORK_RING_LATTICE	: return String.format(Messages.NETWORK_RING_LATTICE_FORMAT, Utilities.format(connectionsPerAgent));				
			case NETWORK_SMALL_WORLD	: return String.format(Messages.NETWORK_SMALL_WORLD_FORMAT, Utilities.format(connectionsPerAgent), Utilities.format(neighborLinkProbability));
			case NETWORK_SCALE_FREE	: return String.format(Messages.NETWORK_SCALE_FREE_FORMAT, Utilities.format(scaleFreeM));
		}
		return Messages.OTHER_NETWORK_DESCRIPTION;
	}

	/**
	 * Returns a formatted description of the environment.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder( Messages.ENVIRONMENT_HEADER );
		sb.append( ErrorReporter.NEWLINE );
		
		appendSpaceInfo( sb );

		sb.append( Messages.NETWORK_LABEL ).append(networkDescription()).append( ErrorReporter.NEWLINE );
		appendExtraInfo( sb );
		sb.append( String.format( Messages.AGENT_COUNT_FORMAT, agents.size() ) );
		return sb.toString();
	}
	
	void appendSpaceInfo( StringBuilder sb ) {
		sb.append( Messages.STEPS_LABEL ).append(stepping==0? Messages.STEPS_DISABLED : Messages.STEPS_ENABLED)
				.append(ErrorReporter.NEWLINE);
		sb.append( Messages.SPACE_TYPE_LABEL ).append( formatSpaceType() ).append( ErrorReporter.NEWLINE );
		sb.append( Messages.WIDTH_LABEL ).append( Utilities.format( width ) )
				.append( ErrorReporter.NEWLINE );
		sb.append( Messages.HEIGHT_LABEL ).append( Utilities.format( height ) )
				.append( ErrorReporter.NEWLINE );
	}
	
	void appendExtraInfo( StringBuilder sb ) {
		//empty default implementation
	}
	
	public abstract String formatSpaceType();
	
	@Deprecated
	public static String spaceTypeToString(int spaceType){
		switch(spaceType)	{
			case SPACE_CONTINUOUS_2D: return Messages.SPACE_CONTINUOUS_2D_NAME;
			case SPACE_DISCRETE_2D  : return Messages.SPACE_DISCRETE_2D_NAME;
		}
		return Messages.UNDEFINED_SPACE_TYPE_NAME;
	}
	
	public static String layoutTypeToString(int type){
		switch(type)	{
			case LAYOUT_USER_DEFINED: return Messages.LAYOUT_USER_DEFINED_NAME;
			case LAYOUT_RANDOM: return Messages.LAYOUT_RANDOM_NAME;
			case LAYOUT_ARRANGED: return Messages.LAYOUT_ARRANGED_NAME;
			case LAYOUT_RING: return Messages.LAYOUT_RING_NAME;
			case LAYOUT_SPRING_MASS: return Messages.LAYOUT_SPRING_MASS_NAME;
		}
		return Messages.UNDEFINED_LAYOUT_NAME;
	}	
	
	final void checkEmpty() {
		// Any agent present is reported through the owner's error().
		if( agents.size() > 0 ) owner.error( Messages.ENVIRONMENT_NOT_EMPTY );
	}

	/**
	 * All onBeforeStep() calls finish before any onStep() starts. Each pass uses its own snapshot
	 * iterator, which is closed in finally even if an agent throws.
	 */
	void stepAgents() {
		onBeforeStep();
		@SuppressWarnings("unchecked")
		CloseableIterator<T> j = agents.newSnapshotIterator();
		try {
			while( j.hasNext() ) j.next().onBeforeStep();
		}finally {
			j.close();
		}
		
		@SuppressWarnings("unchecked")
		CloseableIterator<T> i = agents.newSnapshotIterator();
		try {
			while( i.hasNext() ) i.next().onStep();
		}finally {
			i.close();
		}
		
		onAfterStep();
	}
}
