package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

import java.io.Serializable;

/**
 * A named place of a presentable's presentation that the panel can navigate to
 * ({@link Panel#navigateTo(ViewArea)}).
 */
public class ViewArea implements Serializable {

	private static final long serialVersionUID = 2958171546720914036L;

	final Presentable presentable;
	private final String name;
	final double x;
	final double y;
	/** 100 centre, 102 right edge, 103 bottom edge, 104 bottom-right corner; any other: top-left */
	final int alignment;
	/** 0 keeps the zoom, 1 uses {@link #zoom}, 2 fits the area, 3 its width, 4 its height, 5-7 the zoom limited to the area */
	final int fitMode;
	final double zoom;
	final double width;
	final double height;

	/**
	 * Creates a view area.
	 * @param presentable the presentable whose presentation it shows
	 * @param name the name shown in the View areas menu
	 * @param x x-coordinate of the area
	 * @param y y-coordinate of the area
	 * @param alignment where the point goes on the panel
	 * @param fitMode how the zoom is chosen
	 * @param zoom the zoom
	 * @param width width of the area
	 * @param height height of the area
	 */
	public ViewArea(Presentable presentable, String name, double x, double y, int alignment, int fitMode, double zoom, double width, double height) {
		this.presentable = presentable;
		this.name = name;
		this.x = x;
		this.y = y;
		this.alignment = alignment;
		this.fitMode = fitMode;
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
