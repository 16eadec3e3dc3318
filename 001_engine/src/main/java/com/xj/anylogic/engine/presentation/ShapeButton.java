/*
 * Shows a Swing JButton as a presentation control whose press runs the control's action on its
 * Presentable. Both constructors set colors, font and text, give the button a uniform margin and
 * register this object as listener; the package constructor reads those values from the
 * Presentable by id and index. A press goes to triggerAction, and action() calls
 * executeShapeControlAction with the same id and index, while update refreshes the text from the
 * Presentable.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ShapeButton extends ShapeControl implements ActionListener {
	private static final long serialVersionUID = 8471526751261391566L;

	private JButton button = new JButton();

	public ShapeButton(Presentable presentable, boolean clickable, int x, int y, int editorWidth, int editorHeight, Color fillColor, Color textColor, Font font, String text) {
		super(presentable, clickable, x, y, editorWidth, editorHeight);

		applyFillColor(button, fillColor);
		applyTextColor(button, textColor);
		applyMinMargin();
		button.setFont(font);
		button.setText(text);
		button.addActionListener(this);
	}

	@Override
	public void action() {	
		presentable.executeShapeControlAction(id, index);
	}
	
	@Override
	public JComponent getJComponent() {
		return button;
	}

	public void setText(Object text) {
		// Any object is turned into text by ErrorReporter.toText.
		button.setText(ErrorReporter.toText(text) );
	}
	
	public String getText() {
		return button.getText();
	}

	ShapeButton(Presentable presentable, int id, int index) {
		super(presentable, id, index);
		applyFillColor(button, presentable.getShapeFillColor(id, index));
		applyTextColor(button, presentable.getShapeLineColor(id, index));
		applyMinMargin();
		button.setFont(presentable.getShapeFont(id, index));
		button.setText(ErrorReporter.toText(presentable.getShapeText(id, index)) );
		button.addActionListener(this);
	}

	public void update() {
		String text = ErrorReporter.toText(presentable.getShapeText(id, index));
		String buttonText = button.getText();
		// setText is called only when the text differs, so unchanged text leaves the button as it
		// is.
		if( buttonText == null && text != null || !buttonText.equals(text) ) {
			button.setText(text);
		}
	}
	
	
	private void applyMinMargin() {
		Insets margin = button.getInsets();
		// For insets top 4 and left 16 the margin becomes 4 on every side; bottom and right are
		// not used.
		int side = Math.min(margin.top, margin.left);
		margin.set(side, side, side, side);
		button.setMargin(margin);
	}
	
	public void actionPerformed(ActionEvent e) {
		triggerAction();
	}
}
