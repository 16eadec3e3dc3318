/*
 * Builds the presentation's tool bar and keeps its buttons in step with the experiment. The
 * constructor creates every button through add, which opens a section with a separator on first
 * use and, when a command name is given, wires the button to presentation.command. Sections are
 * kept as component lists so that setSectionVisible hides a separator together with its buttons.
 * update reads the experiment's command states and the engine's real-time mode, and with all set
 * also the panel's zoom, the frame and the presentable; snapshot calls update(true) after a save
 * or load.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.presentation.FieldMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The tool bar of a presentation. Sections: 1 save / load snapshot, 2 run / pause / stop, 3 virtual
 * time and slower / faster, 4 zoom in / out / reset, 5 full screen, 6 level up / home / view areas.
 */
public class ToolBar extends JToolBar {

	private static final long serialVersionUID = -2140633536209512339L;

	private final Presentation presentation;

	/** The components of sections 1..6 (index 0 unused), each starting with its separator */
	private final List<List<Component>> sections = new ArrayList<List<Component>>();

	final JButton saveButton;
	final JButton loadButton;
	final JButton runButton;
	final JButton pauseButton;
	final JButton stopButton;
	final JToggleButton virtualTimeButton;
	final JButton slowerButton;
	final JButton fasterButton;
	final JButton zoomInButton;
	final JButton zoomOutButton;
	final JButton zoomResetButton;
	final JToggleButton fullScreenButton;
	final JButton levelUpButton;
	final JButton viewAreasButton;

	ToolBar(Presentation presentation) {
		this.presentation = presentation;
		setFloatable(false);
		setRollover(true);
		// Seven lists are made so that sections.get(section) works with section numbers 1..6
		// directly; index 0 is never filled by add.
		for (int i = 0; i <= 6; i++) {
			sections.add(new ArrayList<Component>());
		}

		saveButton = add(1, new JButton(), Messages.saveSnapshotLabel, presentation.saveIcon, "Save");
		loadButton = add(1, new JButton(), Messages.loadSnapshotLabel, presentation.loadIcon, "Load");

		runButton = add(2, new JButton(), Messages.runLabel, presentation.runIcon, "Run");
		pauseButton = add(2, new JButton(), Messages.pauseLabel, presentation.pauseIcon, "Pause");
		stopButton = add(2, new JButton(), Messages.stopLabel, presentation.stopIcon, "Stop");

		virtualTimeButton = add(3, new JToggleButton(), Messages.virtualTimeLabel, presentation.virtualTimeIcon, "VT");
		slowerButton = add(3, new JButton(), Messages.slowerLabel, presentation.slowerIcon, "Slower");
		fasterButton = add(3, new JButton(), Messages.fasterLabel, presentation.fasterIcon, "Faster");

		zoomInButton = add(4, new JButton(), Messages.zoomInLabel, presentation.zoomInIcon, "ZoomIn");
		zoomOutButton = add(4, new JButton(), Messages.zoomOutLabel, presentation.zoomOutIcon, "ZoomOut");
		zoomResetButton = add(4, new JButton(), Messages.zoomResetLabel, presentation.zoomResetIcon, "ZoomReset");

		fullScreenButton = add(5, new JToggleButton(), Messages.fullScreenLabel, presentation.fullScreenIcon, "FullScreen");

		levelUpButton = add(6, new JButton(), Messages.levelUpLabel, presentation.levelUpIcon, "LevelUp");
		// The Home button is not kept in a field, so update never changes its enabled state; it
		// only sends the "Home" command.
		add(6, new JButton(), Messages.homeLabel, presentation.homeIcon, "Home");
		// A null command leaves this button without the presentation.command listener; the
		// listener added below opens the menu instead.
		viewAreasButton = add(6, new JButton(), Messages.viewAreasLabel, presentation.viewAreasIcon, null);
		viewAreasButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The popup is built anew on every click, so it lists the view areas of the
				// panel's presentable at that moment; it opens just under the button, at y equal
				// to the button's height.
				JPopupMenu menu = new JPopupMenu();
				ErrorReporter.setupMenu(menu);
				new ViewAreasMenu(ToolBar.this.presentation, ToolBar.this.presentation.getPresentable()).fill(menu);
				menu.show(viewAreasButton, 0, viewAreasButton.getHeight());
			}
		});
	}

	/**
	 * Adds a button to a section (after the section's separator)
	 */
	private <B extends AbstractButton> B add(int section, B button, String toolTip, Icon icon, final String command) {
		List<Component> list = sections.get(section);
		// Only the first button of a section adds the separator, so each section list starts with
		// it and hiding the section hides the separator as well.
		if (list.isEmpty()) {
			JToolBar.Separator separator = new JToolBar.Separator();
			add(separator);
			list.add(separator);
		}
		button.setIcon(icon);
		button.setToolTipText(toolTip);
		// Clicking a non-focusable button leaves keyboard focus where it was.
		button.setFocusable(false);
		if (command != null) {
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					presentation.command(command);
				}
			});
		}
		add(button);
		list.add(button);
		return button;
	}

	/**
	 * Asks for a file and saves or loads a snapshot
	 */
	void snapshot(boolean save) {
		JFileChooser chooser = new JFileChooser();
		// The dialog is placed over the presentation's container, and a cancelled dialog returns
		// before any file is touched.
		int result = save ? chooser.showSaveDialog(presentation.getContainer()) : chooser.showOpenDialog(presentation.getContainer());
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		try {
			if (save) {
				presentation.saveSnapshot(file);
			} else {
				presentation.loadSnapshot(file);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t);
		}
		update(true);
	}

	/**
	 * Shows or hides a section
	 * @param section 1..6
	 * @param visible whether it is shown
	 */
	public void setSectionVisible(int section, boolean visible) {
		for (Component c : sections.get(section)) {
			c.setVisible(visible);
		}
		revalidate();
		repaint();
	}

	/**
	 * Enables the buttons as the experiment's commands and the presentation allow
	 * @param all also bring the view buttons (zoom, full screen, level up, view areas) up to date
	 */
	public void update(boolean all) {
		Experiment<?> experiment = presentation.getExperiment();
		// Each of these buttons follows the experiment's answer for its own command code, so run,
		// pause and stop can be enabled in any combination the experiment allows.
		saveButton.setEnabled(experiment.isCommandEnabled(2));
		loadButton.setEnabled(experiment.isCommandEnabled(3));
		runButton.setEnabled(experiment.isCommandEnabled(4));
		pauseButton.setEnabled(experiment.isCommandEnabled(6));
		stopButton.setEnabled(experiment.isCommandEnabled(7));
		boolean realTime = experiment.getEngine().getRealTimeMode();
		// The toggle is selected when real-time mode is off; slower and faster change the
		// real-time scale, so they are disabled in virtual time.
		virtualTimeButton.setSelected(!realTime);
		slowerButton.setEnabled(realTime);
		fasterButton.setEnabled(realTime);
		// With all false only the run-control buttons are refreshed; the view buttons keep their
		// last state.
		if (!all) {
			return;
		}
		Panel panel = presentation.getPanel();
		boolean zoom = presentation.isZoomEnabled();
		zoomInButton.setEnabled(zoom);
		zoomOutButton.setEnabled(zoom);
		// Reset needs zoom to be allowed and the panel away from zoom 1, e.g. zoom 2.0 enables it
		// and 1.0 disables it.
		zoomResetButton.setEnabled(zoom && panel.getZoom() != 1);
		// Without a frame, or with a frame that cannot be resized, full screen stays disabled.
		fullScreenButton.setEnabled(presentation.getFrame() != null && presentation.getFrame().isResizable());
		fullScreenButton.setSelected(presentation.isFullScreen());
		Presentable presentable = panel.getPresentable();
		// Level up is offered only when the panel shows an ActiveObject.
		levelUpButton.setEnabled(presentable instanceof ActiveObject);
		viewAreasButton.setEnabled(FieldMenu.hasFieldOfType(ViewArea.class, presentable, true));
	}
}
