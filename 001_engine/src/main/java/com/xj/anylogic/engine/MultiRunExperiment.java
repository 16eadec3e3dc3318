package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.common.ErrorReporter;

/**
 * An experiment that runs the model many times, one run after another on an experiment thread,
 * each to its end as fast as it can. A subclass makes the runs in runIterations; pause and stop
 * take effect after the run under way (stop also ends that run).
 */
public abstract class MultiRunExperiment<ROOT extends ActiveObject> extends Experiment<ROOT> {

	/** Set by pause and stop; the subclass ends its iterations after the current run. */
	volatile boolean stopRequested;

	private volatile boolean pauseRequested;
	private volatile int state = Engine.IDLE;

	public abstract ROOT createRoot(Engine engine);

	/** Hook: called for every run after the root's parameters are set and before it starts. */
	public void onBeforeSimulationRun(ROOT root) {
	}

	/** Hook: called when an iteration (all its replications) is done. */
	public void onAfterIteration() {
	}

	/** Whether a run takes its root from a snapshot; runs here always make a new root. */
	public boolean isLoadRootFromSnapshot() {
		return false;
	}

	public abstract int getMaximumIterations();

	public abstract int getCurrentIteration();

	public abstract int getCurrentReplication();

	public abstract boolean isLastReplication();

	public abstract void setUseReplications(boolean use);

	public abstract boolean isUseReplications();

	public abstract void setFixedReplicationsNumber(int replicationsNumber);

	public abstract void setVariableReplicationsNumber(int minReplications, int maxReplications, int confidenceIntervalType, double desiredMaximumHalfWidth);

	/** Share of the iterations done, 0 to 1; 0 while the number of iterations is not known. */
	public double getProgress() {
		int maximum = getMaximumIterations();
		return maximum > 0 ? Utilities.limit(0, (double) getCurrentIteration() / maximum, 1) : 0;
	}

	/** Prepares a new series of runs. */
	void initRuns() {
		stopRequested = false;
	}

	/** Runs the iterations, from the first one or on from where a pause left them. */
	abstract void runIterations(boolean runFromScratch);

	/** Forgets the run before: the engine is made ready for a new one. */
	void resetRuns() {
		getEngine().stop();
		getEngine().prepareRun();
	}

	abstract String getExperimentTypeName();

	@Override
	public int getState() {
		return state;
	}

	/** Starts the runs, or goes on with them when paused. */
	@Override
	public synchronized void run() {
		if (state == Engine.RUNNING) {
			return;
		}
		final boolean fromScratch = state != Engine.PAUSED;
		if (fromScratch) {
			initRuns();
		}
		stopRequested = false;
		pauseRequested = false;
		state = Engine.RUNNING;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					runIterations(fromScratch);
					state = pauseRequested ? Engine.PAUSED : Engine.FINISHED;
				} catch (RuntimeException e) {
					ErrorReporter.report(e);
					state = Engine.ERROR;
				}
			}
		}, getExperimentTypeName());
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void pause() {
		if (state == Engine.RUNNING) {
			pauseRequested = true;
			stopRequested = true;
		}
	}

	@Override
	public void stop() {
		pauseRequested = false;
		stopRequested = true;
		if (state == Engine.PAUSED) {
			state = Engine.FINISHED;
		}
		getEngine().stop();
	}
}
