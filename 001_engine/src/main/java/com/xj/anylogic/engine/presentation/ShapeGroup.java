package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * A group of shapes drawn in the group's own coordinates (position, rotation and scale of the
 * group). Members are shapes and replicated shapes; later members are drawn over earlier ones and
 * take clicks first.
 */
public class ShapeGroup extends Shape {

	private static final long serialVersionUID = 3319520575294575913L;

	/**
	 * The presentable that owns the group
	 */
	Presentable groupPresentable;

	/**
	 * Members: {@link Shape}s and {@link ReplicatedShape}s
	 */
	ArrayList<Object> shapes = new ArrayList<Object>();

	public ShapeGroup(Presentable presentable) {
		this.groupPresentable = presentable;
	}

	/**
	 * Creates a group.
	 * @param presentable the presentable
	 * @param clickable whether the members may handle clicks
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param rotation rotation angle
	 * @param shapes the members
	 */
	public ShapeGroup(Presentable presentable, boolean clickable, double x, double y, double rotation, Object... shapes) {
		this.groupPresentable = presentable;
		// Fields are set directly: subclasses' setters may rely on their own fields, not yet set here
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		for (Object shape : shapes) {
			addChild(shape);
		}
	}

	/**
	 * Adds a member given to the constructor; objects that are neither shapes nor replicated shapes
	 * are ignored.
	 */
	void addChild(Object shape) {
		if (shape instanceof Shape) {
			shapes.add(shape);
			((Shape) shape).setGroup(this);
		} else if (shape instanceof ReplicatedShape) {
			shapes.add(shape);
			((ReplicatedShape) shape).setGroup(this);
		}
	}

	@Override
	public Presentable getPresentable() {
		return groupPresentable != null ? groupPresentable : super.getPresentable();
	}

	/**
	 * Returns a copy of the list of members
	 */
	public ArrayList<Object> getShapes() {
		return new ArrayList<Object>(shapes);
	}

	/**
	 * Returns the member at the given index
	 */
	public Object get(int index) {
		return shapes.get(index);
	}

	/**
	 * Adds the presentable's persistent shape with the given id to the group
	 * @param shapeID the id of the shape
	 */
	public void add(int shapeID) {
		Object shape = getPresentable().getPersistentShape(shapeID);
		if (!shapes.contains(shape)) {
			addChild(shape);
		}
	}

	/**
	 * Removes the presentable's persistent shape with the given id from the group
	 * @param shapeID the id of the shape
	 * @return <tt>true</tt> if it was a member
	 */
	public boolean remove(int shapeID) {
		Object shape = getPresentable().getPersistentShape(shapeID);
		if (!shapes.remove(shape)) {
			return false;
		}
		if (shape instanceof Shape) {
			((Shape) shape).setGroup(null);
		} else if (shape instanceof ReplicatedShape) {
			((ReplicatedShape) shape).setGroup(null);
		}
		return true;
	}

	@Override
	public void draw(Panel parent, Graphics2D g, AffineTransform parentTransform, boolean clickOnly) {
		if (!isRenderable(clickOnly)) {
			return;
		}
		PresentationFonts.applyTransform(g, parentTransform, x, y, rotation, scaleX, scaleY);
		drawShapes(parent, g, clickOnly);
		onDraw(parent, g);
	}

	/**
	 * Draws the members in the current (local) transform of <code>g</code>, which is restored
	 * afterwards.
	 */
	final void drawShapes(Panel parent, Graphics2D g, boolean clickOnly) {
		AffineTransform at = g.getTransform();
		for (Shape s : memberShapes()) {
			s.draw(parent, g, at, clickOnly);
		}
		g.setTransform(at);
	}

	/**
	 * The member shapes in drawing order, the copies of a replicated shape in its place
	 */
	private ArrayList<Shape> memberShapes() {
		ArrayList<Shape> list = new ArrayList<Shape>(shapes.size());
		for (Object e : shapes) {
			if (e instanceof Shape) {
				list.add((Shape) e);
			} else if (e instanceof ReplicatedShape) {
				list.addAll(((ReplicatedShape) e).shapes);
			}
		}
		return list;
	}

	/**
	 * Called after the members are drawn, with <code>g</code> in the group's local coordinates.
	 * Does nothing by default.
	 */
	protected void onDraw(Panel panel, Graphics2D g) {
	}

	@Override
	public boolean onClickAt(double x, double y, boolean clickOnly) {
		if (!canHandleClick(clickOnly)) {
			clicked = false;
			return false;
		}
		double localX = PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double localY = PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		if (dispatchClick(clickOnly, localX, localY)) {
			return true;
		}
		if (clicked) {
			return onClick(x, y);
		}
		return false;
	}

	/**
	 * Offers a click in local coordinates to the members, topmost first.
	 * Sets {@link #clicked} when any member was hit.
	 * @return <tt>true</tt> if a member handled the click
	 */
	final boolean dispatchClick(boolean clickOnly, double x, double y) {
		boolean hit = false;
		ArrayList<Shape> list = memberShapes();
		for (int i = list.size() - 1; i >= 0; i--) {
			Shape s = list.get(i);
			if (s.onClickAt(x, y, clickOnly)) {
				clicked = true;
				return true;
			}
			hit |= s.clicked;
		}
		clicked = hit;
		return false;
	}

	/**
	 * Whether any member contains the point given in local coordinates
	 */
	final boolean shapesContain(double x, double y) {
		for (Shape s : memberShapes()) {
			if (s.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean contains(double x, double y) {
		return shapesContain(PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX),
				PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY));
	}

	@Override
	protected Shape cloneWithGroup(ShapeGroup group) {
		ShapeGroup cloned = (ShapeGroup) super.cloneWithGroup(group);
		cloned.shapes = new ArrayList<Object>(shapes.size());
		for (Object e : shapes) {
			cloned.shapes.add(e instanceof Shape ? ((Shape) e).cloneWithGroup(cloned) : e);
		}
		return cloned;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// the members' links to their group are not serialized
		for (Object e : shapes) {
			if (e instanceof Shape) {
				((Shape) e).restoreOwner(this);
			} else if (e instanceof ReplicatedShape) {
				((ReplicatedShape) e).setGroup(this);
			}
		}
	}
}
