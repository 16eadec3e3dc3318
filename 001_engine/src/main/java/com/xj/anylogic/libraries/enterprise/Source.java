package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.presentation.Panel;

import java.awt.Graphics2D;
import java.util.LinkedList;

/**
 * Makes new entities with exponential inter-arrival times at rate per time unit, drawn from the
 * engine's default random generator. An entity the next block does not accept yet waits here.
 */
public class Source<T extends Entity> extends ActiveObject {
	private static final long serialVersionUID = 5035640227021223418L;

	/** The arrival type where entities arrive at rate per time unit (the only one made here). */
	public static final int ARRIVAL_RATE = 0;

	public int arrivalType;
	public double rate;
	public double[] rateTable;
	public double[] arrivalTable;
	public boolean limitArrivals;
	public int maxArrivals;
	public boolean uniqueShape;
	public boolean enableRotation;
	public boolean enableVerticalRotation;

	public final Port out = new Port() {
		private static final long serialVersionUID = 1L;

		@Override
		void release() {
			while (!waiting.isEmpty() && out.canSend(waiting.getFirst())) {
				out.send(waiting.removeFirst());
			}
		}
	};

	private final LinkedList<Entity> waiting = new LinkedList<Entity>();
	private int count;

	private final EventTimeout arrival = new EventTimeout(this) {
		private static final long serialVersionUID = 1L;

		@Override
		public void execute() {
			super.execute();
			arrive();
		}
	};

	public Source(Engine engine, ActiveObject owner, ActiveObjectCollection<?> collection) {
		super(engine, owner, collection);
	}

	public int _arrivalType_DefaultValue_xjal() {
		return ARRIVAL_RATE;
	}

	public double[] _rateTable_DefaultValue_xjal() {
		return null;
	}

	public double[] _arrivalTable_DefaultValue_xjal() {
		return null;
	}

	public boolean _limitArrivals_DefaultValue_xjal() {
		return false;
	}

	public int _maxArrivals_DefaultValue_xjal() {
		return Integer.MAX_VALUE;
	}

	public boolean _uniqueShape_DefaultValue_xjal() {
		return false;
	}

	public boolean _enableRotation_DefaultValue_xjal() {
		return false;
	}

	public boolean _enableVerticalRotation_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Makes the entity of one arrival; models override it.
	 */
	public Entity newEntity() {
		return new Entity();
	}

	@Override
	public void start() {
		super.start();
		scheduleArrival();
	}

	private void scheduleArrival() {
		if (!limitArrivals || count < maxArrivals) {
			arrival.restart(exponential(rate));
		}
	}

	private void arrive() {
		Entity entity = newEntity();
		count++;
		waiting.addLast(entity);
		out.release();
		scheduleArrival();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		arrival.onDestroy();
	}

	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly) {
		Port.drawState(g, this);
	}

	@Override
	public String toString() {
		return "Arrivals = " + count + "\nWaiting to leave = " + waiting.size();
	}
}
