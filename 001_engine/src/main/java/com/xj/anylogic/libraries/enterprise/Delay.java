package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds up to capacity entities (no limit with maximumCapacity), each for delayTime(entity). A
 * finished entity leaves as soon as the next block accepts it; until then it keeps its place.
 */
public class Delay<T extends Entity> extends ActiveObject {
	private static final long serialVersionUID = 3412460193856318711L;

	public boolean delayTimeDefinedByPath;
	public int capacity;
	public boolean maximumCapacity;
	public Shape animationGuide;
	public int animationType;
	public boolean animationForward;
	public boolean enableStats;

	/** The entities in service, each with the event that ends its delay. */
	private final Map<Entity, EventTimeout> inService = new LinkedHashMap<Entity, EventTimeout>();
	/** The entities whose delay is over, waiting for the next block. */
	private final LinkedList<Entity> finished = new LinkedList<Entity>();

	public final Port in = new Port() {
		private static final long serialVersionUID = 1L;

		@Override
		boolean canAccept(Entity entity) {
			return maximumCapacity || size() < capacity;
		}

		@Override
		void accept(Entity entity) {
			startDelay(entity);
		}
	};

	public final Port out = new Port() {
		private static final long serialVersionUID = 1L;

		@Override
		void release() {
			boolean left = false;
			while (!finished.isEmpty() && out.canSend(finished.getFirst())) {
				out.send(finished.removeFirst());
				left = true;
			}
			if (left) {
				in.pull();
			}
		}
	};

	public Delay(Engine engine, ActiveObject owner, ActiveObjectCollection<?> collection) {
		super(engine, owner, collection);
	}

	public boolean _delayTimeDefinedByPath_DefaultValue_xjal() {
		return false;
	}

	public int _capacity_DefaultValue_xjal() {
		return 1;
	}

	public boolean _maximumCapacity_DefaultValue_xjal() {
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

	/**
	 * The time the entity stays here; models override it. One time unit by default.
	 */
	public double delayTime(T entity) {
		return 1;
	}

	/** The number of entities here (in service or finished and waiting to leave). */
	public int size() {
		return inService.size() + finished.size();
	}

	@SuppressWarnings("unchecked")
	private void startDelay(final Entity entity) {
		EventTimeout end = new EventTimeout(this) {
			private static final long serialVersionUID = 1L;

			@Override
			public void execute() {
				super.execute();
				inService.remove(entity);
				finished.addLast(entity);
				out.release();
			}
		};
		inService.put(entity, end);
		end.restart(delayTime((T) entity));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (EventTimeout end : inService.values()) {
			end.onDestroy();
		}
	}

	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly) {
		Port.drawState(g, this);
	}

	@Override
	public String toString() {
		List<Entity> all = new ArrayList<Entity>(inService.keySet());
		all.addAll(finished);
		return "Size = " + all.size() + "\nCapacity = " + (maximumCapacity ? "maximum" : String.valueOf(capacity)) + "\nContents = " + all;
	}
}
