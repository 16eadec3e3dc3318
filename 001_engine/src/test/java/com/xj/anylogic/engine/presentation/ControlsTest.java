/*
 * Tests the value rules of the text field, slider and button controls. owner overrides the three
 * executeShapeControlAction forms to record each action in actions, so a test checks both the
 * value a control shows and what reached the presentable. Controls built with false in place of
 * true send no action.
 */
package com.xj.anylogic.engine.presentation;

import static org.junit.Assert.*;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Experiment;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Test;

/** Value rules of the controls; their actions reach the presentable. */
public class ControlsTest {

	static final Font FONT = new Font("Dialog", Font.PLAIN, 11);

	/**
	 * Filled in call order; a button adds "button", a slider its double value, and a text field
	 * its text.
	 */
	final List<Object> actions = new ArrayList<Object>();

	final Experiment<ActiveObject> owner = new Experiment<ActiveObject>() {
		@Override
		public void executeShapeControlAction(int id, int index) {
			actions.add("button");
		}

		@Override
		public void executeShapeControlAction(int id, int index, double value) {
			actions.add(value);
		}

		@Override
		public void executeShapeControlAction(int id, int index, String value) {
			actions.add(value);
		}
	};

	/**
	 * By the tests below, this field rounds to whole numbers and clamps to 0 to 10.
	 */
	ShapeTextField intField() {
		return new ShapeTextField(owner, true, 0, 0, 50, 20, UtilitiesColor.CONTROL_DEFAULT, UtilitiesColor.BLACK, FONT, 1, 0, 10);
	}

	/**
	 * Sets the text directly, then sends an Enter key press to the field's listener, the step that
	 * commits the text.
	 */
	static void type(ShapeTextField field, String text) {
		JTextField c = (JTextField) field.getJComponent();
		c.setText(text);
		field.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
	}

	@Test
	public void intTextFieldClampsOnEnterAndRollsBackBadText() {
		ShapeTextField field = intField();
		// 15 is clamped to the upper bound, and the action gets the clamped "10".
		type(field, "15");
		assertEquals("10", field.getText());
		assertEquals(List.of("10"), actions);
		// Text that is not a number is rolled back to the last good value, and no action is sent.
		type(field, "abc");
		assertEquals("10", field.getText());
		// 3.6 is rounded to 4, which is in range and sent.
		type(field, "3.6");
		assertEquals("4", field.getText());
		assertEquals(List.of("10", "4"), actions);
	}

	@Test
	public void newDoubleFieldRollsBadTextBackToItsZero() {
		// The same constructor with 0, -5, 5 as its last three arguments gives a field that
		// accepts doubles from -5 to 5.
		ShapeTextField field = new ShapeTextField(owner, true, 0, 0, 50, 20, UtilitiesColor.CONTROL_DEFAULT, UtilitiesColor.BLACK, FONT, 0, -5, 5);
		type(field, "abc");
		// Nothing valid was ever entered, so the rollback goes to 0.
		assertEquals("0", field.getText());
		assertEquals(0, field.getDoubleValue(), 0);
	}

	@Test
	public void setRangeFiresTheActionOnlyWhenAsked() {
		ShapeTextField field = intField();
		// setText and the two-argument setRange clamp 8 to 6 without an action; only setRange with
		// true sends the clamped 5.
		field.setText("8");
		field.setRange(0, 6);
		assertEquals("6", field.getText());
		field.setRange(0, 5, true);
		assertEquals("5", field.getText());
		assertEquals(List.of("5"), actions);
	}

	@Test
	public void backgroundColourIsSetWhenTheOpacityFlips() {
		ShapeTextField field = intField();
		JTextField c = (JTextField) field.getJComponent();
		// A fully transparent colour makes the component non-opaque, and an opaque colour makes it
		// opaque again and sets it.
		field.setBackgroundColor(new Color(0, 0, 0, 0));
		assertFalse(c.isOpaque());
		field.setBackgroundColor(Color.PINK);
		assertTrue(c.isOpaque());
		assertEquals(Color.PINK, c.getBackground());
	}

	@Test
	public void sliderReportsValuesWithItsPrecision() {
		ShapeSlider slider = new ShapeSlider(owner, true, 0, 0, 100, 20, UtilitiesColor.CONTROL_DEFAULT, false, 0, 1, 0);
		((JSlider) slider.getJComponent()).setValue(33);
		// JSlider position 33 on the 0 to 1 range is reported as 0.33.
		assertEquals(List.of(0.33), actions);
		// 0.456 is shown as 0.46 and sent; setValue with false changes the value without an
		// action.
		slider.setValue(0.456);
		assertEquals(0.46, slider.getValue(), 0);
		slider.setValue(0.5, false);
		assertEquals(List.of(0.33, 0.46), actions);
		new ShapeSlider(owner, false, 0, 0, 100, 20, UtilitiesColor.CONTROL_DEFAULT, false, 0, 1, 0).setValue(0.7);
		assertEquals(2, actions.size());
		// After widening the range to 0 to 2000 the rounding is coarser: 123.4 becomes 120.
		slider.setRange(0, 2000);
		slider.setValue(123.4);
		assertEquals(120, slider.getValue(), 0);
	}

	@Test
	public void buttonRunsItsActionThroughThePresentable() {
		ShapeButton button = new ShapeButton(owner, true, 0, 0, 80, 20, UtilitiesColor.CONTROL_DEFAULT, UtilitiesColor.CONTROL_DEFAULT, FONT, "Go");
		((JButton) button.getJComponent()).doClick();
		ShapeButton off = new ShapeButton(owner, false, 0, 0, 80, 20, UtilitiesColor.CONTROL_DEFAULT, UtilitiesColor.CONTROL_DEFAULT, FONT, "Off");
		((JButton) off.getJComponent()).doClick();
		// Only the first button's click reaches the presentable.
		assertEquals(List.of("button"), actions);
	}
}
