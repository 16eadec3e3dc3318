package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The window of an experiment: the tool bar at the top, the animation {@link Panel} in the centre
 * and the status bar at the bottom. In mode 0 it is a frame of its own, in mode 1 it fills the
 * given applet.
 * <p>
 * Commands (from the tool bar, the panel's pop-up menu and its keys): "Run", "Pause", "Stop",
 * "VT" (virtual time on / off), "Slower", "Faster", "ZoomIn", "ZoomOut", "ZoomReset",
 * "FullScreen", "LevelUp", "Home", "Save" and "Load" (a snapshot, the file asked for).
 */
public class Presentation {

	/** Cursors of the panel: normal and while panning */
	static final Cursor defaultCursor = Cursor.getDefaultCursor();
	static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

	/** One zoom step multiplies or divides the zoom by this */
	private static final double ZOOM_STEP = 1.25;
	static final double MIN_ZOOM = 0.25;
	static final double MAX_ZOOM = 10.0;
	/** One speed step multiplies or divides the real-time scale by this */
	private static final double SPEED_STEP = 2;
	private static final double MIN_SPEED = 1.0 / 1024;
	private static final double MAX_SPEED = 1024;

	// Icons (drawn, 16 x 16)
	final Icon runIcon = new PaintedIcon(polygon(4, 2, 13, 8, 4, 14), new Color(0x2e8b2e));
	final Icon pauseIcon = new PaintedIcon(union(new Rectangle2D.Double(4, 3, 3, 10), new Rectangle2D.Double(9, 3, 3, 10)), new Color(0x1f4e9c));
	final Icon stopIcon = new PaintedIcon(new Rectangle2D.Double(3, 3, 10, 10), new Color(0xb22222));
	final Icon virtualTimeIcon = new PaintedIcon(union(polygon(1, 3, 7, 8, 1, 13), polygon(7, 3, 13, 8, 7, 13), new Rectangle2D.Double(13, 3, 2, 10)),
			new Color(0x1f4e9c));
	final Icon slowerIcon = new PaintedIcon(union(polygon(14, 3, 8, 8, 14, 13), polygon(8, 3, 2, 8, 8, 13)), new Color(0x1f4e9c));
	final Icon fasterIcon = new PaintedIcon(union(polygon(2, 3, 8, 8, 2, 13), polygon(8, 3, 14, 8, 8, 13)), new Color(0x1f4e9c));
	final Icon levelUpIcon = new PaintedIcon(polygon(8, 2, 14, 8, 10, 8, 10, 14, 6, 14, 6, 8, 2, 8), new Color(0x1f4e9c));
	final Icon fullScreenIcon = new PaintedIcon(minus(new Rectangle2D.Double(2, 2, 12, 12), new Rectangle2D.Double(4, 4, 8, 8)), new Color(0x404040));
	final Icon homeIcon = new PaintedIcon(polygon(8, 2, 15, 8, 13, 8, 13, 14, 3, 14, 3, 8, 1, 8), new Color(0x8b5a2b));
	final Icon viewAreasIcon = new PaintedIcon(union(minus(new Rectangle2D.Double(1, 3, 14, 10), new Rectangle2D.Double(2, 4, 12, 8)),
			new Rectangle2D.Double(5, 6, 5, 4)), new Color(0x404040));
	final Icon zoomInIcon = new PaintedIcon(union(new Rectangle2D.Double(2, 7, 12, 2), new Rectangle2D.Double(7, 2, 2, 12)), new Color(0x404040));
	final Icon zoomOutIcon = new PaintedIcon(new Rectangle2D.Double(2, 7, 12, 2), new Color(0x404040));
	final Icon zoomResetIcon = new PaintedIcon(minus(new Ellipse2D.Double(2, 2, 12, 12), new Ellipse2D.Double(4, 4, 8, 8)), new Color(0x404040));
	final Icon saveIcon = new PaintedIcon(minus(new Rectangle2D.Double(2, 2, 12, 12), new Rectangle2D.Double(5, 3, 6, 4)), new Color(0x404040));
	final Icon loadIcon = new PaintedIcon(polygon(1, 4, 6, 4, 7, 6, 15, 6, 15, 14, 1, 14), new Color(0xc8a040));

	private final Experiment<?> experiment;
	private final int mode;
	private final JApplet applet;
	private final JFrame frame;
	private final ToolBar toolBar;
	private final Panel panel;
	private final StatusBar statusBar;

	/** Updates the bars and wakes the panel's rendering when the model runs (event dispatch thread) */
	private final Timer timer;

	private boolean zoomEnabled = true;
	private boolean fullScreen = false;
	private Rectangle normalBounds;
	private boolean closed = false;

	/** The experiment state seen by the last timer tick */
	private int lastState = -1;

	/** Set by the render thread: whether it waits for a repaint request after its last frame */
	private volatile boolean renderPaused = false;

	/** Frames rendered so far (for the status bar) */
	private volatile long frameCount = 0;

	/** Snapshot event listeners */
	final List<SnapshotEventListener> snapshotEventListeners = new CopyOnWriteArrayList<SnapshotEventListener>();

	/**
	 * Creates the presentation of an experiment and registers it with the experiment's engine. The
	 * experiment page is presented first; {@link #start()} shows it.
	 * @param experiment the experiment
	 * @param mode 0: a frame of its own, 1: inside the applet
	 * @param applet the applet (mode 1)
	 */
	public Presentation(Experiment<?> experiment, int mode, JApplet applet) {
		this.experiment = experiment;
		this.mode = mode;
		this.applet = applet;
		experiment.getEngine().setPresentation(this);

		toolBar = new ToolBar(this);
		panel = new Panel(this);
		statusBar = new StatusBar(this);
		panel.changePresentable(experiment);
		// Ctrl+plus as typed on keyboards without a plus key of its own, and the keypad keys
		InputMap keys = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK), "Zoom In");
		keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "Zoom In");
		keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK), "Zoom In");
		keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK), "Zoom Out");

		Container content;
		if (mode == 0) {
			frame = new JFrame(experiment.getName());
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					Presentation.this.experiment.close();
				}
			});
			frame.setSize(experiment.getWindowWidth(), experiment.getWindowHeight());
			frame.setLocationByPlatform(true);
			content = frame.getContentPane();
		} else {
			frame = null;
			content = applet.getContentPane();
		}
		content.setLayout(new BorderLayout());
		content.add(toolBar, BorderLayout.NORTH);
		content.add(panel, BorderLayout.CENTER);
		content.add(statusBar, BorderLayout.SOUTH);

		timer = new Timer(250, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tick();
			}
		});
	}

	/**
	 * Shows the presentation and starts its animation
	 */
	public void start() {
		if (!SwingUtilities.isEventDispatchThread()) {
			invokeAndWait(new Runnable() {
				@Override
				public void run() {
					start();
				}
			});
			return;
		}
		if (mode == 0) {
			// in mode 1 the panel activates the queues itself when it is shown
			Engine engine = experiment.getEngine();
			engine.modelExecutionCommandQueue.activate();
			engine.mutexModelActionQueue.activate();
			frame.setVisible(true);
		} else {
			applet.validate();
		}
		timer.start();
		toolBar.update(true);
		tick();
		panel.refresh();
	}

	/**
	 * Stops the animation and closes the window (mode 0) or empties the applet (mode 1)
	 */
	public void close() {
		if (!SwingUtilities.isEventDispatchThread()) {
			invokeAndWait(new Runnable() {
				@Override
				public void run() {
					close();
				}
			});
			return;
		}
		if (closed) {
			return;
		}
		closed = true;
		timer.stop();
		panel.suspendRendering();
		Engine engine = experiment.getEngine();
		engine.modelExecutionCommandQueue.setActive(false);
		engine.mutexModelActionQueue.setActive(false);
		if (mode == 0) {
			frame.dispose();
		} else {
			Container content = applet.getContentPane();
			content.remove(toolBar);
			content.remove(panel);
			content.remove(statusBar);
			applet.validate();
		}
	}

	public Panel getPanel() {
		return panel;
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * @return 0 for a frame of its own, 1 inside an applet
	 */
	public int getMode() {
		return mode;
	}

	public Experiment<?> getExperiment() {
		return experiment;
	}

	/**
	 * @return the frame (mode 0) or the applet (mode 1)
	 */
	public Container getContainer() {
		return mode == 0 ? frame : applet;
	}

	/**
	 * @return the frame, or <code>null</code> in mode 1
	 */
	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Presents another object (the experiment page or an active object). Called from another thread,
	 * the change happens later on the event dispatch thread.
	 * @param presentable the object to present
	 */
	public void setPresentable(final Presentable presentable) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setPresentable(presentable);
				}
			});
			return;
		}
		panel.changePresentable(presentable);
		panel.refresh();
		toolBar.update(true);
		statusBar.update();
	}

	/**
	 * @return the presented object
	 */
	public Presentable getPresentable() {
		return panel.getPresentable();
	}

	/**
	 * Zooms in or out by a number of steps, keeping the centre of the panel in place
	 * @param steps the number of steps
	 * @param in <code>true</code> to zoom in
	 */
	public void zoomSteps(int steps, boolean in) {
		if (!zoomEnabled || steps <= 0) {
			return;
		}
		// zooms are powers of the step, so going in and out again comes back to the same value
		double k = Math.log(panel.getZoom()) / Math.log(ZOOM_STEP);
		k = in ? Math.floor(k + 1e-9) + steps : Math.ceil(k - 1e-9) - steps;
		double zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.pow(ZOOM_STEP, k)));
		if (zoom != panel.getZoom()) {
			panel.zoomAt(zoom, true);
			toolBar.update(true);
		}
	}

	/**
	 * Resets the zoom and the offsets of the panel
	 */
	public void resetView() {
		panel.goHome();
		toolBar.update(true);
	}

	public void setZoomEnabled(boolean value) {
		zoomEnabled = value;
		toolBar.update(true);
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	/**
	 * Shows the frame over the whole screen or in its normal bounds again (mode 0, resizable frame)
	 */
	public void setFullScreen(boolean value) {
		if (frame == null || value == fullScreen || (value && !frame.isResizable())) {
			return;
		}
		fullScreen = value;
		frame.dispose();
		frame.setUndecorated(value);
		if (value) {
			normalBounds = frame.getBounds();
			frame.setBounds(frame.getGraphicsConfiguration().getBounds());
		} else {
			frame.setBounds(normalBounds);
		}
		if (!closed) {
			frame.setVisible(true);
		}
		toolBar.update(true);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Handles a click on the panel (model coordinates): the presented object's shapes take it first,
	 * then its model elements.
	 */
	public void onMouseClicked(double x, double y, int clicks) {
		Presentable presentable = panel.getPresentable();
		try {
			synchronized (experiment.getEngine().mutexModelRead) {
				Object shape = presentable.getPersistentShape(0);
				if (shape instanceof Shape && ((Shape) shape).onClickAt(x, y, false)) {
					return;
				}
				presentable.onClickModelAt(panel, x, y, clicks, false);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t);
		}
	}

	/**
	 * Called by the render thread after each frame
	 * @param paused whether the thread now waits for a repaint request
	 */
	public void frameRendered(boolean paused) {
		renderPaused = paused;
		frameCount++;
	}

	/**
	 * @return the number of frames rendered so far
	 */
	long getFrameCount() {
		return frameCount;
	}

	public void addSnapshotEventListener(SnapshotEventListener listener) {
		listener.attach(this);
		snapshotEventListeners.add(listener);
	}

	public void removeSnapshotEventListener(SnapshotEventListener listener) {
		snapshotEventListeners.remove(listener);
	}

	/**
	 * Saves a snapshot of the model to a file: the engine with its root, events and model time, the
	 * presented object and the panel's inspect windows. Listeners hear of the save or the error.
	 * @param file the file
	 */
	public void saveSnapshot(final File file) {
		if (!SwingUtilities.isEventDispatchThread()) {
			invokeAndWait(new Runnable() {
				@Override
				public void run() {
					saveSnapshot(file);
				}
			});
			return;
		}
		Engine engine = experiment.getEngine();
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			synchronized (engine.mutexModelRead) {
				engine.writeSnapshot(out);
				Presentable shown = panel.getPresentable();
				out.writeObject(shown instanceof ActiveObject ? shown : null);
				panel.write(out);
			}
		} catch (Throwable t) {
			snapshotError(file, t);
			return;
		}
		for (SnapshotEventListener listener : snapshotEventListeners) {
			listener.notifySaved(file.getPath());
		}
	}

	/**
	 * Loads a snapshot saved by {@link #saveSnapshot(File)} in place of the current run, which is
	 * left paused at the saved time, and presents it as it was saved.
	 * @param file the file
	 */
	public void loadSnapshot(final File file) {
		if (!SwingUtilities.isEventDispatchThread()) {
			invokeAndWait(new Runnable() {
				@Override
				public void run() {
					loadSnapshot(file);
				}
			});
			return;
		}
		Engine engine = experiment.getEngine();
		try (ObjectInputStream in = engine.snapshotInput(new BufferedInputStream(new FileInputStream(file)))) {
			// Everything is read before any of it is applied, so a cut file leaves the run as it was.
			Runnable apply = engine.readSnapshot(in);
			Presentable shown = (Presentable) in.readObject();
			List<?> states = (List<?>) in.readObject();
			List<?> activeStates = (List<?>) in.readObject();
			apply.run();
			setPresentable(shown != null ? shown : experiment);
			panel.restore(states, activeStates);
		} catch (Throwable t) {
			snapshotError(file, t);
			return;
		}
		toolBar.update(true);
		for (SnapshotEventListener listener : snapshotEventListeners) {
			listener.notifyLoaded(file.getPath());
		}
	}

	private void snapshotError(File file, Throwable t) {
		ErrorReporter.report(t);
		for (SnapshotEventListener listener : snapshotEventListeners) {
			listener.notifyError(file.getPath(), t);
		}
	}

	/**
	 * Runs a command of the tool bar or the pop-up menu
	 * @param command the command name
	 */
	void command(String command) {
		Engine engine = experiment.getEngine();
		try {
			if ("Run".equals(command)) {
				if (experiment.isCommandEnabled(4)) {
					ActiveObject root = engine.getRoot();
					experiment.run();
					// a new run shows its model
					if (engine.getRoot() != null && engine.getRoot() != root) {
						setPresentable(engine.getRoot());
					}
				}
			} else if ("Pause".equals(command)) {
				if (experiment.isCommandEnabled(6)) {
					experiment.pause();
				}
			} else if ("Stop".equals(command)) {
				if (experiment.isCommandEnabled(7)) {
					experiment.stop();
				}
			} else if ("VT".equals(command)) {
				engine.setRealTimeMode(!engine.getRealTimeMode());
			} else if ("Slower".equals(command)) {
				engine.setRealTimeScale(Math.max(MIN_SPEED, engine.getRealTimeScale() / SPEED_STEP));
			} else if ("Faster".equals(command)) {
				engine.setRealTimeScale(Math.min(MAX_SPEED, engine.getRealTimeScale() * SPEED_STEP));
			} else if ("ZoomIn".equals(command)) {
				zoomSteps(1, true);
			} else if ("ZoomOut".equals(command)) {
				zoomSteps(1, false);
			} else if ("ZoomReset".equals(command)) {
				if (zoomEnabled && panel.getZoom() != 1) {
					panel.zoomAt(1, true);
				}
			} else if ("FullScreen".equals(command)) {
				setFullScreen(!fullScreen);
			} else if ("LevelUp".equals(command)) {
				levelUp();
			} else if ("Home".equals(command)) {
				resetView();
			} else if ("Save".equals(command) || "Load".equals(command)) {
				toolBar.snapshot("Save".equals(command));
			}
		} catch (Throwable t) {
			ErrorReporter.report(t);
		}
		tick();
		panel.refresh();
	}

	/**
	 * Presents the owner of the presented active object, or the experiment page from the root
	 */
	private void levelUp() {
		Presentable presentable = panel.getPresentable();
		if (presentable instanceof ActiveObject) {
			ActiveObject owner = ((ActiveObject) presentable).getOwner();
			setPresentable(owner != null ? owner : experiment);
		}
	}

	/**
	 * Brings the bars up to date and lets the panel animate again when the model runs
	 */
	private void tick() {
		int state = experiment.getState();
		if (state != lastState || ((state == Engine.RUNNING || state == Engine.PLEASE_WAIT) && renderPaused)) {
			renderPaused = false;
			panel.refresh();
		}
		lastState = state;
		toolBar.update(false);
		statusBar.update();
	}

	private static void invokeAndWait(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	/**
	 * A menu item running a command
	 */
	public class CommandMenuItem extends JMenuItem {
		private static final long serialVersionUID = 3853934853513004517L;

		public CommandMenuItem(String label, Icon icon, final String command) {
			super(label, icon);
			setDisabledIcon(icon);
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					command(command);
				}
			});
		}
	}

	/**
	 * A check box menu item running a command
	 */
	public class ToggleMenuItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = -5031520425981385164L;

		public ToggleMenuItem(String label, Icon icon, final String command) {
			super(label, icon);
			setDisabledIcon(icon);
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					command(command);
				}
			});
		}
	}

	private static Path2D polygon(double... xy) {
		Path2D.Double path = new Path2D.Double();
		path.moveTo(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			path.lineTo(xy[i], xy[i + 1]);
		}
		path.closePath();
		return path;
	}

	private static Area union(java.awt.Shape... shapes) {
		Area area = new Area();
		for (java.awt.Shape s : shapes) {
			area.add(new Area(s));
		}
		return area;
	}

	private static Area minus(java.awt.Shape shape, java.awt.Shape hole) {
		Area area = new Area(shape);
		area.subtract(new Area(hole));
		return area;
	}

	/**
	 * A 16 x 16 icon filled with one shape, grey when its component is disabled
	 */
	private static final class PaintedIcon implements Icon {
		private final java.awt.Shape shape;
		private final Color color;

		PaintedIcon(java.awt.Shape shape, Color color) {
			this.shape = shape;
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(x, y);
			g2.setColor(c == null || c.isEnabled() ? color : Color.GRAY);
			g2.fill(shape);
			g2.setStroke(new BasicStroke(0.5f));
			g2.draw(shape);
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 16;
		}
	}
}
