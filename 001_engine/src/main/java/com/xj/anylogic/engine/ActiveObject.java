package com.xj.anylogic.engine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import com.xj.anylogic.engine.internal.presentation.PresentationFonts;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeEmbeddedObjectPresentation;

/**
 * A model object: it lives in an engine, has an owner (none for the root), embedded objects and
 * events, and draws itself and its embedded objects on the model view.
 */
public class ActiveObject extends Presentable {

	private final Engine engine;
	private final ActiveObject owner;

	/** The icon size this object was last drawn with in its owner's view. */
	private int iconWidth, iconHeight;
	/** Where the plain variables were last drawn, by their anchor point. */
	private transient Map<Point, Rectangle> drawnVariables;

	public ActiveObject(Engine engine, ActiveObject owner, ActiveObjectCollection<?> collection) {
		this.engine = engine;
		this.owner = owner;
	}

	@Override
	public Engine getEngine() {
		return engine;
	}

	public ActiveObject getOwner() {
		return owner;
	}

	/** The shape in the owner's view that shows this object; this engine makes none. */
	public ShapeEmbeddedObjectPresentation getOwnerShape() {
		return null;
	}

	/** Creates the object's embedded objects and data. */
	public void create() {
		assignInitialConditions_xjal();
		onCreate();
	}

	/** Starts the object's processes. */
	public void start() {
		onStartup();
	}

	public void onCreate() {
	}

	public void onStartup() {
	}

	public void assignInitialConditions_xjal() {
	}

	public void onDestroy() {
	}

	public double time() {
		return engine.time();
	}

	@Override
	public String getName() {
		String name = owner == null ? null : owner.getNameOf(this);
		return name != null ? name : getClass().getSimpleName();
	}

	public String getNameOf(ActiveObject ao) {
		return null;
	}

	@Override
	public void drawModel(Panel panel, Graphics2D g, boolean publicOnly) {
		drawModelElements(panel, g, publicOnly);
	}

	/** Draws the object's plain variables, embedded objects and connectors. */
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly) {
	}

	/** Draws a variable as a small mark at (x, y) with "name = value" beside it. */
	public void drawPlainVariable(Panel panel, Graphics2D g, int x, int y, int textDx, int textDy, String name, double value, boolean publicOnly) {
		String text = name + " = " + Utilities.format(value);
		g.setFont(PresentationFonts.defaultFont());
		g.setColor(Color.GRAY);
		g.fillOval(x - 4, y - 4, 8, 8);
		g.setColor(Color.BLACK);
		int ascent = g.getFontMetrics().getAscent();
		g.drawString(text, x + textDx, y + textDy + ascent / 2);
		if (drawnVariables == null) {
			drawnVariables = new HashMap<>();
		}
		int width = textDx + g.getFontMetrics().stringWidth(text);
		drawnVariables.put(new Point(x, y), new Rectangle(x - 4, y - Math.max(4, ascent / 2), width + 4, Math.max(8, ascent)));
	}

	/** Whether (x, y) lies on the variable drawn at (elementX, elementY). */
	public boolean modelElementContains(double x, double y, int elementX, int elementY) {
		Rectangle r = drawnVariables == null ? null : drawnVariables.get(new Point(elementX, elementY));
		return r != null ? r.contains(x, y) : Math.abs(x - elementX) <= 4 && Math.abs(y - elementY) <= 4;
	}

	/** Draws an embedded object as a w x h box at (x, y) with its name, and remembers the size on it. */
	public void drawEmbeddedObjectModel(Panel panel, Graphics2D g, int x, int y, int w, int h, String name, ActiveObject object) {
		g.setColor(new Color(230, 238, 250));
		g.fillRect(x, y, w, h);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(x, y, w, h);
		g.setFont(PresentationFonts.defaultFont());
		g.setColor(Color.BLACK);
		g.drawString(name, x, y + h + g.getFontMetrics().getAscent() + 2);
		object.iconWidth = w;
		object.iconHeight = h;
	}

	/** Whether (x, y), relative to the icon's corner, lies inside the icon last drawn. */
	public boolean onClickIconAt(double x, double y, boolean publicOnly) {
		return x >= 0 && y >= 0 && x <= iconWidth && y <= iconHeight;
	}

	/** Draws a connector along the points, with a dot at each end. */
	public void drawConnector(Panel panel, Graphics2D g, int[] xs, int[] ys, boolean publicOnly) {
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(1));
		g.drawPolyline(xs, ys, xs.length);
		g.fillOval(xs[0] - 2, ys[0] - 2, 5, 5);
		g.fillOval(xs[xs.length - 1] - 2, ys[ys.length - 1] - 2, 5, 5);
	}

	/** A uniform random number in [0, max). */
	public double uniform(double max) {
		return engine.getDefaultRandomGenerator().nextDouble() * max;
	}

	/** A uniform random integer in 0..max. */
	public int uniform_discr(int max) {
		return engine.getDefaultRandomGenerator().nextInt(max + 1);
	}

	public boolean randomTrue(double p) {
		return engine.getDefaultRandomGenerator().nextDouble() < p;
	}

	/** An exponential random number with the given rate. */
	public double exponential(double rate) {
		return -Math.log(1 - engine.getDefaultRandomGenerator().nextDouble()) / rate;
	}

	public void error(String message) {
		throw new RuntimeException(getName() + ": " + message);
	}

	/** Called before an environment changes this object's connections. */
	public void beforeNetworkChange() {
	}
}
