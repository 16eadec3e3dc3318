package com.xj.anylogic.engine.presentation;

/**
 * Images loaded for the presented object, kept until the panel shows another one. This engine
 * loads none, so there is nothing to forget.
 */
public class ImageCache {

	public void clear() {
	}
}
