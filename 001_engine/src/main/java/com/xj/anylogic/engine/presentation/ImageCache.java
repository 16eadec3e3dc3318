package com.xj.anylogic.engine.presentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Images loaded for the presented object, kept until the panel shows another one.
 */
public class ImageCache {

	private final Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();

	/**
	 * Returns the image with the given name (a class path resource or a file), loading it once.
	 * @param name the resource or file name
	 * @return the image, or <code>null</code> if it cannot be read
	 */
	public synchronized BufferedImage getImage(String name) {
		if (images.containsKey(name)) {
			return images.get(name);
		}
		BufferedImage image = null;
		try {
			URL url = ImageCache.class.getClassLoader().getResource(name);
			image = url != null ? ImageIO.read(url) : ImageIO.read(new File(name));
		} catch (IOException e) {
			// not readable: cached as missing
		}
		images.put(name, image);
		return image;
	}

	/**
	 * Forgets all images
	 */
	public synchronized void clear() {
		images.clear();
	}
}
