package com.xj.anylogic.engine.presentation;

import static org.junit.Assert.*;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.ExperimentSimulation;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The window of a small ticking model, driven as a user would (under Xvfb). */
public class PresentationTest {

	public static class Root extends ActiveObject {
		public ViewArea far = new ViewArea(this, "Far", 100, 50, 0, 1, 2, 10, 10);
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
			engine.setStopTime(1e9);
			engine.setRealTimeScale(10);
		}
	}

	interface Job {
		void run() throws Exception;
	}

	static void edt(Job job) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	Exp exp;
	Presentation p;
	Panel panel;

	@Before
	public void open() throws Exception {
		exp = new Exp();
		edt(() -> p = new Presentation(exp, 0, null));
		p.start();
		panel = p.getPanel();
	}

	@After
	public void close() throws Exception {
		edt(() -> exp.close());
	}

	JPopupMenu popup() throws Exception {
		edt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 50, 50, 1, true, MouseEvent.BUTTON3)));
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent();
	}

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
		Thread.sleep(300);
		return ((javax.swing.JLabel) p.getStatusBar().getComponent(section)).getText();
	}

	@Test
	public void runPauseStopSpeedAndStatusFromToolBarAndMenu() throws Exception {
		edt(() -> p.getToolBar().runButton.doClick());
		assertEquals(2, exp.getState());
		assertSame(exp.getEngine().getRoot(), p.getPresentable());
		String time = status(1);
		assertEquals("Running", status(0));
		assertNotEquals(time, status(1));
		menu("Pause");
		assertEquals("Paused", status(0));
		time = status(1);
		long frames = p.getFrameCount();
		assertEquals(time, status(1));
		menu("Run");
		assertEquals(2, exp.getState());
		assertNotEquals(time, status(1));
		assertTrue(p.getFrameCount() > frames + 3);
		menu("Virtual time mode");
		assertEquals("Speed: virtual", status(4));
		edt(() -> p.getToolBar().virtualTimeButton.doClick());
		assertEquals("Speed: x10", status(4));
		edt(() -> p.getToolBar().fasterButton.doClick());
		assertEquals("Speed: x20", status(4));
		edt(() -> p.getToolBar().slowerButton.doClick());
		edt(() -> p.getToolBar().slowerButton.doClick());
		assertEquals("Speed: x5", status(4));
		assertTrue(status(8).startsWith("Elapsed: 0:00:0"));
		edt(() -> p.getToolBar().pauseButton.doClick());
		assertEquals(1, exp.getState());
		menu("Stop");
		assertEquals("Finished", status(0));
		assertFalse(p.getToolBar().stopButton.isEnabled());
	}

	@Test
	public void zoomPanHomeAndViewAreas() throws Exception {
		edt(() -> p.getToolBar().runButton.doClick());
		edt(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 400, 250, 1, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -2)));
		assertEquals(1.5625, panel.getZoom(), 1e-12);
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
		assertEquals(x + 16, panel.getOffsetX(), 1e-9);
		assertEquals(y + 32, panel.getOffsetY(), 1e-9);
		key(KeyEvent.VK_HOME, 0);
		assertEquals(1, panel.getZoom(), 0);
		assertEquals(0, panel.getOffsetX(), 0);
		JPopupMenu menu = new JPopupMenu();
		edt(() -> new ViewAreasMenu(p, p.getPresentable()).fill(menu));
		assertEquals(1, menu.getComponentCount());
		edt(() -> ((JMenuItem) menu.getComponent(0)).doClick());
		assertEquals(2, panel.getZoom(), 0);
		assertEquals(-100, panel.getOffsetX(), 0);
		assertEquals(-50, panel.getOffsetY(), 0);
	}

	void key(int code, int modifiers) throws Exception {
		KeyStroke ks = KeyStroke.getKeyStroke(code, InputEvent.CTRL_DOWN_MASK | modifiers);
		edt(() -> panel.getActionMap().get(panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks)).actionPerformed(null));
	}

	@Test
	public void extraPopupItemsShowOnceAndFrameRateRules() throws Exception {
		JMenuItem extra = new JMenuItem("Extra");
		panel.setPopupMenu_xjal(extra);
		JPopupMenu menu = popup();
		int n = menu.getComponentCount();
		assertSame(extra, menu.getComponent(n - 1));
		assertTrue(menu.getComponent(n - 2) instanceof JPopupMenu.Separator);
		edt(() -> menu.setVisible(false));
		assertEquals(n - 2, popup().getComponentCount());
		edt(() -> menu.setVisible(false));

		edt(() -> p.getToolBar().runButton.doClick());
		panel.setFrameManagementAdaptive(false);
		panel.setFrameRate(4);
		long slow = frames();
		panel.setFrameRate(50);
		long fast = frames();
		assertTrue(slow + " " + fast, slow <= 7 && fast >= 20);
	}

	@Test
	public void inspectWindowsAreWrittenAndRestored() throws Exception {
		edt(() -> p.getToolBar().runButton.doClick());
		edt(() -> panel.addInspect(30, 40, p.getPresentable(), "far"));
		edt(() -> panel.addInspect(30, 40, p.getPresentable(), "far"));
		assertEquals(1, inspectWindows().size());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		edt(() -> panel.write(out));
		out.close();
		ObjectInputStream in = exp.getEngine().snapshotInput(new ByteArrayInputStream(bytes.toByteArray()));
		List<?> saved = (List<?>) in.readObject(), open = (List<?>) in.readObject();
		edt(() -> panel.remove(inspectWindows().get(0)));
		edt(() -> panel.restore(saved, open));
		List<InspectWindow> windows = inspectWindows();
		assertEquals(1, windows.size());
		assertEquals("far", windows.get(0).getName());
		assertEquals(new Point(30, 40), windows.get(0).getLocation());
		assertEquals("Far", ((JTextArea) windows.get(0).getComponent(1)).getText());
	}

	List<InspectWindow> inspectWindows() {
		List<InspectWindow> list = new ArrayList<InspectWindow>();
		for (Component c : panel.getComponents()) {
			if (c instanceof InspectWindow) {
				list.add((InspectWindow) c);
			}
		}
		return list;
	}

	long frames() throws Exception {
		Thread.sleep(300);
		long f = p.getFrameCount();
		Thread.sleep(1000);
		return p.getFrameCount() - f;
	}
}
