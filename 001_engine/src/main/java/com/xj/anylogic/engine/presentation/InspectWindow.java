package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A small window on the panel showing the live value of one field of an object (its text, for
 * objects). Its name is the name of the field. It is closed with its button.
 */
public class InspectWindow extends JPanel {

	private static final long serialVersionUID = -3617361094934398815L;

	private static final int MAX_WIDTH = 400;
	private static final int MAX_HEIGHT = 300;

	private final Panel panel;
	private final Presentable object;
	/** The point (model coordinates) the window was opened at */
	private final double modelX;
	private final double modelY;

	private final JTextArea text = new JTextArea();
	private volatile String shownText = null;

	/**
	 * Opens an inspect window on the panel at the given point
	 * @param panel the panel
	 * @param x x-coordinate (model)
	 * @param y y-coordinate (model)
	 * @param object the object whose field is shown
	 * @param fieldName the name of the field
	 */
	InspectWindow(Panel panel, double x, double y, Presentable object, String fieldName) {
		super(new BorderLayout());
		this.panel = panel;
		this.object = object;
		this.modelX = x;
		this.modelY = y;
		setName(fieldName);
		setBorder(BorderFactory.createLineBorder(Color.GRAY));

		JPanel title = new JPanel(new BorderLayout());
		title.setBackground(new Color(0xdde4ee));
		JLabel label = new JLabel(" " + fieldName + " ");
		label.setFont(label.getFont().deriveFont(Font.BOLD, 11f));
		title.add(label, BorderLayout.CENTER);
		JButton close = new JButton("x");
		close.setMargin(new java.awt.Insets(0, 3, 0, 3));
		close.setFocusable(false);
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				InspectWindow.this.panel.remove(InspectWindow.this);
				InspectWindow.this.panel.repaint();
			}
		});
		title.add(close, BorderLayout.EAST);
		add(title, BorderLayout.NORTH);

		text.setEditable(false);
		text.setFont(new Font("Dialog", Font.PLAIN, 11));
		text.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(text, BorderLayout.CENTER);

		setText(valueText());
		setLocation(panel.xToScreen(x), panel.yToScreen(y));
		panel.add(this, 0);// in front
		validate();
		panel.repaint();
	}

	/**
	 * Returns the inspected object
	 */
	public Presentable getInspectedObject() {
		return object;
	}

	/**
	 * Whether the window was opened at the given point (model coordinates)
	 */
	public boolean isAt(double x, double y) {
		double tolerance = 2 / panel.getZoom();
		return Math.abs(x - modelX) <= tolerance && Math.abs(y - modelY) <= tolerance;
	}

	/**
	 * Brings the window to the user's attention
	 */
	public void activate() {
		setVisible(true);
		requestFocusInWindow();
	}

	/**
	 * Reads the value again (called by the panel after each frame, under the model lock) and shows it
	 * if it has changed
	 */
	public void refreshData() {
		final String s = valueText();
		if (!s.equals(shownText)) {
			shownText = s;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setText(s);
				}
			});
		}
	}

	/**
	 * Returns the text shown for the field's current value
	 */
	private String valueText() {
		Object value;
		try {
			value = getFieldValue(object, getName());
		} catch (Exception e) {
			return e.toString();
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
		}
		return ErrorReporter.toText(value);
	}

	private void setText(String s) {
		shownText = s;
		text.setText(s);
		Dimension size = getPreferredSize();
		setSize(Math.min(Math.max(size.width, 80), MAX_WIDTH), Math.min(size.height, MAX_HEIGHT));
		revalidate();
		repaint();
	}

	/**
	 * Saves the state of the window
	 */
	InspectWindowState saveState() {
		return new InspectWindowState(ErrorReporter.getModel(object).getName(), getName(), modelX, modelY, getX(), getY());
	}

	/**
	 * Opens an inspect window from a saved state
	 * @param panel the panel
	 * @param presentable the presented object, which the window inspects
	 * @param state the saved state
	 */
	static void restore(Panel panel, Presentable presentable, InspectWindowState state) {
		InspectWindow window = new InspectWindow(panel, state.x, state.y, presentable, state.fieldName);
		window.setLocation(state.windowX, state.windowY);
	}

	/**
	 * Reads a field (of any access) of an object, looking in its class and superclasses
	 * @param object the object
	 * @param fieldName the field name
	 * @return the value
	 * @throws Exception if there is no such field or it cannot be read
	 */
	public static Object getFieldValue(Object object, String fieldName) throws Exception {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			Field field;
			try {
				field = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				continue;
			}
			if (field.canAccess(Modifier.isStatic(field.getModifiers()) ? null : object)) {
				return field.get(object);
			}
			field.setAccessible(true);
			try {
				return field.get(object);
			} finally {
				field.setAccessible(false);
			}
		}
		throw new NoSuchFieldException(fieldName);
	}

	/**
	 * The saved state of an inspect window
	 */
	public static class InspectWindowState implements Serializable {

		private static final long serialVersionUID = 6209914307151367101L;

		/** The name of the model of the inspected object */
		final String modelName;
		final String fieldName;
		final double x;
		final double y;
		final int windowX;
		final int windowY;

		InspectWindowState(String modelName, String fieldName, double x, double y, int windowX, int windowY) {
			this.modelName = modelName;
			this.fieldName = fieldName;
			this.x = x;
			this.y = y;
			this.windowX = windowX;
			this.windowY = windowY;
		}
	}
}
