package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;

import java.awt.Graphics2D;
import java.util.LinkedList;

/**
 * A first-in first-out queue of up to capacity entities (no limit with maximumCapacity). The
 * first entity leaves as soon as the next block accepts it.
 */
public class Queue<T extends Entity> extends ActiveObject {
	private static final long serialVersionUID = -7361538404517796853L;

	public int capacity;
	public boolean maximumCapacity;
	public boolean enableTimeout;
	public boolean enablePreemption;
	public Shape animationGuide;
	public int animationType;
	public boolean animationForward;
	public boolean enableStats;

	private final LinkedList<Entity> entities = new LinkedList<Entity>();

	public final Port in = new Port() {
		private static final long serialVersionUID = 1L;

		@Override
		boolean canAccept(Entity entity) {
			return maximumCapacity || entities.size() < capacity;
		}

		@Override
		@SuppressWarnings("unchecked")
		void accept(Entity entity) {
			entities.addLast(entity);
			onEnter((T) entity);
			out.release();
		}
	};

	public final Port out = new Port() {
		private static final long serialVersionUID = 1L;

		@Override
		@SuppressWarnings("unchecked")
		void release() {
			boolean left = false;
			while (!entities.isEmpty() && out.canSend(entities.getFirst())) {
				Entity entity = entities.removeFirst();
				out.send(entity);
				onExit((T) entity);
				left = true;
			}
			if (left) {
				in.pull();
			}
		}
	};

	public Queue(Engine engine, ActiveObject owner, ActiveObjectCollection<?> collection) {
		super(engine, owner, collection);
	}

	public int _capacity_DefaultValue_xjal() {
		return 100;
	}

	public boolean _maximumCapacity_DefaultValue_xjal() {
		return false;
	}

	public boolean _enableTimeout_DefaultValue_xjal() {
		return false;
	}

	public boolean _enablePreemption_DefaultValue_xjal() {
		return false;
	}

	public Shape _animationGuide_DefaultValue_xjal() {
		return null;
	}

	public int _animationType_DefaultValue_xjal() {
		return 0;
	}

	public boolean _animationForward_DefaultValue_xjal() {
		return true;
	}

	public boolean _enableStats_DefaultValue_xjal() {
		return false;
	}

	/** Called when an entity has entered the queue. */
	public void onEnter(T entity) {
	}

	/** Called when an entity has left the queue (it is no longer counted by size()). */
	public void onExit(T entity) {
	}

	/** The number of entities in the queue. */
	public int size() {
		return entities.size();
	}

	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly) {
		Port.drawState(g, this);
	}

	@Override
	public String toString() {
		return "Size = " + entities.size() + "\nCapacity = " + (maximumCapacity ? "maximum" : String.valueOf(capacity)) + "\nContents = " + entities;
	}
}
