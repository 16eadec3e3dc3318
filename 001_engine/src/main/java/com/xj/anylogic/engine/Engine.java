package com.xj.anylogic.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;

import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.VMethods;
import com.xj.anylogic.engine.internal.support.Flags;
import com.xj.anylogic.engine.presentation.Presentation;

/**
 * The discrete-event engine: an event queue ordered by model time, the model time itself, start
 * and stop times, and the pacing of a run (real time at a scale of model time units per real
 * second, or virtual time: as fast as it can).
 */
public class Engine implements Serializable {


	/** States, as getState() gives them. */
	public static final int IDLE = 0;
	public static final int PAUSED = 1;
	public static final int RUNNING = 2;
	public static final int FINISHED = 3;
	public static final int ERROR = 4;
	public static final int PLEASE_WAIT = 6;

	/** Held while events run, so a frame reads a steady model. */
	public final Object mutexModelRead = new Object();

	/** Commands from the user interface, run between events while active. */
	public final CommandQueue modelExecutionCommandQueue = new CommandQueue();
	public final CommandQueue mutexModelActionQueue = new CommandQueue();

	private final PriorityQueue<EventTimeout> events = new PriorityQueue<EventTimeout>(new Comparator<EventTimeout>() {
		@Override
		public int compare(EventTimeout a, EventTimeout b) {
			return a.time != b.time ? Double.compare(a.time, b.time) : Long.compare(a.order, b.order);
		}
	});
	private long order;
	private double time;
	private long eventCount;
	private volatile int state = IDLE;

	private double startTime;
	private double stopTime = Double.POSITIVE_INFINITY;
	private long timeUnit = 1000;
	private volatile boolean realTimeMode = true;
	private volatile double realTimeScale = 1;
	private double atol, rtol, ttol, htol;
	private int solverODE, solverNAE, solverDAE;
	private VMethods vMethods = new VMethods(0);
	private Random random = new Random();

	private ExperimentCustom customExperiment;
	private Presentation presentation;
	private ActiveObject root;

	private Thread thread;
	private long runRealTime;
	private long runStartMs;
	/** Real-time pacing starts from this pair, set again whenever the pace changes. */
	private long anchorMs;
	private double anchorTime;

	public double time() {
		return time;
	}

	public long getEventCount() {
		return eventCount;
	}

	public int getState() {
		return state;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double startTime) {
		this.startTime = startTime;
		if (state == IDLE) {
			time = startTime;
		}
	}

	public void setStopTime(double stopTime) {
		this.stopTime = stopTime;
	}

	/** The length of one model time unit in milliseconds. */
	public void setTimeUnit(long timeUnit) {
		this.timeUnit = timeUnit;
	}

	public long getTimeUnit() {
		return timeUnit;
	}

	public boolean getRealTimeMode() {
		return realTimeMode;
	}

	public void setRealTimeMode(boolean realTimeMode) {
		synchronized (this) {
			this.realTimeMode = realTimeMode;
			reanchor();
		}
	}

	public double getRealTimeScale() {
		return realTimeScale;
	}

	/** Model time units per real second. */
	public void setRealTimeScale(double realTimeScale) {
		synchronized (this) {
			this.realTimeScale = realTimeScale;
			reanchor();
		}
	}

	public void setATOL(double atol) {
		this.atol = atol;
	}

	public void setRTOL(double rtol) {
		this.rtol = rtol;
	}

	public void setTTOL(double ttol) {
		this.ttol = ttol;
	}

	public void setHTOL(double htol) {
		this.htol = htol;
	}

	public void setSolverODE(int solver) {
		solverODE = solver;
	}

	public void setSolverNAE(int solver) {
		solverNAE = solver;
	}

	public void setSolverDAE(int solver) {
		solverDAE = solver;
	}

	public void setVMethods(int flags) {
		vMethods = new VMethods(flags);
	}

	public Object getVMethods() {
		return vMethods;
	}

	/** No licence flags are set in this build. */
	public Flags getFlags() {
		return new Flags(0);
	}

	public void setDefaultRandomGenerator(Random random) {
		this.random = random;
	}

	public Random getDefaultRandomGenerator() {
		return random;
	}

	/** The custom experiment that created this engine, if any. */
	public void setCustomExperiment(ExperimentCustom experiment) {
		this.customExperiment = experiment;
	}

	public Presentation getPresentation() {
		return presentation;
	}

	public void setPresentation(Presentation presentation) {
		this.presentation = presentation;
	}

	public ActiveObject getRoot() {
		return root;
	}

	/** Real time the model has run, in milliseconds. */
	public long getElapsedRealTime() {
		return runRealTime + (state == RUNNING && runStartMs != 0 ? System.currentTimeMillis() - runStartMs : 0);
	}

	/** Makes the engine ready for a new run: no root, no events, time at the start time. */
	public void prepareRun() {
		synchronized (mutexModelRead) {
			events.clear();
			root = null;
			time = startTime;
			eventCount = 0;
			runRealTime = 0;
			state = IDLE;
		}
	}

	/** Creates and starts the root object; the run itself is paused until run() or runFast(). */
	public void start(ActiveObject root) {
		synchronized (mutexModelRead) {
			this.root = root;
			time = startTime;
			root.create();
			root.start();
			state = PAUSED;
		}
	}

	/** Runs to the stop time as fast as it can, on the calling thread. */
	public boolean runFast() {
		setState(RUNNING);
		while (state == RUNNING) {
			synchronized (mutexModelRead) {
				step();
			}
		}
		return state == FINISHED;
	}

	/** Runs the model on an engine thread, paced as set, until it finishes, stops or fails. */
	public synchronized void runInThread() {
		setState(RUNNING);
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Engine.this.run();
				}
			}, "Engine");
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void run() {
		for (;;) {
			boolean waited = false;
			synchronized (this) {
				while (state == PAUSED) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (state != RUNNING) {
					thread = null;
					return;
				}
				if (realTimeMode) {
					EventTimeout next = events.peek();
					double target = next == null ? stopTime : Math.min(next.time, stopTime);
					long due = anchorMs + (long) ((target - anchorTime) * 1000 / realTimeScale);
					long now = System.currentTimeMillis();
					if (now < due) {
						// model time follows the clock between events
						time = Math.max(time, Math.min(target, anchorTime + (now - anchorMs) * realTimeScale / 1000));
						try {
							wait(Math.min(due - now, 40));
						} catch (InterruptedException e) {
							return;
						}
						waited = true;
					}
				}
			}
			if (waited) {
				// commands from the user interface need not wait for the next event
				modelExecutionCommandQueue.runPending();
				mutexModelActionQueue.runPending();
				continue;
			}
			synchronized (mutexModelRead) {
				step();
			}
		}
	}

	/** Runs the commands waiting in the queues, then the next event or the finish. */
	private void step() {
		modelExecutionCommandQueue.runPending();
		mutexModelActionQueue.runPending();
		if (state != RUNNING) {
			return;
		}
		EventTimeout next = events.peek();
		if (next == null || next.time > stopTime) {
			if (stopTime != Double.POSITIVE_INFINITY) {
				time = stopTime;
			}
			setState(FINISHED);
			return;
		}
		events.poll();
		next.scheduled = false;
		time = Math.max(time, next.time);
		eventCount++;
		try {
			next.execute();
		} catch (RuntimeException e) {
			ErrorReporter.report(e);
			e.printStackTrace();
			setState(ERROR);
		}
	}

	public void pause() {
		if (state == RUNNING) {
			setState(PAUSED);
		}
	}

	/** Ends the run: no more events; the root is destroyed. */
	public void stop() {
		synchronized (mutexModelRead) {
			if (state == IDLE) {
				return;
			}
			if (state != FINISHED && state != ERROR) {
				setState(FINISHED);
			}
			events.clear();
			if (root != null) {
				root.onDestroy();
			}
		}
	}

	private synchronized void setState(int newState) {
		if (state == RUNNING && newState != RUNNING && runStartMs != 0) {
			runRealTime += System.currentTimeMillis() - runStartMs;
			runStartMs = 0;
		}
		if (newState == RUNNING && state != RUNNING) {
			runStartMs = System.currentTimeMillis();
		}
		state = newState;
		reanchor();
		notifyAll();
	}

	private synchronized void reanchor() {
		anchorMs = System.currentTimeMillis();
		anchorTime = time;
		notifyAll();
	}

	void schedule(EventTimeout e, double at) {
		synchronized (mutexModelRead) {
			cancel(e);
			e.time = at;
			e.order = order++;
			e.scheduled = true;
			events.add(e);
		}
		synchronized (this) {
			notifyAll();
		}
	}

	void cancel(EventTimeout e) {
		synchronized (mutexModelRead) {
			if (e.scheduled) {
				events.remove(e);
				e.scheduled = false;
			}
		}
	}

	/** Writes the root, the events and the model time to a snapshot stream. */
	public void writeSnapshot(ObjectOutputStream out) throws IOException {
		synchronized (mutexModelRead) {
			out.writeObject(root);
			out.writeDouble(time);
			out.writeLong(eventCount);
			out.writeObject(new ArrayList<>(events));
		}
	}

	/** A stream to read a snapshot of this engine from: engine references in it come back as this engine. */
	public ObjectInputStream snapshotInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			{
				enableResolveObject(true);
			}

			@Override
			protected Object resolveObject(Object obj) {
				return obj instanceof Ref ? Engine.this : obj;
			}
		};
	}

	/**
	 * Reads what writeSnapshot wrote. Running the command it gives puts that in place of the current
	 * run, which ends; the run is left paused.
	 */
	@SuppressWarnings("unchecked")
	public Runnable readSnapshot(ObjectInputStream in) throws IOException, ClassNotFoundException {
		ActiveObject newRoot = (ActiveObject) in.readObject();
		double newTime = in.readDouble();
		long newCount = in.readLong();
		List<EventTimeout> newEvents = (List<EventTimeout>) in.readObject();
		return new Runnable() {
			@Override
			public void run() {
				synchronized (mutexModelRead) {
					setState(PAUSED);
					events.clear();
					events.addAll(newEvents);
					root = newRoot;
					time = newTime;
					eventCount = newCount;
					reanchor();
				}
			}
		};
	}

	private Object writeReplace() {
		return new Ref();
	}

	/** Stands for the engine in a snapshot. */
	private static class Ref implements Serializable {
	}

	/**
	 * Commands posted from the user interface: while active and the engine thread runs, they run
	 * between events; otherwise at once, under the model lock.
	 */
	public class CommandQueue {

		private final List<Runnable> pending = new ArrayList<>();
		private volatile boolean active;

		public void activate() {
			setActive(true);
		}

		public void setActive(boolean active) {
			this.active = active;
			if (!active) {
				runPending();
			}
		}

		public void post(Runnable command) {
			synchronized (this) {
				if (active && state == RUNNING && thread != null && thread != Thread.currentThread()) {
					pending.add(command);
					return;
				}
			}
			synchronized (mutexModelRead) {
				command.run();
			}
		}

		void runPending() {
			List<Runnable> commands;
			synchronized (this) {
				if (pending.isEmpty()) {
					return;
				}
				commands = new ArrayList<>(pending);
				pending.clear();
			}
			synchronized (mutexModelRead) {
				for (Runnable command : commands) {
					command.run();
				}
			}
		}
	}
}
