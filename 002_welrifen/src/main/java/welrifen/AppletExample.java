package welrifen;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example host for {@link Simulation.Applet}. No applet container runs here, so this does the
 * host's part: it puts the applet in a window, calls init() and start(), and stop() and destroy()
 * when the window closes.
 */
public class AppletExample {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final Simulation.Applet applet = new Simulation.Applet();
				JFrame frame = new JFrame("Booking Clerk (applet)");
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.add(applet);
				frame.setSize(800, 600);
				applet.init();
				frame.setVisible(true);
				applet.start();
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						applet.stop();
						applet.destroy();
					}
				});
			}
		});
	}
}
