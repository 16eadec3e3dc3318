package com.xj.anylogic.engine.internal.support;

/**
 * The engine's shared helper, one per program.
 */
public final class EngineHelper {

	private static EngineHelper instance;

	private boolean active;
	private boolean enabled;

	private EngineHelper() {
	}

	public static synchronized EngineHelper getInstance() {
		if (instance == null) {
			instance = new EngineHelper();
		}
		return instance;
	}

	/** Drops the shared helper; the next getInstance() makes a fresh one. */
	public static synchronized void reset() {
		instance = null;
	}

	public void activate() {
		active = true;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
