package com.xj.anylogic.engine.presentation;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Images loaded for the presented object, kept until the panel shows another one.
 */
public class ImageCache {

	private final Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();

	/**
	 * Forgets all images
	 */
	public synchronized void clear() {
		images.clear();
	}
}
