package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;

import java.awt.Graphics2D;

/**
 * The end of a flow: takes every entity, counts it and calls onEnter.
 */
public class Sink<T extends Entity> extends ActiveObject {
	private static final long serialVersionUID = 7795201538390446650L;

	private int count;

	public final Port in = new Port() {
		private static final long serialVersionUID = 1L;

		@Override
		boolean canAccept(Entity entity) {
			return true;
		}

		@Override
		@SuppressWarnings("unchecked")
		void accept(Entity entity) {
			count++;
			onEnter((T) entity);
		}
	};

	public Sink(Engine engine, ActiveObject owner, ActiveObjectCollection<?> collection) {
		super(engine, owner, collection);
	}

	/** Called when an entity has arrived. */
	public void onEnter(T entity) {
	}

	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly) {
		Port.drawState(g, this);
	}

	@Override
	public String toString() {
		return "Count = " + count;
	}
}
