/*
 * Draws and hit-tests an arc segment of an oval, adding a start angle and an extent to the oval's
 * size, colors, line width and end point type. Click and contains tests first map the point into
 * local coordinates with the shape's position, rotation and scale, then test it with
 * PresentationFonts.arcContains. Drawing hands the transform and all arc parameters to
 * PresentationFonts.drawArc.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class ShapeArc extends ShapeOval {

	private static final long serialVersionUID = 5572144571178867357L;
	
	/** arc segment parameters */
	private double angleStart = 0;
	/**
	 * Without other values, the arc spans Math.PI/2 from a start of 0.
	 */
	private double angle = Math.PI/2;
	
	public ShapeArc(){
	}
	
	public ShapeArc(boolean clickable, double x, double y, double angle, Color fillColor, Color lineColor, double width, double height, double start, double ext, double lineWidth, int endPointsType){
		// The casts select the Object overload; without them this call would resolve to this same
		// constructor and fail to compile as a recursive invocation.
		this(clickable, x, y, angle, (Object)fillColor, (Object)lineColor, width, height, start, ext, lineWidth, endPointsType);
	}

	/**
	 * Creates an arc
	 * @param clickable - clicable or not
	 * @param x
	 * @param y
	 * @param angle
	 * @param fillColor
	 * @param lineColor
	 * @param width
	 * @param height
	 * @param start
	 * @param ext
	 * @param lineWidth
	 * @param endPointsType
	 */
	public ShapeArc(boolean clickable, double x, double y, double angle, Object fillColor, Object lineColor, double width, double height, double start, double ext, double lineWidth, int endPointsType){
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.rotation = angle;
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		this.width = width;
		this.height = height;
		this.angleStart = start;
		this.angle = ext;
		// Stored as float, so a double width loses precision here.
		this.lineWidth = (float)lineWidth;
		this.endPointsType = endPointsType;
	}
	
	public void setAngleStart(double angleStart) {
		this.angleStart = angleStart;
	}
	
	public double getAngleStart() {
		return angleStart;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}
	
	public double getAngle() {
		return angle;
	}
	
	@Override
	public boolean onClickAt(double x, double y, boolean clickOnly) {

		if (!canHandleClick(clickOnly)) {
			clicked = false;
			return false;
		}
		double translatedX, translatedY;
		
		translatedX = PresentationFonts.toLocalX(x, y, this.x, this.y, this.rotation, this.scaleX);
		translatedY = PresentationFonts.toLocalY(x, y, this.x, this.y, this.rotation, this.scaleY);
		
		// clicked takes the hit result on every call past canHandleClick, so a miss clears it.
		if(this.clicked = PresentationFonts.arcContains(translatedX, translatedY,
				this.width, this.height, this.angleStart, this.angle)) {
			
			// onClick receives local coordinates here, whereas Shape3DGroup passes the caller's.
			return onClick(translatedX,translatedY);
		}
		return false;
	}
	
	@Override
	public boolean contains(double x, double y) {

		double translatedX, translatedY;
		
		translatedX = PresentationFonts.toLocalX(x, y, this.x, this.y, this.rotation, this.scaleX);
		translatedY = PresentationFonts.toLocalY(x, y, this.x, this.y, this.rotation,this.scaleY);
		
		return PresentationFonts.arcContains(translatedX, translatedY,
				this.width, this.height, this.angleStart, this.angle);
	}

	@Override
	public void draw(Panel parent, Graphics2D g, AffineTransform parentTransform, boolean clickOnly) {
		
		if(!isRenderable(clickOnly)) {
			return;
		}
		
		// draw the arc
		PresentationFonts.drawArc(g, parentTransform, x, y, rotation, scaleX, scaleY, 
				fillColor, lineColor, width, height, angleStart, angle, lineWidth, endPointsType);
	}
	
	@Override
	public final ShapeArc clone() {
		return (ShapeArc)super.clone();
	}
}
