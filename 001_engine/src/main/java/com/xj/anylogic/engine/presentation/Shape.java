package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Locatable2D;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.support.OwnerRestorable;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * A super class for all shapes. Defines an interface for
 * different drawing primitives.
 */
public abstract class Shape implements Locatable2D, OwnerRestorable, Serializable, Cloneable{
	private static final long serialVersionUID = -4238647246355254248L;
	
	
	public static final String UNKNOWN_NAME = Messages.UNKNOWN_NAME;
	
	/**
	 * is object visible or not
	 */
    protected boolean visible = true;
    /**
     * is object clicable or not
     */
    protected boolean clickable = true;

    
    /**
     * Set visibility of the element. 
     * 
     * @param visible - TRUE for visible, FALSE for invisible.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Identifies if the element is visible or not
     * @return - TRUE for visible, FALSE for invisible.
     */
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * X position in the presentation coordinates
     */
    public double x = 0;
    
    /**
	 * Y position in the presentation coordinates
     */
	public double y = 0;
	
	protected double rotation = 0;
	protected double scaleX = 1;
	protected double scaleY = 1;
	
	/** click status */
	protected boolean clicked;
	
	
	public void setX(double x) {
		this.x = x;
	}
	public double getX() { return x; }
    
    public void setY(double y) {
    	this.y = y;
	}
    public double getY() { return y; }
	
	public void setPos(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	
	public void setRotation(double angle){
		this.rotation = angle;
	}
	
	public double getRotation(){
		return this.rotation;
	}
	
	public void setScaleX(double ratioX) {
		this.scaleX = ratioX;
	}
	public double getScaleX() { return scaleX; }
	public void setScaleY(double ratioY) {
		this.scaleY = ratioY;
	}
	public double getScaleY() { return scaleY; }
	public void setScale(double ratioX, double ratioY) {
		this.scaleX = ratioX;
		this.scaleY = ratioY;
	
	}
	public void setScale(double ratio) {
		this.scaleX = ratio;
		this.scaleY = ratio;
	}
	
	/**
	 * Not serialized; after deserialization this stays null until restoreOwner links the shape
	 * back to its group.
	 */
	private transient ShapeGroup group;
	
	/**
	 * Switches the shape to the specified group (may be <tt>null</tt>).
	 *
	 * @param group    the group to join to
	 */
	void setGroup(ShapeGroup group){
		this.group = group;
	}
	
	/**
	 * Returns the group the shape is the member of.
	 *
	 * @return the group or <tt>null</tt> if the shape has no group
	 */
	public ShapeGroup getGroup(){
		return group;
	}
	
	public String getName() {
		return ErrorReporter.nameOf(this, getPresentable() );
	}
	
	/**
  	 * Returns the Presentable of the group this shape belongs to,
  	 * or <code>null</code> if the shape has no group.
  	 */
	public Presentable getPresentable() {
		return group == null ? null : group.getPresentable();
	}
	
	/**
	 * Decides whether this shape should be rendered.
	 *
	 * @param clickOnly    if set only clickable shapes are considered for rendering.
	 * @return <tt>true</tt> to allow rendering, <tt>false</tt> otherwise
	 */
	protected boolean isRenderable(boolean clickOnly){
		// Checks run in this order: clickability in a click-only pass, then visibility, then
		// scale.
		if( clickOnly && !clickable ){
			return false;
		}
        if( !visible ){ 
        	return false;
        }
        // A zero scale on either axis collapses the shape, so it is skipped. Negative scales pass
        // this check.
        if( scaleX == 0 || scaleY == 0 ) {
        	return false;
        }
		return true;
	}
	
	/**
	 * Returns <tt>true</tt> if the shape is visible and, when <code>clickOnly</code> is set, clickable.
	 * 
	 * @param clickOnly    if set only clickable shapes can handle the click.
	 */
	public boolean canHandleClick(boolean clickOnly){
		// Unlike isRenderable, scale is not checked here, so a visible shape scaled to zero can
		// still accept clicks.
		if( clickOnly && !clickable ){
			return false;
		}
		if( !visible ){
			return false;
		}
		return true;
	}
	
	/**
	 * Handles a click at the given point.
	 * 
	 * @param clickOnly    if set only clickable shapes can handle the click.
	 * @return <tt>true</tt> if the click was handled
	 */
	public boolean onClickAt(double x, double y, boolean clickOnly){
		//by default does nothing
		return false;
	}
	
	/**
	 * Called when a click hits the shape.
	 * 
	 * @param x - click X position
	 * @param y - click Y position 
	 * @return <tt>true</tt> if the click was handled
	 */
	public boolean onClick(double x, double y) {
		return false;
	}
	
	/**
	 * Check if click position is inside the figure
	 * 
	 * @param x - X coordinate
	 * @param y - Y coordinate
	 * @return
	 */
	public abstract boolean contains(double x, double y);

	/**
	 * The interface to draw the shape.
	 * 
	 * @param parent the component to draw the shape to
	 * @param g graphics used to draw
	 * @param parentTransform the transformation accumulated for the parent
	 * @param clickOnly    if <tt>true</tt> only clickable shapes are considered
	 */
	public abstract void draw(Panel parent, 
			Graphics2D g, 
			AffineTransform parentTransform,
			boolean clickOnly);
	
	/**
	 * Prepares the shape's 3D presentation before drawing. Does nothing by default.
	 * 
	 * @param parent
	 * @param clickOnly
	 */
	void prepareDraw(Panel parent, boolean clickOnly) {}
	
	/**
	 * Retrieves the shape's presentation state.
	 * 
	 * @return the shape's presentation state or <tt>null</tt> if there is none
	 */
	ShapePresenter<?> getState() {
		return null;
	}
	
	/**
	 * Marks the presentation state of a non-clickable shape as dirty.
	 */
	void invalidate() {
		// Clickable shapes return early; only a non-clickable shape flags its presentation state.
		if(clickable) {
			return;
		}
		// The base getState returns null, so a plain shape has nothing to mark.
		ShapePresenter<?> state = getState();
		if(state != null) {
			state.ownerDirty = true;
		}
	}
	
	/**
	 * Restores some references back (for deserialization).
	 */
	public void restoreOwner(Object owner) {
		// Only a ShapeGroup owner is accepted; any other owner leaves group as it was.
		if(owner instanceof ShapeGroup) {
			this.group = (ShapeGroup)owner;
		}
	}
	
	protected Shape cloneWithGroup(ShapeGroup group) {
		Shape cloned;
		try {
			// super.clone copies fields shallowly, so subclasses replace any member the copy must
			// not share with the source.
			cloned = (Shape) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(String.format(Messages.CLONE_FAILED, getClass().getName()), e);
		}
		// The group field is assigned directly, so setGroup overrides do not run for the copy.
		cloned.group = group;
		return cloned;
	}
	
	@Override
	public Shape clone() {
		// A plain clone belongs to no group.
		return cloneWithGroup(null);
	}
}
