package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.internal.common.Messages;

import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar of a presentation. Sections: 0 state, 1 model time, 2 model date, 3 events
 * executed, 4 speed (real-time scale or virtual), 5 frames per second, 6 memory, 7 events per
 * second, 8 elapsed real time, 9 presented object.
 */
public class StatusBar extends JPanel {

	private static final long serialVersionUID = 5113845713316120542L;

	private static final String[] STATE_NAMES = { Messages.idleState, Messages.pausedState, Messages.runningState, Messages.finishedState, Messages.errorState, "", Messages.pleaseWaitState };

	private final Presentation presentation;

	private final JLabel[] sections = new JLabel[10];

	/** Model time 0 (the start time) is shown as midnight of the day the presentation was made */
	private final long dateOrigin;

	/** Counters at the last update, for the rates */
	private long lastUpdate = System.currentTimeMillis();
	private long lastFrames = 0;
	private long lastEvents = 0;

	StatusBar(Presentation presentation) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 1));
		this.presentation = presentation;
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		dateOrigin = day.getTimeInMillis();
		for (int i = 0; i < sections.length; i++) {
			sections[i] = new JLabel(" ");
			sections[i].setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
					BorderFactory.createEmptyBorder(0, 4, 0, 4)));
			add(sections[i]);
		}
	}

	/**
	 * Shows or hides a section
	 * @param section 0..9
	 * @param visible whether it is shown
	 */
	public void setSectionVisible(int section, boolean visible) {
		sections[section].setVisible(visible);
		revalidate();
	}

	/**
	 * Reads the experiment and the engine again and shows their values (event dispatch thread)
	 */
	void update() {
		Engine engine = presentation.getExperiment().getEngine();
		long now = System.currentTimeMillis();
		long frames = presentation.getFrameCount();
		long events = engine.getEventCount();
		double seconds = (now - lastUpdate) / 1000.0;

		int state = presentation.getExperiment().getState();
		set(0, STATE_NAMES[state]);
		double time = engine.time();
		set(1, Messages.timeLabel + Utilities.format(Math.round(time * 100) / 100.0));
		long date = dateOrigin + Math.round((time - engine.getStartTime()) * engine.getTimeUnit());
		set(2, Messages.dateLabel + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date)));
		set(3, Messages.eventsLabel + events);
		set(4, engine.getRealTimeMode() ? Messages.speedLabel + Utilities.format(engine.getRealTimeScale()) : Messages.virtualSpeedLabel);
		if (seconds >= 0.5) {
			set(5, Messages.framesPerSecondLabel + Math.round((frames - lastFrames) / seconds));
			set(7, Messages.eventsPerSecondLabel + Math.round((events - lastEvents) / seconds));
			lastUpdate = now;
			lastFrames = frames;
			lastEvents = events;
		}
		Runtime runtime = Runtime.getRuntime();
		long used = (runtime.totalMemory() - runtime.freeMemory()) >> 20;
		set(6, String.format(Messages.memoryFormat, used, runtime.maxMemory() >> 20));
		long elapsed = engine.getElapsedRealTime() / 1000;
		set(8, String.format(Messages.elapsedFormat, elapsed / 3600, elapsed / 60 % 60, elapsed % 60));
		set(9, presentation.getPresentable().getName());
	}

	private void set(int section, String text) {
		if (!text.equals(sections[section].getText())) {
			sections[section].setText(text);
		}
	}
}
