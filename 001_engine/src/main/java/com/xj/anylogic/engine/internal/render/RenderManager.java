/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

/**
 * Entry point of the renderer. The stand-in needs no native support, so it is always available.
 */
public final class RenderManager {

	private RenderManager() {
	}

	public static boolean isAvailable() {
		return true;
	}

	public static FrameManager createFrameManager() {
		return new FrameManager();
	}
}
