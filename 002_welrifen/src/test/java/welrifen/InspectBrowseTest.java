package welrifen;

import static org.junit.Assert.*;

import com.xj.anylogic.engine.presentation.InspectWindow;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Presentation;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Inspect windows and browsing on the running Booking Clerk (under Xvfb). */
public class InspectBrowseTest {

	Presentation p;

	void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		Thread.sleep(200);
	}

	void click(int x, int y, int clicks) throws Exception {
		Panel panel = p.getPanel();
		for (int i = 1; i <= clicks; i++) {
			int n = i;
			edt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, n, false, MouseEvent.BUTTON1)));
		}
	}

	List<String> windows(String name) {
		List<String> texts = new ArrayList<String>();
		for (Component c : p.getPanel().getComponents()) {
			if (c instanceof InspectWindow && c.getName().equals(name)) {
				texts.add(((JTextArea) ((InspectWindow) c).getComponent(1)).getText());
			}
		}
		return texts;
	}

	void toolBar(String toolTip) throws Exception {
		for (Component c : p.getToolBar().getComponents()) {
			if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText())) {
				edt(() -> ((AbstractButton) c).doClick());
			}
		}
	}

	@Test
	public void inspectFollowsTheModelAndBrowsingGoesDownAndUp() throws Exception {
		Simulation s = new Simulation();
		s.setup(null);
		p = s.getEngine().getPresentation();
		toolBar("Run");
		Main main = (Main) p.getPresentable();
		click(100, 9, 1);
		click(412, 152, 1);
		click(100, 9, 1);
		assertEquals(1, windows("QueuePE").size());
		assertEquals(List.of("0"), windows("PEServed"));
		s.getEngine().setRealTimeScale(100);
		while (main.PEServed < 2) {
			Thread.sleep(100);
		}
		toolBar("Pause");
		Thread.sleep(300);
		assertEquals(List.of(main.QueuePE.toString()), windows("QueuePE"));
		assertEquals(List.of(String.valueOf((long) main.PEServed)), windows("PEServed"));

		click(330, 60, 2);
		assertSame(main.WelriFen, p.getPresentable());
		toolBar("Level up");
		assertSame(main, p.getPresentable());
		toolBar("Level up");
		assertSame(s, p.getPresentable());
		edt(() -> s.close());
	}
}
