package com.xj.anylogic.engine.internal.presentation;

/**
 * Marks shapes that are shown as elements of the 3D scene, so that replicated copies of them are
 * prepared for it too.
 */
public interface Element3DShape {
}
