package com.xj.anylogic.engine.internal.common;

import java.awt.AWTEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.presentation.Shape;

/**
 * Error reporting and small platform helpers shared by the engine and its presentation.
 */
public final class ErrorReporter {

	public static final String NEWLINE = System.getProperty("line.separator");

	/** Windows shows pop-up menus on release; elsewhere the trigger comes on press and the menu is delayed. */
	public static final boolean delayedPopupMenus = getPlatformCode() != 123;

	private ErrorReporter() {
	}

	/** Prints the error and lets the caller carry on. */
	public static void report(Throwable t) {
		System.err.println(t);
	}

	public static RuntimeException wrap(RuntimeException e) {
		return e;
	}

	public static String toText(Object o) {
		return o == null ? "" : o.toString();
	}

	/** The name of the presentable's field that holds the shape. */
	public static String nameOf(Shape shape, Presentable presentable) {
		for (Class<?> c = presentable == null ? null : presentable.getClass(); c != null && c != Presentable.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Shape.class.isAssignableFrom(f.getType())) {
					try {
						f.setAccessible(true);
						if (f.get(presentable) == shape) {
							return f.getName();
						}
					} catch (Exception e) {
						// not readable: look on
					}
				}
			}
		}
		return Shape.UNKNOWN_NAME;
	}

	public static boolean isUndefined(Object value) {
		return value == null || value instanceof Double && ((Double) value).isNaN();
	}

	/** Values with the same key are the same for presentation updates. */
	public static long keyOf(Object value) {
		return value instanceof Number ? Double.doubleToLongBits(((Number) value).doubleValue()) : value.hashCode();
	}

	/** What the panel keeps inspect windows by: the presented object itself, known by its name. */
	public static Presentable getModel(Presentable presentable) {
		return presentable;
	}

	/** No licence server is reachable from this build. */
	public static boolean isAvailable() {
		return false;
	}

	public static boolean isPlatformRestricted() {
		return false;
	}

	/** 123 on Windows, 789 on Mac OS, 0 elsewhere. */
	public static int getPlatformCode() {
		String os = System.getProperty("os.name", "").toLowerCase();
		return os.startsWith("windows") ? 123 : os.startsWith("mac") ? 789 : 0;
	}

	public static boolean isUserEvent(AWTEvent e) {
		return e != null;
	}

	/** Menus are heavy-weight so they show above the panel's inspect windows. */
	public static void setupMenu(JPopupMenu menu) {
		menu.setLightWeightPopupEnabled(false);
	}

	public static void setupMenu(JMenu menu) {
		setupMenu(menu.getPopupMenu());
	}

	public static BufferedImage createImage(int width, int height, boolean alpha) {
		return new BufferedImage(Math.max(width, 1), Math.max(height, 1), alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	}
}
