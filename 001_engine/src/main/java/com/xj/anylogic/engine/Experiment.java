package com.xj.anylogic.engine;

import com.xj.anylogic.engine.presentation.Presentation;

/**
 * An experiment: it owns an engine, runs the model in it and is the page the presentation shows
 * before the model.
 */
public abstract class Experiment<ROOT extends ActiveObject> extends Presentable {

	/** The edition the experiment runs under. */
	public int kind = detectKind(getClass());

	private final Engine engine = new Engine();
	private String name = getClass().getSimpleName();

	/** The edition read from a licence; this build has none, so it is always 0. */
	public static int detectKind(Class<?> experimentClass) {
		return 0;
	}

	@Override
	public Engine getEngine() {
		return engine;
	}

	/** 0 before the first run, 2 running, then 1 paused, 3 finished, 4 error (the engine's states). */
	public int getState() {
		return engine.getState();
	}

	/** Starts the model, or resumes it when paused. */
	public void run() {
		engine.runInThread();
	}

	public void pause() {
		engine.pause();
	}

	public void stop() {
		engine.stop();
	}

	/** Stops the model, closes its window and destroys the experiment. */
	public void close() {
		stop();
		Presentation presentation = engine.getPresentation();
		if (presentation != null) {
			presentation.close();
		}
		onDestroy_xjal();
	}

	/** 2 save and 3 load a snapshot, 4 run, 6 pause, 7 stop. */
	public boolean isCommandEnabled(int command) {
		int state = getState();
		switch (command) {
		case 2:
			return state == Engine.PAUSED;
		case 3:
			return state != Engine.RUNNING;
		case 4:
			return state != Engine.RUNNING;
		case 6:
			return state == Engine.RUNNING;
		case 7:
			return state == Engine.RUNNING || state == Engine.PAUSED;
		default:
			return false;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void onDestroy() {
	}

	public void onDestroy_xjal() {
	}

	public int getWindowWidth() {
		return 800;
	}

	public int getWindowHeight() {
		return 600;
	}

	public void traceln(Object o) {
		System.out.println(o);
	}
}
