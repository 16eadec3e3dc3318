package com.xj.anylogic.engine;

/**
 * A simulation experiment: one run of the root object, paced as the model sets up the engine.
 */
public abstract class ExperimentSimulation<ROOT extends ActiveObject> extends Experiment<ROOT> {

	public abstract ROOT createRoot(Engine engine);

	public abstract void setupRootParameters(ROOT root, boolean firstSetup);

	/** The model sets start and stop time, pacing and solver settings here. */
	public void setupEngine(Engine engine) {
	}

	public void initDefaultRandomNumberGenerator(Engine engine) {
	}

	/**
	 * Makes the root at once, so getEngine().getRoot() is ready when this returns, and runs it on
	 * the engine thread. A paused run resumes; a finished one starts anew.
	 */
	@Override
	public void run() {
		Engine engine = getEngine();
		if (engine.getState() == Engine.RUNNING) {
			return;
		}
		if (engine.getState() != Engine.PAUSED) {
			engine.prepareRun();
			setupEngine(engine);
			initDefaultRandomNumberGenerator(engine);
			ROOT root = createRoot(engine);
			setupRootParameters(root, true);
			engine.start(root);
		}
		super.run();
	}
}
