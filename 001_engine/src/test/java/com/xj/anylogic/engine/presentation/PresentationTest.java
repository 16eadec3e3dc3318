/*
 * Drives the window of a small ticking model as a user would, which needs a display. Each test
 * builds a Presentation on the Swing thread for an experiment whose root restarts a one-second
 * timeout forever, and closes the experiment afterwards. Toolbar buttons, popup items, key
 * bindings and mouse events are fired on the event thread through edt. Results come from the
 * panel, the experiment state and the status bar, which the running model updates on its own
 * thread, so the tests poll with waitFor or sleep first.
 */
package com.xj.anylogic.engine.presentation;

import static com.xj.anylogic.engine.Wait.waitFor;
import static org.junit.Assert.*;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.ExperimentSimulation;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The window of a small ticking model, driven as a user would (under Xvfb). */
public class PresentationTest {

	public static class Root extends ActiveObject {
		/**
		 * Chosen from the view-areas menu it gives offsets -100, -50 and zoom 2, so those come
		 * from its 100, 50 and 2.
		 */
		public ViewArea far = new ViewArea(this, "Far", 100, 50, 0, 1, 2, 10, 10);
		/**
		 * Restarts itself on each firing, so the model always has a next event and runs until
		 * stopped.
		 */
		final EventTimeout tick = new EventTimeout(this) {
			@Override
			public void execute() {
				restart(1);
			}
		};

		public Root(Engine engine) {
			super(engine, null, null);
		}

		@Override
		public Color getShapeFillColor(int shapeID) {
			return Color.YELLOW;
		}

		@Override
		public void start() {
			tick.restart(1);
		}
	}

	static class Exp extends ExperimentSimulation<Root> {
		@Override
		public Root createRoot(Engine engine) {
			return new Root(engine);
		}

		@Override
		public void setupRootParameters(Root root, boolean firstSetup) {
		}

		@Override
		public void setupEngine(Engine engine) {
			// The stop time is out of reach, so only Stop ends a run; scale 10 is the "x10" the
			// status bar shows.
			engine.setStopTime(1e9);
			engine.setRealTimeScale(10);
		}
	}

	static void edt(Runnable job) throws Exception {
		// invokeAndWait blocks until the job has run on the event thread, so the lines after a
		// call see its effects.
		SwingUtilities.invokeAndWait(job);
	}

	Exp exp;
	Presentation p;
	Panel panel;

	@Before
	public void open() throws Exception {
		exp = new Exp();
		// Built on the event thread; start is then called from the test thread.
		edt(() -> p = new Presentation(exp, 0, null));
		p.start();
		panel = p.getPanel();
	}

	@After
	public void close() throws Exception {
		// Closing on the event thread ends the run before the next test builds its own window.
		edt(() -> exp.close());
	}

	JPopupMenu popup() throws Exception {
		// A right-button release at (50, 50) marked as a popup trigger opens the panel's popup,
		// which then heads the menu selection path.
		edt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 50, 50, 1, true, MouseEvent.BUTTON3)));
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent();
	}

	/**
	 * Clicks each item whose text matches, hides the menu, and gives the model 300 ms to react.
	 */
	void menu(String text) throws Exception {
		JPopupMenu menu = popup();
		for (Component c : menu.getComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				edt(() -> ((JMenuItem) c).doClick());
			}
		}
		edt(() -> menu.setVisible(false));
		Thread.sleep(300);
	}

	String status(int section) throws Exception {
		// Gives the label time to catch up; also called inside waitFor, so each poll waits at
		// least this long.
		Thread.sleep(300);
		return ((javax.swing.JLabel) p.getStatusBar().getComponent(section)).getText();
	}

	@Test
	public void runPauseStopSpeedAndStatusFromToolBarAndMenu() throws Exception {
		// The first frame must exist before the pixel and frame-count checks.
		waitFor(() -> panel.getBufferedImage() != null);
		edt(() -> p.getToolBar().runButton.doClick());
		assertEquals(Engine.RUNNING, exp.getState());
		assertSame(exp.getEngine().getRoot(), p.getPresentable());
		// the white page gives way to the model's own background, at the same panel size
		long frame = p.getFrameCount();
		waitFor(() -> p.getFrameCount() > frame + 2);
		assertEquals(Color.YELLOW.getRGB(), panel.getBufferedImage().getRGB(1, 1));
		waitFor(() -> status(0).equals("Running"));
		String time = status(1);
		// Model time keeps changing while running.
		waitFor(() -> !status(1).equals(time));
		menu("Pause");
		waitFor(() -> status(0).equals("Paused"));
		String paused = status(1);
		long frames = p.getFrameCount();
		// While paused, the time stays the same across another 300 ms sleep.
		assertEquals(paused, status(1));
		menu("Run");
		assertEquals(Engine.RUNNING, exp.getState());
		waitFor(() -> !status(1).equals(paused) && p.getFrameCount() > frames + 3);
		menu("Virtual time mode");
		waitFor(() -> status(4).equals("Speed: virtual"));
		edt(() -> p.getToolBar().virtualTimeButton.doClick());
		waitFor(() -> status(4).equals("Speed: x10"));
		edt(() -> p.getToolBar().fasterButton.doClick());
		waitFor(() -> status(4).equals("Speed: x20"));
		edt(() -> p.getToolBar().slowerButton.doClick());
		waitFor(() -> status(4).equals("Speed: x10"));
		// the model has run for more than a second of the sleeps above
		assertTrue(status(8).matches("Elapsed: \\d+:\\d\\d:\\d\\d") && !status(8).equals("Elapsed: 0:00:00"));
		edt(() -> p.getToolBar().pauseButton.doClick());
		assertEquals(Engine.PAUSED, exp.getState());
		menu("Stop");
		waitFor(() -> status(0).equals("Finished"));
		// Once finished, Stop is disabled.
		assertFalse(p.getToolBar().stopButton.isEnabled());
	}

	@Test
	public void zoomPanHomeAndViewAreas() throws Exception {
		edt(() -> p.getToolBar().runButton.doClick());
		// Two notches toward the user zoom in twice: 1.5625 is 1.25 squared, so each step is a
		// factor of 1.25.
		edt(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 400, 250, 1, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -2)));
		assertEquals(1.5625, panel.getZoom(), 1e-12);
		// Ctrl+minus twice undoes both steps; Ctrl+Shift+equals and Ctrl+plus each zoom in one
		// step.
		key(KeyEvent.VK_MINUS, 0);
		key(KeyEvent.VK_MINUS, 0);
		assertEquals(1, panel.getZoom(), 1e-12);
		key(KeyEvent.VK_EQUALS, InputEvent.SHIFT_DOWN_MASK);
		key(KeyEvent.VK_PLUS, 0);
		assertEquals(1.5625, panel.getZoom(), 1e-12);
		double x = panel.getOffsetX(), y = panel.getOffsetY();
		edt(() -> {
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 125, 150, 1, false));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 125, 150, 1, false));
		});
		// A drag of 25 by 50 screen pixels moves the offset by 25 / 1.5625 = 16 and 50 / 1.5625 =
		// 32 in model units.
		assertEquals(x + 16, panel.getOffsetX(), 1e-9);
		assertEquals(y + 32, panel.getOffsetY(), 1e-9);
		// Ctrl+Home restores zoom 1 and offset 0.
		key(KeyEvent.VK_HOME, 0);
		assertEquals(1, panel.getZoom(), 0);
		assertEquals(0, panel.getOffsetX(), 0);
		JPopupMenu menu = new JPopupMenu();
		edt(() -> new ViewAreasMenu(p, p.getPresentable()).fill(menu));
		// One item, for the root's single view area.
		assertEquals(1, menu.getComponentCount());
		edt(() -> ((JMenuItem) menu.getComponent(0)).doClick());
		assertEquals(2, panel.getZoom(), 0);
		assertEquals(-100, panel.getOffsetX(), 0);
		assertEquals(-50, panel.getOffsetY(), 0);
	}

	void key(int code, int modifiers) throws Exception {
		// Looks up the action bound to Ctrl plus the given modifiers in the window-focused input
		// map and runs it directly, so no keyboard focus is needed.
		KeyStroke ks = KeyStroke.getKeyStroke(code, InputEvent.CTRL_DOWN_MASK | modifiers);
		edt(() -> panel.getActionMap().get(panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks)).actionPerformed(null));
	}

	@Test
	public void extraPopupItemsShowOnce() throws Exception {
		JMenuItem extra = new JMenuItem("Extra");
		// The extra item is added after a separator; the second popup has two fewer components, so
		// the extras show only once.
		panel.setPopupMenu_xjal(extra);
		JPopupMenu menu = popup();
		int n = menu.getComponentCount();
		assertSame(extra, menu.getComponent(n - 1));
		assertTrue(menu.getComponent(n - 2) instanceof JPopupMenu.Separator);
		edt(() -> menu.setVisible(false));
		assertEquals(n - 2, popup().getComponentCount());
		edt(() -> menu.setVisible(false));
	}

	@Test
	public void fixedFrameRateIsKept() throws Exception {
		edt(() -> p.getToolBar().runButton.doClick());
		// Fixed frame rate, not adaptive, so 4 and 50 frames per second should differ by far more
		// than the 3 times asserted.
		panel.setFrameManagementAdaptive(false);
		panel.setFrameRate(4);
		double slow = framesPerSecond();
		panel.setFrameRate(50);
		double fast = framesPerSecond();
		// measured in one run, so a busy machine slows both
		assertTrue(slow + " " + fast, fast > 3 * slow);
	}

	double framesPerSecond() throws Exception {
		// Lets the new rate settle, then counts frames over about a second and scales by the
		// measured nanoseconds.
		Thread.sleep(300);
		long f = p.getFrameCount(), t = System.nanoTime();
		Thread.sleep(1000);
		return (p.getFrameCount() - f) * 1e9 / (System.nanoTime() - t);
	}
}
