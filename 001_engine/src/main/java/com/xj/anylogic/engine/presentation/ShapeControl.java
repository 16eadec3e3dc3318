package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A shape shown by a Swing component placed on the panel.
 * <p>
 * Drawing a control does not paint it: it registers the control with the panel's
 * {@link ShapeControlManager} and computes the component's bounds from the transform; after the
 * frame the panel adds the components of the controls drawn in it and removes the others.
 * <p>
 * A user edit (or a value set with <tt>fireAction</tt>) runs {@link #captureValue()} and then
 * {@link #action()} under the model lock, through the engine's model action queue.
 */
public abstract class ShapeControl extends Shape {

	private static final long serialVersionUID = -1457364532001328779L;

	/** The presentable the control belongs to */
	protected final Presentable presentable;

	/** The shape id and index the presentable knows the control by */
	protected final int id;
	protected final int index;

	/** Set for controls made from the presentable's shape id: they take their properties from it every frame */
	final boolean dynamic;

	/** Size in the presentation coordinates */
	protected int width;
	protected int height;

	/**
	 * <tt>true</tt> means the events of the component do not fire the action (the value is being set
	 * without firing)
	 */
	boolean enabled = false;

	/**
	 * <tt>true</tt> while the control changes its own component (so the event is not a user edit)
	 */
	boolean internalEventsRegeister = false;

	private transient Rectangle bounds;
	private transient volatile boolean updated;
	private transient boolean displayed;
	private transient ShapeControlManager manager;

	/**
	 * Creates a control.
	 * @param presentable the presentable
	 * @param clickable whether user edits run the action
	 * @param x x-coordinate of the top-left corner
	 * @param y y-coordinate of the top-left corner
	 * @param width width
	 * @param height height
	 */
	public ShapeControl(Presentable presentable, boolean clickable, int x, int y, int width, int height) {
		this.presentable = presentable;
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.id = 0;
		this.index = 0;
		this.dynamic = false;
	}

	/**
	 * Creates a control whose properties come from the presentable.
	 * @param presentable the presentable
	 * @param id the shape id
	 * @param index the shape index
	 */
	ShapeControl(Presentable presentable, int id, int index) {
		this.presentable = presentable;
		this.id = id;
		this.index = index;
		this.dynamic = true;
	}

	/**
	 * Returns the Swing component of the control
	 */
	public abstract JComponent getJComponent();

	/**
	 * The action of the control; does nothing by default
	 */
	public void action() {
	}

	/**
	 * Takes the properties of the control from the presentable; does nothing by default
	 */
	public void update() {
	}

	/**
	 * Resets the value to the default one; does nothing by default
	 */
	public void setValueToDefault() {
	}

	@Override
	public Presentable getPresentable() {
		return presentable;
	}

	/**
	 * Copies the value of the component to the field the action reads
	 */
	void captureValue() {
	}

	/**
	 * Called when the user has finished an edit
	 */
	void commitText() {
		triggerAction();
	}

	/**
	 * Runs {@link #captureValue()} and {@link #action()} under the model lock unless firing is
	 * suppressed ({@link #enabled}) or a user edit reaches a control whose actions are off.
	 */
	final void triggerAction() {
		if (enabled || (!clickable && !internalEventsRegeister)) {
			return;
		}
		presentable.getEngine().mutexModelActionQueue.post(new Runnable() {
			@Override
			public void run() {
				try {
					captureValue();
					action();
				} catch (Throwable t) {
					ErrorReporter.report(t);
				}
			}
		});
	}

	static void applyFillColor(JComponent component, Color color) {
		if (color == UtilitiesColor.CONTROL_DEFAULT) {
			return;
		}
		if (color == null || color.getAlpha() == 0) {
			component.setOpaque(false);
		} else {
			component.setBackground(color);
		}
	}

	static void applyTextColor(JComponent component, Color color) {
		if (color != UtilitiesColor.CONTROL_DEFAULT && color != null) {
			component.setForeground(color);
		}
	}

	static void applyLineColor(JComponent component, Color color) {
		applyTextColor(component, color);
	}

	@Override
	public boolean contains(double x, double y) {
		double lx = PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double ly = PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		return lx >= 0 && ly >= 0 && lx <= width && ly <= height;
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform parentTransform, boolean clickOnly) {
		if (!isRenderable(clickOnly)) {
			return;
		}
		AffineTransform t = new AffineTransform(parentTransform);
		t.translate(x, y);
		t.rotate(rotation);
		t.scale(scaleX, scaleY);
		Rectangle2D b = t.createTransformedShape(new Rectangle2D.Double(0, 0, width, height)).getBounds2D();
		final Rectangle r = new Rectangle((int) Math.round(b.getX()), (int) Math.round(b.getY()), (int) Math.round(b.getWidth()),
				(int) Math.round(b.getHeight()));
		if (!r.equals(bounds)) {
			bounds = r;
			if (displayed) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getJComponent().setBounds(r);
					}
				});
			}
		}
		ShapeControlManager m = panel.getShapeControlManager();
		if (!m.controls.contains(this)) {
			m.controls.add(this);
		}
		manager = m;
		updated = true;
	}

	/**
	 * Whether the control was drawn in the current frame
	 */
	final boolean isActive() {
		return updated;
	}

	final void setUpdated(boolean value) {
		updated = value;
	}

	final boolean isDisplayed() {
		return displayed;
	}

	/**
	 * Adds the component to the panel or removes it (event dispatch thread)
	 */
	final void setDisplayed(boolean value) {
		JComponent component = getJComponent();
		if (value) {
			if (manager != null && component.getParent() != manager.panel) {
				manager.panel.add(component);
			}
			if (bounds != null) {
				component.setBounds(bounds);
			}
		} else {
			Container parent = component.getParent();
			if (parent != null) {
				parent.remove(component);
				parent.repaint();
			}
		}
		displayed = value;
	}
}
