/*
 * Hosts the applet the way the example does, inside a frame on the event thread, and checks it
 * from start to end. init must show the page in the applet in mode 1, and the page's button must
 * start a Main run. stop and destroy must then finish the run and end one thread named "Engine".
 */
package welrifen;

import static org.junit.Assert.*;
import static welrifen.Wait.waitFor;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Presentation;

/** The applet start, with the host's part done as the example does it (under Xvfb). */
public class AppletTest {

	@Test
	public void initShowsThePageInTheAppletAndDestroyEndsTheRun() throws Exception {
		Simulation.Applet applet = new Simulation.Applet();
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(applet);
			frame.setSize(800, 600);
			applet.init();
			frame.setVisible(true);
			applet.start();
		});
		Simulation ex = applet.ex;
		Presentation p = ex.getEngine().getPresentation();
		assertEquals(1, p.getMode());
		assertSame(ex, p.getPresentable());
		assertTrue(SwingUtilities.isDescendingFrom(p.getPanel(), applet));

		SwingUtilities.invokeAndWait(() -> ex.button.action());
		assertTrue(p.getPresentable() instanceof Main);
		assertEquals(Engine.RUNNING, ex.getState());
		waitFor("model time", () -> ex.getEngine().time() > 0.5);

		// Counted before stop and destroy, so the end of the run shows as exactly one fewer.
		long engineThreads = engineThreads();
		SwingUtilities.invokeAndWait(() -> {
			applet.stop();
			applet.destroy();
			frame.dispose();
		});
		waitFor("the end of the run", () -> ex.getState() == Engine.FINISHED && engineThreads() == engineThreads - 1);
	}

	/**
	 * Live threads named "Engine".
	 */
	static long engineThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Engine")).count();
	}
}
