/*
 * Wraps a 3D window as a Runnable whose each run refreshes that window's scene.
 */
package com.xj.anylogic.engine.presentation;

final class ShapeWindow3DRunner implements Runnable {

	private ShapeWindow3D window;
	
	ShapeWindow3DRunner(ShapeWindow3D w) {
		window = w;
	}
	
	@Override
	public final void run() {
		window.refreshScene();
	}

}
