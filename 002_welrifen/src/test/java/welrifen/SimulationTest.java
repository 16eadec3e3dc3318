/*
 * Starts the application through Simulation.main and finds the window it opens, with its panel,
 * tool bar and status bar. The shown page is taken from the panel's presentable. Tests read what a
 * user would see, such as visible tool tips, labels, buttons and painted pixels, and they click
 * buttons on the event thread. close() closes the page on the event thread.
 */
package welrifen;

import static org.junit.Assert.*;
import static welrifen.Wait.waitFor;

import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.StatusBar;
import com.xj.anylogic.engine.presentation.ToolBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The start and the page's button, read from the window a user sees (under Xvfb). */
public class SimulationTest {

	JFrame frame;
	Panel panel;
	ToolBar toolBar;
	StatusBar statusBar;
	Simulation page;

	@Before
	public void start() throws Exception {
		// Frames open before main() runs, so the new JFrame is the one not in this list.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		Simulation.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof JFrame && !before.contains(f)) {
				frame = (JFrame) f;
			}
		}
		for (Component c : frame.getContentPane().getComponents()) {
			if (c instanceof Panel) {
				panel = (Panel) c;
			} else if (c instanceof ToolBar) {
				toolBar = (ToolBar) c;
			} else if (c instanceof StatusBar) {
				statusBar = (StatusBar) c;
			}
		}
		page = (Simulation) panel.getPresentable();
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> page.close());
	}

	/** The texts of the shown components of a bar: tool tips of buttons, texts of labels */
	static List<String> shown(Container bar) {
		// Hidden components are skipped, and components that are neither buttons nor labels add
		// nothing.
		List<String> texts = new ArrayList<String>();
		for (Component c : bar.getComponents()) {
			if (c.isVisible() && c instanceof AbstractButton) {
				texts.add(((AbstractButton) c).getToolTipText());
			} else if (c.isVisible() && c instanceof JLabel) {
				texts.add(((JLabel) c).getText());
			}
		}
		return texts;
	}

	/**
	 * The first visible panel button with exactly this text, or null if there is none yet.
	 */
	JButton button(String text) {
		for (Component c : panel.getComponents()) {
			if (c instanceof JButton && c.isVisible() && text.equals(((JButton) c).getText())) {
				return (JButton) c;
			}
		}
		return null;
	}

	/**
	 * Waits up to 30 s for the button to appear, then clicks it on the event thread.
	 */
	void click(String text) throws Exception {
		waitFor("button " + text, () -> button(text) != null);
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	/** The dark pixels the panel shows in rows y0..y1 */
	int dark(int y0, int y1) {
		// The image is y1 rows tall, so rows 0..y1-1 are painted and rows y0..y1-1 are counted.
		BufferedImage image = new BufferedImage(panel.getWidth(), y1, BufferedImage.TYPE_INT_RGB);
		try {
			SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Only the lowest byte, the blue channel, is tested: a pixel counts when it is
				// below 0x40, that is, 0 to 63.
				n += (image.getRGB(x, y) & 0xff) < 0x40 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void startShowsThePageWithTheChosenSections() throws Exception {
		assertEquals("WelriFen : Simulation", frame.getTitle());
		assertEquals(new Dimension(800, 600), frame.getSize());
		assertTrue(frame.isShowing());
		assertEquals(List.of("Run", "Pause", "Stop", "Virtual time mode", "Slower", "Faster", "Level up", "Home", "View areas"),
				shown(toolBar));
		assertEquals(List.of("Idle", "Time: 0", "Speed: x1", "Elapsed: 0:00:00"), shown(statusBar));
		waitFor("page button", () -> button("Run the model and switch to Main view") != null);
		// the title "Booking Clerk" in rows 35..61, the subtitle "Experiment setup page" in 67..82
		waitFor("title and subtitle", () -> dark(30, 64) > 100 && dark(64, 90) > 100);
	}

	@Test
	public void theButtonRunsOnceThenOnlySwitchesToTheSameMain() throws Exception {
		click("Run the model and switch to Main view");
		assertTrue(panel.getPresentable() instanceof Main);
		Main main = (Main) panel.getPresentable();
		assertSame(main, page.getEngine().getRoot());
		waitFor("Running", () -> shown(statusBar).get(0).equals("Running"));
		for (Component c : toolBar.getComponents()) {
			if ("Level up".equals(((JComponent) c).getToolTipText())) {
				SwingUtilities.invokeAndWait(() -> ((AbstractButton) c).doClick());
			}
		}
		assertSame(page, panel.getPresentable());
		click("Switch to Main view");
		waitFor("Main", () -> panel.getPresentable() != page);
		assertSame(main, panel.getPresentable());
		assertSame(main, page.getEngine().getRoot());
	}
}
