/*
 * Stand-in for the OpenMap projection classes (com.bbn.openmap.proj), which no registry serves.
 * Only what the engine calls is here.
 */
package com.bbn.openmap.proj;

/**
 * A map projection, as far as the engine's GIS ruler needs it.
 */
public interface Projection {

	/**
	 * @return the scale denominator: 100000 for a map drawn at 1:100000.
	 */
	float getScale();
}
