package com.xj.anylogic.engine;

/**
 * Something with a place on a plane.
 */
public interface Locatable2D {

	double getX();

	double getY();
}
