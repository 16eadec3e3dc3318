package com.xj.anylogic.engine;

import java.util.ArrayList;

/**
 * An agent: an active object that can live in an {@link Environment}, be connected to other
 * agents, take steps and receive messages.
 */
public class Agent extends ActiveObject {
	private static final long serialVersionUID = -6460171856426022836L;

	/**
	 * The environment the agent lives in; not serialized, the environment sets it again when it is
	 * read.
	 */
	transient Environment<?> environment;

	/**
	 * The collection this agent is a replica of, or null.
	 */
	ActiveObjectCollection<?> replicatedCollection;

	/**
	 * Connected agents; a link is kept on both sides.
	 */
	private final ArrayList<Agent> connections = new ArrayList<Agent>();

	public Agent(Engine engine, ActiveObject owner, ActiveObjectCollection<?> collection) {
		super( engine, owner, collection );
	}

	/**
	 * Moves the agent into the given environment (null: out of any). A replica brings its whole
	 * collection into the environment; the collection leaves it once its last replica is removed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setEnvironment(Environment env) {
		if( env == environment ) return;
		Environment old = environment;
		environment = null;
		if( old != null ) old.removeAgent( this );
		environment = env;
		if( env != null ) env.addAgent( this );
	}

	/**
	 * Returns true if the agent was added to a replicated collection.
	 */
	public boolean isReplicated() {
		return replicatedCollection != null;
	}

	/**
	 * Returns the collection this agent is a replica of, or null.
	 */
	@SuppressWarnings("unchecked")
	public ActiveObjectCollection<? extends Agent> getReplicatedCollection() {
		return (ActiveObjectCollection<? extends Agent>)replicatedCollection;
	}

	/**
	 * Called by the collection after it removed this agent.
	 */
	final void leaveCollection(ActiveObjectCollection<?> collection) {
		if( replicatedCollection != collection ) return;
		setEnvironment( null );
		replicatedCollection = null;
	}

	/**
	 * Connects this agent with the given one, both ways; an existing link is not added again.
	 */
	public void addConnection(Agent agent) {
		if( isConnectedTo( agent ) ) return;
		if( agent != this ) agent.connections.add( this );
		connections.add( agent );
	}

	/**
	 * Removes all links of this agent, on both sides.
	 */
	public void disconnectFromAll() {
		for( Agent a : connections ) {
			if( a != this ) a.connections.remove( this );
		}
		connections.clear();
	}

	/**
	 * Returns true if this agent is connected to the given one.
	 */
	public boolean isConnectedTo(Agent agent) {
		return connections.contains( agent );
	}

	/**
	 * Returns the number of agents connected to this one.
	 */
	public int getConnectionsNumber() {
		return connections.size();
	}

	/**
	 * Delivers a message to this agent at once: calls {@link #onReceive(Object, Agent)}.
	 * @param msg the message
	 * @param sender the sending agent, or null (e.g. when the environment sends it)
	 */
	public void deliverMessage(Object msg, Agent sender) {
		onReceive( msg, sender );
	}

	/**
	 * Called when a message is delivered to this agent; does nothing by default.
	 */
	public void onReceive(Object msg, Agent sender) {
	}

	/**
	 * Called on each step of the environment, before any agent's onStep(); does nothing by
	 * default.
	 */
	public void onBeforeStep() {
	}

	/**
	 * Called on each step of the environment, after every agent's onBeforeStep(); does nothing by
	 * default.
	 */
	public void onStep() {
	}
}
