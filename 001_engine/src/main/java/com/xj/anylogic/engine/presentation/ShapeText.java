package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Class representing Text object.
 */
public class ShapeText extends Shape {

	private static final long serialVersionUID = 7806862782437521330L;

	protected Color color = UtilitiesColor.BLACK;
	protected String text = Messages.DEFAULT_TEXT;
	protected Font font = PresentationFonts.defaultFont(); // default font
	protected int alignment = 0;

	/**
	 * Creates new Text.
	 */
	public ShapeText() {}

	/**
	 * Creates new Text with the specified properties.
	 * @param clickable whether this text is clickable
	 * @param x x-coordinate on screen
	 * @param y y-coordinate on screen
	 * @param angle the rotation angle
	 * @param color color
	 * @param text text
	 * @param font font
	 * @param alignment alignment
	 */
	public ShapeText(boolean clickable, double x, double y, double angle, Color color, String text, Font font, int alignment) {
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.rotation = angle;
		this.color = color;
		this.text = text;
		this.font = font;
		this.alignment = alignment;
	}
	
	/**
	 * Sets a new color.
	 * @param color new color
	 */
	public void setColor(Color color) {
		this.color = color;
	}
	
	/**
	 * Returns the color of the text.
	 * @return color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Sets a new text. The given object is converted to a string.
	 * @param text new text
	 */
	public void setText(Object text) {
		this.text = ErrorReporter.toText(text);
	}

	/**
	 * Returns the text.
	 * @return text
	 */
	public String getText() {
		return this.text;
	}
	
	/**
	 * Sets a new font.
	 * @param f new font
	 */
	public void setFont(Font f) {
		this.font = f;
	}

	/**
	 * Returns the font.
	 * @return font
	 */
	public Font getFont() {
		return this.font;
	}
	
	/**
	 * Sets alignment of text.
	 * @param alignment alignment
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	
	/**
	 * Returns the alignment.
	 * @return alignment
	 */
	public int getAlignment() {
		return this.alignment;
	}
	
    /**
     * @see Shape#onClickAt(double, double, boolean)
     */
	@Override
	public boolean onClickAt(double x, double y, boolean clickOnly) {
		if (!canHandleClick(clickOnly)) {
			clicked = false;
			return false;
		}
	
		double relativeX = PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double relativeY = PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY);

		clicked = PresentationFonts.textContains(relativeX, relativeY, text, font, alignment);
		
		if (clicked) {
			return onClick(relativeX, relativeY);
		} else {
			return false;
		}		
	}

	/**
	 * @see Shape#contains(double, double)
	 */
	@Override
	public boolean contains(double x, double y) {
		double relativeX = PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double relativeY = PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY);

		return PresentationFonts.textContains(relativeX, relativeY, text, font, alignment);
	}
	
	/**
	 * @see Shape#draw(Panel, Graphics2D, AffineTransform, boolean)
	 */
	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform at, boolean clickOnly) {	
		if (!isRenderable(clickOnly)) {
			return;
		}

		PresentationFonts.drawText(g, at, x, y, rotation, scaleX, scaleY, color, text, font, alignment);
	}

	/**
	 * Creates a shallow copy of this shape.
	 * @return a shallow copy
	 */
	@Override
	public ShapeText clone() {
		return (ShapeText)super.clone();
	}
	
}
