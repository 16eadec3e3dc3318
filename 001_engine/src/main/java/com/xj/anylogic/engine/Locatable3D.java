package com.xj.anylogic.engine;

/**
 * Something with a place in space.
 */
public interface Locatable3D extends Locatable2D {

	double getZ();
}
