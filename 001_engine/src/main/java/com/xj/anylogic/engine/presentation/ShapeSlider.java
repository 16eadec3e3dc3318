package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.support.EncodedString;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A slider control.
 * @see ShapeControl
 */
public class ShapeSlider extends ShapeControl implements ChangeListener {

	private static final long serialVersionUID = 9158151635131743046L;

	// Properties
	
	/**
	 * The slider value passed to the action; captured by {@link #captureValue()}.
	 */
	public double value;

	
	// The slider itself
	
	/**
	 * The Swing slider component this object wraps. Do not modify.
	 */
	private final JSlider slider = new JSlider();
	
	
	// Value type (0 for double, 1 for integer)
	
	/** The value type the control is initialized with */
	private final int valueType;

	
	// Range and precision for value type 0 (double)
	
	private int scale; // Related to the range of the slider (maximum) and its range (maximum - minimum)
	private int precision; // Value precision (number of decimal digits) in range given
	

	// Range bounds for both value types
	
	private double minimum;
	private double maximum;
	

	/**
	 * Creates a new Slider with double value type.
	 * @param p the presentable
	 * @param actionsEnabled whether the associated action is executed when the value is changed
	 * @param x x-coordinate on screen
	 * @param y y-coordinate on screen
	 * @param w width on screen
	 * @param h height on screen
	 * @param fillColor background color
	 * @param vertical should the slider be vertically oriented
	 * @param min the minimum value
	 * @param max the maximum value
	 */
	@Deprecated
	public ShapeSlider(Presentable p, boolean actionsEnabled, int x, int y, int w, int h, Color fillColor, boolean vertical, double min, double max) {
		this(p, actionsEnabled, x, y, w, h, fillColor, vertical, min, max, 0);
	}

	/**
	 * Creates a new Slider.
	 *	The new component will have double value type if <tt>type</tt> equals <tt>0</tt> and integer if <tt>type</tt> equals <tt>1</tt> 
	 * @param p the presentable
	 * @param actionsEnabled whether the associated action is executed when the value is changed
	 * @param x x-coordinate on screen
	 * @param y y-coordinate on screen
	 * @param w width on screen
	 * @param h height on screen
	 * @param fillColor background color
	 * @param vertical should the slider be vertically oriented
	 * @param min the minimum value
	 * @param max the maximum value
	 * @param type value type for the component: 0 for double, 1 for integer
	 * @see ShapeControl
	 */
	public ShapeSlider(Presentable p, boolean actionsEnabled, int x, int y, int w, int h, Color fillColor, boolean vertical, double min, double max, int type) {
		super(p, actionsEnabled, x, y, w, h);
		// Use the basic slider UI on this platform
		if (ErrorReporter.getPlatformCode() == 789) {
            slider.setUI(new BasicSliderUI(slider));
		}
 
		scale = 100;
		precision = 2;
		
		valueType = checkType(type);
		
		applyFillColor(slider, fillColor);
		
		if (type == 0) {
			slider.setMinimum(0);
		}
		
		slider.setOrientation(vertical ? JSlider.VERTICAL : JSlider.HORIZONTAL);
		
		setRange(min, max);
		fixSliderUi(slider);
		slider.addChangeListener(this);
	}

	private static int checkType(int type) {
		if (type != 0 && type != 1) {
			throw new IllegalArgumentException(String.format(Messages.INVALID_VALUE_TYPE, type, "TYPE_DOUBLE, TYPE_INT"));
		}
		return type;
	}

	/**
	 * Action to be invoked when the value is changed.
	 */
	@Override
	public void action() {
		presentable.executeShapeControlAction(id, index, value);
	}
	
	@Override
	public JComponent getJComponent() {
		return slider;
	}
	
	
	// Setting and getting value
	
	/**
	 * Resets value to default one.
	 */
	@Override
	public void setValueToDefault() {
		double value = presentable.getShapeControlDefaultValueDouble(id, index);
		setValue(Utilities.limit(minimum, value, maximum));
	}
	
	/**
	 * Sets a new value of the Slider and invokes the associated action.
	 * If actions are disabled for this component then no action is invoked.
	 * @param value the new value
	 */
	public void setValue(double value) {
		setValue(value, clickable);
	}
	
	/**
	 * Sets a new value of the Slider and optionally invokes the associated action.
	 * @param value the new value
	 * @param fireAction whether to invoke the associated action
	 */
	public void setValue(double value, boolean fireAction) {
		enabled = !fireAction;
		internalEventsRegeister = true;
		if (valueType == 0) {
			slider.setValue((int)Math.round((value - minimum) / (maximum - minimum) * scale));
		} else {
			slider.setValue((int)Math.round(value));
		}
		internalEventsRegeister = false;
		enabled = false;
	}	

	/**
	 * Returns the value of the Slider.
	 * @return the value of the slider
	 */	
	public double getValue() {
		double value;
		if (valueType == 0) {
			double v = minimum + (maximum - minimum) * slider.getValue() / scale;
			v = Math.round(v * Math.pow(10, precision));
			value = v / Math.pow(10, precision);
		} else { // integer value type
			value = slider.getValue();
		}
		return value;
	}
	
	/**
	 * Returns the value of the Slider as integer.
	 * @return the value of the slider as integer
	 */
	public int getIntValue() {
		return (int)getValue();
	}

	
	// Range
	
	/**
	 * Sets the range of the slider.
	 * No action is invoked.
	 * If the new value range is the same as the old value range, this method does nothing.
	 * @param min the new minimum
	 * @param max the new maximum
	 */
	public void setRange(double min, double max) {
		setRange(min, max, false);
	}	

	/**
	 * Sets the range of the slider and optionally invokes the action.
	 * If the new value range is the same as the old value range, this method does nothing.
	 * @param min the new minimum
	 * @param max the new maximum
	 * @param fireAction whether to invoke the associated action
	 */	
	public void setRange(double min, double max, boolean fireAction) {
		
		if (valueType == 1) {
			min = Math.ceil(min);
			max = Math.floor(max);
		}
		
		if (min == 0 && max == 0) {
			max = 100;
		}
		if (min >= max) {
			throw new RuntimeException(String.format(Messages.SLIDER_INVALID_RANGE, min, max));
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
		
		if (valueType == 0) {
			double range = max - min;
			int factor = 2 - (int) (Math.log(range) / Math.log(10));
			int decimals = Math.max(countDecimals(min), countDecimals(max));
			precision = Math.max(decimals, factor);
			while (true) {
				scale = (int) (range * Math.pow(10, precision));
				if (scale != Integer.MAX_VALUE) {
					break; // no overflow
				}
				precision--;
			}			
			slider.setMaximum(scale);
		} else {
			slider.setMinimum((int)min);
			slider.setMaximum((int)max);
		}
		
		internalEventsRegeister = false;
		enabled = false;
	}

	/**
	 * Returns the minimum of the range.
	 * @return minimum
	 */
	public double getMin() {
		return minimum;
	}

	/**
	 * Returns the maximum of the range.
	 * @return maximum
	 */
	public double getMax() {
		return maximum;
	}
	

	ShapeSlider(Presentable presentable, int id, int index) {
		super(presentable, id, index);
		// Use the basic slider UI on this platform
		if (ErrorReporter.getPlatformCode() == 789) {
			slider.setUI(new BasicSliderUI(slider));
		}
		
		scale = 100;
		precision = 2;
		
		valueType = checkType(presentable.getShapeControlValueType(id, index));
		
		applyFillColor(slider, presentable.getShapeFillColor(id, index));
		applyLineColor(slider, presentable.getShapeLineColor(id, index));
		
		if (valueType == 0) {
			slider.setMinimum(0);
		}
		
		slider.setOrientation(presentable.isShapeControlVertical(id, index) ? JSlider.VERTICAL : JSlider.HORIZONTAL);
		
		setRange(presentable.getShapeControlMinimum(id, index), presentable.getShapeControlMaximum(id, index));
		fixSliderUi(slider);
		setValueToDefault();
		slider.addChangeListener(this);
	}
	
	@Override
	final void captureValue() {
		value = getValue();
		super.captureValue();
	}
	
	@Override
	public void update() {
		setRange(presentable.getShapeControlMinimum(this.id, this.index), presentable.getShapeControlMaximum(this.id, this.index), false);
	}
	
	/**
	 * Returns the number of decimal digits of the value; for whole values the result is
	 * zero or negative (minus the number of trailing zeros), limited to -20..20.
	 */
    private static int countDecimals(double value) {
    	int exponent = 0;
    	if (value == (int) value) {
    		double scaled;
    		// step down while the value divided by 10 stays whole
    		while (--exponent >= -20 && (scaled = value * Math.pow(10, exponent)) == (int) scaled) {}
    		return exponent + 1;
    	}
    	double scaled;
    	do {
    		scaled = value * Math.pow(10, exponent);
    	} while (++exponent <= 20 && scaled != (int) scaled);
    	return exponent - 1;
    }
	
	/**
	 * @see ChangeListener#stateChanged(ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if(slider.getValueIsAdjusting()){
			return;
		}
		commitText();
	}
	
	
    /**
     * Applies a slider UI workaround on a particular platform and OS versions.
     */
	private static void fixSliderUi(JSlider slider) {
		if (ErrorReporter.getPlatformCode() == 123
				&&
			("6.0".equals(System.getProperty("os.version"))
				||
			 "6.1".equals(System.getProperty("os.version")))) {
			
			if (slider.getUI().getClass().getCanonicalName().equals(new EncodedString(new long[]{-9055999019312899558L,
					1285446194713757505L, -526015322612274476L, -125969094045753096L, -6391030924135076545L,
					3784364462905925486L, 6477378123631438716L}).toString())) {
                boolean enableFix = true;
				try {
                    Method m = slider.getUI().getClass().getDeclaredMethod(new EncodedString(new long[]{
                    		-897200733077760265L, -6875121097400939089L, 7524369130534895780L}).toString());
                    m.setAccessible(true);
                    try {
						Dimension dimension = (Dimension) m.invoke(slider.getUI());
						if(dimension.width > 6){
						    enableFix = false;
						}
					} finally {
                        m.setAccessible(false);
					}
				} catch (Throwable th) {
					ErrorReporter.report(th);
				}
				if(enableFix){
                    slider.putClientProperty(new EncodedString(new long[]{1806896107792807860L,
                    		5131867427830796680L, -7806768633366665826L, -1091076609887120651L,
                    		9195279531774725219L}).toString(), Boolean.TRUE);
				}
			}
		}
	}

}
