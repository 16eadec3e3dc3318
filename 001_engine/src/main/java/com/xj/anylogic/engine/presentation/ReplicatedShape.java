package com.xj.anylogic.engine.presentation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A member of a group standing for a number of copies of one shape (one per replicated object);
 * the group draws them, offers clicks to them and hit-tests them like its other members.
 */
public class ReplicatedShape implements Serializable {

	private static final long serialVersionUID = -4409962622981011223L;

	final ArrayList<Shape> shapes = new ArrayList<Shape>();

	private transient ShapeGroup group;

	public ReplicatedShape() {
	}

	/**
	 * Adds a copy
	 */
	public void add(Shape shape) {
		shapes.add(shape);
		shape.setGroup(group);
	}

	void setGroup(ShapeGroup group) {
		this.group = group;
		for (Shape shape : shapes) {
			shape.setGroup(group);
		}
	}

	void invalidate() {
		for (Shape shape : shapes) {
			shape.invalidate();
		}
	}
}
