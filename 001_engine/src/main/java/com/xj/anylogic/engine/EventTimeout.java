package com.xj.anylogic.engine;

import java.io.Serializable;

import com.xj.anylogic.engine.internal.support.OwnerRestorable;

/**
 * An event that occurs once, a given time after it is (re)started. Models override execute().
 */
public class EventTimeout implements Serializable, OwnerRestorable {

	private ActiveObject owner;

	/** Set by the engine's queue: when the event occurs, its place among equal times, and whether it waits. */
	double time;
	long order;
	boolean scheduled;
	private boolean destroyed;

	public EventTimeout(ActiveObject owner) {
		this.owner = owner;
	}

	/** The action of the event. */
	public void execute() {
	}

	/** Schedules the event dt after the current time, cancelling an earlier schedule. */
	public void restart(double dt) {
		if (!destroyed) {
			owner.getEngine().schedule(this, owner.getEngine().time() + dt);
		}
	}

	public void rescheduleAfter(double dt) {
		restart(dt);
	}

	/** Cancels the event and lets it be started again after onDestroy(). */
	public void reset() {
		owner.getEngine().cancel(this);
		destroyed = false;
	}

	/** Cancels the event; it stays off until reset(). */
	public void onDestroy() {
		owner.getEngine().cancel(this);
		destroyed = true;
	}

	@Override
	public void restoreOwner(Object owner) {
		this.owner = (ActiveObject) owner;
	}
}
