package com.xj.anylogic.engine;

/**
 * Something with a place in space.
 */
public interface Locatable3D extends Locatable2D {

	double getZ();

	/** The height of the base the object stands on. */
	double getZOffset();
}
