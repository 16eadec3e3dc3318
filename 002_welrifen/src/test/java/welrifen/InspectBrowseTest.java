package welrifen;

import static org.junit.Assert.*;
import static welrifen.Wait.waitFor;

import com.xj.anylogic.engine.presentation.InspectWindow;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Presentation;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Inspect windows and browsing on the running Booking Clerk (under Xvfb). */
public class InspectBrowseTest {

	Presentation p;

	void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the panel; returns what the inspect windows show right after the click */
	List<String> click(int x, int y, int clicks) throws Exception {
		Panel panel = p.getPanel();
		List<String> seen = new ArrayList<String>();
		for (int i = 1; i <= clicks; i++) {
			int n = i;
			edt(() -> {
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, n, false, MouseEvent.BUTTON1));
				seen.clear();
				seen.addAll(windows());
			});
		}
		return seen;
	}

	/** "title=text at x,y" of each inspect window, sorted; a part not laid out shows nothing */
	List<String> windows() {
		List<String> seen = new ArrayList<String>();
		for (Component c : p.getPanel().getComponents()) {
			if (c instanceof InspectWindow) {
				Component title = ((Container) ((Container) c).getComponent(0)).getComponent(0);
				Component text = ((Container) c).getComponent(1);
				seen.add(shown(title, ((JLabel) title).getText().trim()) + "=" + shown(text, ((JTextArea) text).getText()) + " at " + c.getX() + "," + c.getY());
			}
		}
		Collections.sort(seen);
		return seen;
	}

	static String shown(Component c, String s) {
		return c.getWidth() > 0 && c.getHeight() > 0 ? s : "";
	}

	/** The windows opened on QueuePE and PEServed, showing the given run */
	static List<String> expected(Main main) {
		return List.of("PEServed=" + (long) main.PEServed + " at 410,150", "QueuePE=" + main.QueuePE + " at 100,9");
	}

	void toolBar(String toolTip) throws Exception {
		for (Component c : p.getToolBar().getComponents()) {
			if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText())) {
				edt(() -> ((AbstractButton) c).doClick());
			}
		}
		synchronized (p.getExperiment().getEngine().mutexModelRead) {
			// an event under way when the command came has ended
		}
	}

	AbstractButton pageButton() {
		for (Component c : p.getPanel().getComponents()) {
			if (c instanceof AbstractButton && "Switch to Main view".equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
		}
		return null;
	}

	@Test
	public void inspectWindowsBelongToTheirViewAndFollowANewRun() throws Exception {
		Simulation s = new Simulation();
		s.setup(null);
		p = s.getEngine().getPresentation();
		try {
			toolBar("Run");
			toolBar("Pause");
			Main main = (Main) p.getPresentable();
			// opened while paused, a window shows its title and text at once
			assertEquals(List.of("QueuePE=" + main.QueuePE + " at 100,9"), click(100, 9, 1));
			assertEquals(expected(main), click(412, 152, 1));
			assertEquals(expected(main), click(100, 9, 1));
			s.getEngine().setRealTimeScale(100);
			toolBar("Run");
			waitFor("two enquirers served", () -> main.PEServed >= 2);
			toolBar("Pause");
			waitFor("the windows to show the model", () -> windows().equals(expected(main)));

			// Main's windows are not shown over WelriFen's view or the page, and come back on Main
			click(330, 60, 2);
			assertSame(main.WelriFen, p.getPresentable());
			assertEquals(List.of(), windows());
			toolBar("Level up");
			assertSame(main, p.getPresentable());
			assertEquals(expected(main), windows());
			toolBar("Level up");
			assertSame(s, p.getPresentable());
			assertEquals(List.of(), windows());
			waitFor("the page's button", () -> pageButton() != null);
			edt(() -> pageButton().doClick());
			assertSame(main, p.getPresentable());
			assertEquals(expected(main), windows());

			// after Stop then Run the windows show the new run
			toolBar("Stop");
			toolBar("Run");
			toolBar("Pause");
			Main next = (Main) p.getPresentable();
			assertNotSame(main, next);
			waitFor("the windows to show the new run", () -> windows().equals(expected(next)));
		} finally {
			edt(() -> s.close());
		}
	}
}
