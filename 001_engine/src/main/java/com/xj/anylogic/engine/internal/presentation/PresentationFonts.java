package com.xj.anylogic.engine.internal.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Fonts, strokes and the drawing and hit-test helpers shared by the shapes.
 * <p>
 * A shape at (x, y) with rotation r and scale (sx, sy) maps a local point p to
 * (x, y) + rotate(r) * (sx * p.x, sy * p.y); rotation is in radians, clockwise on the screen.
 * The draw helpers set the graphics transform to the parent transform followed by that mapping.
 */
public final class PresentationFonts {

	/**
	 * Font for messages painted over the animation; also the default font
	 */
	public static final Font messageFont = new Font("Dialog", Font.PLAIN, 11);

	private static final Stroke DEFAULT_STROKE = new BasicStroke(1f);

	/**
	 * A path each thread may reuse (reset it before use)
	 */
	public static final ThreadLocal<GeneralPath> sharedPath = new ThreadLocal<GeneralPath>() {
		@Override
		protected GeneralPath initialValue() {
			return new GeneralPath();
		}
	};

	/**
	 * Anti-aliased font render context for measuring text
	 */
	public static final ThreadLocal<FontRenderContext> fontRenderContext = new ThreadLocal<FontRenderContext>() {
		@Override
		protected FontRenderContext initialValue() {
			return new FontRenderContext(null, true, true);
		}
	};

	private PresentationFonts() {
	}

	public static Font defaultFont() {
		return messageFont;
	}

	public static Stroke defaultStroke() {
		return DEFAULT_STROKE;
	}

	/**
	 * Sets the transform of <code>g</code> to <code>at</code> followed by the shape's own translation, rotation and scale.
	 */
	public static void applyTransform(Graphics2D g, AffineTransform at, double x, double y, double rotation, double scaleX, double scaleY) {
		g.setTransform(at);
		g.translate(x, y);
		if (rotation != 0) {
			g.rotate(rotation);
		}
		if (scaleX != 1 || scaleY != 1) {
			g.scale(scaleX, scaleY);
		}
	}

	/**
	 * Local X of the point (px, py) for a shape at (x, y) with the given rotation and X scale
	 */
	public static double toLocalX(double px, double py, double x, double y, double rotation, double scaleX) {
		double dx = px - x;
		double dy = py - y;
		return (dx * Math.cos(rotation) + dy * Math.sin(rotation)) / scaleX;
	}

	/**
	 * Local Y of the point (px, py) for a shape at (x, y) with the given rotation and Y scale
	 */
	public static double toLocalY(double px, double py, double x, double y, double rotation, double scaleY) {
		double dx = px - x;
		double dy = py - y;
		return (-dx * Math.sin(rotation) + dy * Math.cos(rotation)) / scaleY;
	}

	/**
	 * The arc (or the whole oval) centred at the local origin; the angles are in radians, clockwise
	 * from the X axis.
	 */
	private static Arc2D arc(double width, double height, double angleStart, double angle, int type) {
		return new Arc2D.Double(-width / 2, -height / 2, width, height, -Math.toDegrees(angleStart), -Math.toDegrees(angle), type);
	}

	/**
	 * Whether the local point lies in the sector of the arc
	 */
	public static boolean arcContains(double x, double y, double width, double height, double angleStart, double angle) {
		if (Math.abs(angle) >= 2 * Math.PI) {
			double rx = width / 2;
			double ry = height / 2;
			return rx != 0 && ry != 0 && (x * x) / (rx * rx) + (y * y) / (ry * ry) <= 1;
		}
		return arc(width, height, angleStart, angle, Arc2D.PIE).contains(x, y);
	}

	/**
	 * Draws an arc; the end points type is 0 open, 1 chord, 2 pie. The fill and line colours may be
	 * {@link Paint}s or <code>null</code> (not drawn).
	 */
	public static void drawArc(Graphics2D g, AffineTransform at, double x, double y, double rotation, double scaleX, double scaleY,
			Object fillColor, Object lineColor, double width, double height, double angleStart, double angle, float lineWidth, int endPointsType) {
		applyTransform(g, at, x, y, rotation, scaleX, scaleY);
		Arc2D shape = arc(width, height, angleStart, angle, endPointsType);
		if (fillColor instanceof Paint) {
			g.setPaint((Paint) fillColor);
			g.fill(shape);
		}
		if (lineColor instanceof Paint && lineWidth > 0) {
			g.setPaint((Paint) lineColor);
			g.setStroke(lineWidth == 1 ? DEFAULT_STROKE : new BasicStroke(lineWidth));
			g.draw(shape);
		}
	}

	/**
	 * Bounds of the text in local coordinates: the top of the first line is at y = 0; alignment 0
	 * puts the left edge at x = 0, 1 the centre, 2 the right edge. Lines are separated by '\n'.
	 */
	private static Rectangle2D textBounds(String text, Font font, int alignment) {
		FontRenderContext frc = fontRenderContext.get();
		String[] lines = text.split("\n", -1);
		double width = 0;
		for (String line : lines) {
			width = Math.max(width, font.getStringBounds(line, frc).getWidth());
		}
		double lineHeight = font.getLineMetrics("Xg", frc).getHeight();
		return new Rectangle2D.Double(alignOffset(width, alignment), 0, width, lineHeight * lines.length);
	}

	private static double alignOffset(double width, int alignment) {
		switch (alignment) {
		case 1:
			return -width / 2;
		case 2:
			return -width;
		default:
			return 0;
		}
	}

	public static boolean textContains(double x, double y, String text, Font font, int alignment) {
		if (text == null || text.isEmpty() || font == null) {
			return false;
		}
		return textBounds(text, font, alignment).contains(x, y);
	}

	public static void drawText(Graphics2D g, AffineTransform at, double x, double y, double rotation, double scaleX, double scaleY,
			Color color, String text, Font font, int alignment) {
		if (text == null || text.isEmpty() || font == null || color == null) {
			return;
		}
		applyTransform(g, at, x, y, rotation, scaleX, scaleY);
		g.setColor(color);
		g.setFont(font);
		FontRenderContext frc = fontRenderContext.get();
		LineMetrics metrics = font.getLineMetrics("Xg", frc);
		float top = metrics.getAscent();
		for (String line : text.split("\n", -1)) {
			double w = font.getStringBounds(line, frc).getWidth();
			g.drawString(line, (float) alignOffset(w, alignment), top);
			top += metrics.getHeight();
		}
	}
}
