package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.common.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A text field control.
 * @see ShapeControl
 */
public class ShapeTextField extends ShapeControl implements FocusListener, KeyListener {

	private static final long serialVersionUID = 8846118861755981113L;

	// Properties
	
	/**
	 * The value of the text field passed to the action; captured by {@link #captureValue()}.
	 */
	public String value;
	
	
	// The text field itself
	
	/**
	 * The text field component this object wraps. Do not modify.
	 */
	private JTextField textField = new JTextField();
	
	
	// Value type (0 for double, 1 for integer, 2 for string)
	
	/** The value type the control is initialized with */
	private final int valueType;

	
	// Double or integer properties
	
	private String lastText;
	private double minimum;
	private double maximum;
	
	
	/** Default background color on a given system */
	private static Color defaultBackground = null;
	/** Default foreground color on a given system */
	private static Color defaultForeground = null;
	
	
	/**
	 * Creates a new Text Field with string value type.
	 * The <tt>action</tt> will be invoked whenever the user edits the text field and then loses focus. 
	 * @param p the presentable
	 * @param actionsEnabled whether the associated action is executed when the text field loses focus
	 * @param x x-coordinate on screen
	 * @param y y-coordinate on screen
	 * @param w width on screen
	 * @param h height on screen
	 * @param fillColor background color
	 * @param lineColor text color
	 * @param font the font to use
	 */
	@Deprecated
	public ShapeTextField(Presentable p, boolean actionsEnabled, int x, int y, int w, int h, Color fillColor, Color lineColor, Font font) {
		this(p, actionsEnabled, x, y, w, h, fillColor, lineColor, font, 2, Double.NaN, Double.NaN);
	}
	
	/**
	 * Creates a new Text Field.
	 * The <tt>action</tt> will be invoked whenever the user edits the text field and then loses focus.
	 * <p>
	 * If 'double' or 'int' type is provided, there will be additional limitations for the text field text.
	 * Upon losing focus text field edit check is performed.
	 * If the current text field content represents allowed value (by type and range) the current <t>value</t> is updated with it.
	 * In other case the field content is rolled back to the latest valid <t>value</t>
	 * <p>
	 * The allowed min and max values cannot be less than {@link Integer#MIN_VALUE} or greater than {@link Integer#MAX_VALUE}
	 *  for 'int' type.
	 * The min value must be lower than max value. Or else {@link RuntimeException} is thrown indicating a problem
	 * @param p the presentable
	 * @param actionsEnabled whether the associated action is executed when the text field loses focus
	 * @param x x-coordinate on screen
	 * @param y y-coordinate on screen
	 * @param w width on screen
	 * @param h height on screen
	 * @param fillColor background color
	 * @param lineColor text color
	 * @param font the font to use
	 * @param type value type for the component: 0 for double, 1 for integer, 2 for string
	 * @param min the minimum for 'double' or 'int' value type. ignored otherwise
	 * @param max the maximum for 'double' or 'int' value type. ignored otherwise
	 * @see ShapeControl
	 */
	public ShapeTextField(Presentable p, boolean actionsEnabled, int x, int y, int w, int h, Color fillColor, Color lineColor, Font font, int type, double min, double max) {
		super(p, actionsEnabled, x, y, w, h);
		initDefaultColors(true);
		
		lastText = "";
		minimum = Double.NEGATIVE_INFINITY;
		maximum = Double.POSITIVE_INFINITY;
		
		valueType = checkType(type);
		
		applyFillColor(textField, fillColor);
		applyLineColor(textField, lineColor);
		textField.setFont(font);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
	
		//default value is text field text
		if (type == 0 || type == 1) {
			textField.setText("0");
			lastText = "0";
			setRange(min,max); //force 0 to be inside of range
		}
		
		textField.addFocusListener(this);
		textField.addKeyListener(this);
	}
	
	private static int checkType(int type) {
		if (type != 2 && type != 0 && type != 1) {
			throw new IllegalArgumentException(String.format(Messages.INVALID_VALUE_TYPE, type, "TYPE_STRING, TYPE_DOUBLE, TYPE_INT"));
		}
		return type;
	}	
	
	/**
	 * Action to be invoked when the text field loses focus.
	 */
	@Override
	public void action() {
		this.presentable.executeShapeControlAction(this.id, this.index, this.value);
	}
	
	@Override
	public JComponent getJComponent() {
		return this.textField;
	}

	/**
	 * Sets background color of the text field.
	 * @param color background color
	 */
	public void setBackgroundColor(Color color) {
		if (color == UtilitiesColor.CONTROL_DEFAULT) {
			assert defaultBackground != null : "An internal error occurred when trying to obtain default background color";
			color = defaultBackground;
		}
		
		if (color != null) {
			
			if (textField.isOpaque() != (color.getAlpha() > 0)) {
				textField.setOpaque(color.getAlpha() > 0);
			}
			textField.setBackground(color);
			
		} else {
			assert false : "Background color of control cannot be null";
		}
	}
	
	/**
	 * Sets text color of the text field.
	 * @param color text color
	 */
	public void setTextColor(Color color) {
		if (color == UtilitiesColor.CONTROL_DEFAULT) {
			assert defaultForeground != null : "An internal error occurred when trying to obtain default text color";
			color = defaultForeground;
		}
		
		textField.setForeground(color);
	}

	
	// Setting and getting value
	
	/**
	 * Resets value to default one.
	 */
	@Override
	public void setValueToDefault() {
		String defaultValue = presentable.getShapeControlDefaultValueString(id, index);
		setText(defaultValue);
	}
	
	/**
	 * Sets a new value of the Text Field and invokes the associated action.
	 * If actions are disabled for this component then no action is invoked.
	 * The value is used as the text for the TextField.
	 * A value that cannot be parsed for 'double' or 'int' type controls is ignored.
	 * @param value the new value
	 */
	public void setText(String value) {
		setText(value, false);
	}	
	
	/**
	 * Sets a new value of the Text Field and optionally invokes the associated action.
	 * The value is used as the text for the TextField.
	 * A value that cannot be parsed for 'double' or 'int' type controls is ignored.
	 * @param value the new value
	 * @param fireAction whether to invoke the associated action
	 */
	public void setText(String value, boolean fireAction) {
		try {
			value = normalizeText(value);
			applyText(value, fireAction);
		} catch (NumberFormatException e) {
			// Reject
		}
	}
	
	/**
	 * Sets a new value of the Text Field and invokes the associated action.
	 * If actions are disabled for this component then no action is invoked.
	 * The value is used as the text for the TextField.
	 * @param value new value
	 */
	public void setText(double value) { 
		setText(value, false);
	}
	
	/**
	 * Sets a new value of the Text Field and optionally invokes the associated action.
	 * The value is used as the text for the TextField.
	 * @param value new value
	 * @param fireAction whether to invoke the associated action
	 */
	public void setText(double value, boolean fireAction) {
		if (valueType == 1) {
			value = Math.round(value);
		}
		
		value = Utilities.limit(this.minimum, value, this.maximum);
		
		String text = formatNumber(value);
		applyText(text, fireAction);
	}
	
	private String formatNumber(double value) {
		if (this.valueType == 1) {
			return String.valueOf((int) value);
		}

		return String.valueOf(value);
	}

	private void applyText(String text, boolean fireAction) {
		enabled = !fireAction;
		internalEventsRegeister = true;
		textField.setText(text);		
		lastText = text;
		commitText();
		internalEventsRegeister = false;
		enabled = false;
	}

	private double clampValue(double value) {
		if (valueType == 1) {
			value = Math.round(value);
		}
		
		value = Utilities.limit(this.minimum, value, this.maximum);
		return value;
	}
	
	private String normalizeText(String value) {
		if (value == null) {
			switch(valueType) {
			case 0:
			case 1:
				throw new NumberFormatException("null");
			default:
				return "";
			}
		}
		
		switch(valueType) {
		
		case 0:
			{
				String t = value.trim();
				double d;
			
				try {
					d = Double.parseDouble(t);
				} catch(NumberFormatException e) {
					try {
						t = t.replace(',', '.');
						d = Double.parseDouble(t);
					} catch(NumberFormatException e1) {
						// still failed, so we generate error based on the initial exception
						throw e;
					}
				}				
				
				if (d < minimum) {
					t = formatNumber(minimum);
				} else if (d > maximum) {
					t = formatNumber(maximum);
				}
				
				return t;
			}
			
		case 1:
			{
				String t = value.trim();
				double d;
			
				try {
					d = Integer.parseInt(t);
				} catch(NumberFormatException e) {
					try {
						d = Math.round(Double.parseDouble(t));
					} catch(NumberFormatException e1) {
						try {
							d = Math.round(Double.parseDouble(t.replace(',', '.')));
						} catch(NumberFormatException e2) {
							// still failed, so we generate error based on the initial exception
							throw e;							
						}
					}						
					
					t = formatNumber(d);
				}				
				
				if (d < minimum) {
					t = formatNumber(minimum);
				} else if (d > maximum) {
					t = formatNumber(maximum);
				}
				
				return t;
			}
			
		case 2:
		default:
			return value;
		}
	}

	/**
	 * Returns text of the Text Field
	 * @return text
	 */
	public String getText() {
		return textField.getText();
	}
	
	/**
	 * Returns text in the Text Field parsed as an integer.
	 * @return an integer parsed from the text
	 */
	public int getIntValue() {
		try {
			return Integer.parseInt(getText());
		} catch (Exception e) {
			throw new RuntimeException(String.format(Messages.VALUE_PARSE_ERROR, getName(), e.toString()), e);
		}
	}
	
	/**
	 * Returns text in the Text Field parsed as a double value.
	 * @return a double value parsed from the text
	 */	
	public double getDoubleValue() {
		try {
			return Double.parseDouble(getText());
		} catch (Exception e) {
			throw new RuntimeException(String.format(Messages.VALUE_PARSE_ERROR, getName(), e.toString()), e);
		}
	}
	
	
	
	// Range
	
	/**
	 * Sets the range of the text field.
	 * Current value is coerced to the new range.
	 * No action is invoked.
	 * If the new value range is the same as the old value range, this method does nothing.
	 * @param min the new minimum
	 * @param max the new maximum
	 * @throws UnsupportedOperationException if text field control's value type is neither 'double' nor 'int'
	 */
	public void setRange(double min, double max) {
		setRange(min, max, false);
	}		
	
	/**
	 * Sets the range of the text field and optionally invokes the action.
	 * Current value is coerced to the new range.
	 * Invokes an associated action if the old value is outside of the new range. 
	 * If the new value range is the same as the old value range, this method does nothing.
	 * @param min the new minimum
	 * @param max the new maximum
	 * @param fireAction whether to invoke the associated action
	 * @throws UnsupportedOperationException if text field control's value type is neither 'double' nor 'int'
	 */
	public void setRange(double min, double max, boolean fireAction) {
		checkValueType();
		
		if (valueType == 1) {
			min = Math.max(Integer.MIN_VALUE, Math.ceil(min));
			max = Math.min(Integer.MAX_VALUE, Math.floor(max));
		}
		
		if (min == 0 && max == 0) {
			max = 100;
		}
		if (min >= max) {
			throw new RuntimeException(String.format(Messages.TEXT_FIELD_INVALID_RANGE, min, max));
		}
		
		if (min == minimum && max == maximum) {
			// do nothing
			return;
		} else {
			minimum = min;
			maximum = max;
		}
		
		enabled = !fireAction;
		internalEventsRegeister = true;
		
		double value = getDoubleValue();
		if (value < min) {
			setText(min, fireAction);
		} else if (value > max) {
			setText(max, fireAction);
		}

		internalEventsRegeister = false;
		enabled = false;
	}
	
	private void checkValueType() {
		if (valueType != 0 && valueType != 1) {
			throw new UnsupportedOperationException(String.format(Messages.RANGE_NOT_SUPPORTED, getName()));
		}
	}

	/**
	 * Returns the minimum of the range (only relevant for 'double' and 'int' value types).
	 * @throws UnsupportedOperationException if text field control's value type is neither 'double' nor 'int'
	 * @return minimum
	 */
	public double getMin() {
		checkValueType();
		return minimum;
	}

	/**
	 * Returns the maximum of the range (only relevant for 'double' and 'int' value types).
	 * @throws UnsupportedOperationException if text field control's value type is neither 'double' nor 'int'
	 * @return maximum
	 */
	public double getMax() {
		checkValueType();
		return maximum;
	}
	
	
	// Implementation
	
	ShapeTextField(Presentable presentable, int id, int index) {
		super(presentable, id, index);
		initDefaultColors(true);
		
		lastText = "";
		minimum = Double.NEGATIVE_INFINITY;
		maximum = Double.POSITIVE_INFINITY;
		
		valueType = checkType(presentable.getShapeControlValueType(id, index));
		
		applyFillColor(textField, presentable.getShapeFillColor(id, index));
		applyLineColor(textField, presentable.getShapeLineColor(id, index));
		textField.setFont(presentable.getShapeFont(id, index));
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
	
		//default value is text field text
		if (valueType == 0 || valueType == 1) {
			textField.setText("0");
			lastText = "0";
			setRange(presentable.getShapeControlMinimum(id, index), presentable.getShapeControlMaximum(id, index)); //force 0 to be inside of range
		}
		setValueToDefault();
		
		textField.addFocusListener(this);
		textField.addKeyListener(this);
	}
	
	@Override
	final void captureValue() {
		value = getText();
		super.captureValue();
	}
	
	@Override
	public void update() {
		if (valueType == 0 || valueType == 1) {
			setRange(presentable.getShapeControlMinimum(id, index), presentable.getShapeControlMaximum(id, index), false);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		initDefaultColors(false);
	}
	
	@Override
	final void commitText() {
		if (enabled) {
			return;
		}
		String current = getText();
		try {
			String newValue = normalizeText(current);				
			if (!newValue.equals(current)) {
				applyText(newValue, false);
			} else {
				lastText = current;
			}
			super.commitText();
		} catch(NumberFormatException e) {
			// roll back to the latest valid text
			setText(lastText, false);
		}
	}

	/**
	 * @see FocusListener#focusGained(FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e) {
	}

	/**
	 * @see FocusListener#focusLost(FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {
		commitText();
	}

	/**
	 * @see KeyListener#keyPressed(KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			commitText();
		}
	}

	/**
	 * @see KeyListener#keyReleased(KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		//nothing
	}

	/**
	 * @see KeyListener#keyTyped(KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		//nothing
	}

	/**
	 * Caches default system text field colors.
	 * @param textFieldAlreadyExist whether the instance field {@link #textField} is already
	 * initialized and may be used to init default values. ({@link #readObject} vs constructor case)
	 */
	private void initDefaultColors(boolean textFieldAlreadyExist) {
		if (defaultBackground == null && defaultForeground == null) {
			JTextField dummy = textFieldAlreadyExist ? textField : new JTextField();
			
 			defaultBackground = dummy.getBackground();
			defaultForeground = dummy.getForeground();
		}
	}
	
}
