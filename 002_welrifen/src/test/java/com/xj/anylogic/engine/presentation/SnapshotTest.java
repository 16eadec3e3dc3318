/*
 * Saves and loads snapshots of a paused Booking Clerk run through the presentation. The checks
 * cover the restored model state, inspect windows, the shown root and the snapshot listeners. Each
 * test starts a run, waits until model time passes 60, and pauses before touching the file.
 * close() stops the run and deletes the temporary file.
 */
package com.xj.anylogic.engine.presentation;

import static org.junit.Assert.*;
import static welrifen.Wait.waitFor;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.xj.anylogic.engine.internal.common.Messages;

import welrifen.Main;
import welrifen.Simulation;

/** Snapshots of the running Booking Clerk (under Xvfb). */
public class SnapshotTest {

	Simulation s;
	Presentation p;
	File file;

	/**
	 * The real-time scale is set after run() and the run is paused before the test, so the saved
	 * state no longer changes.
	 */
	@Before
	public void runAWhile() throws Exception {
		s = new Simulation();
		s.setup(null);
		p = s.getEngine().getPresentation();
		s.run();
		s.getEngine().setRealTimeScale(50);
		p.setPresentable(s.getEngine().getRoot());
		waitFor("model time", () -> s.getEngine().time() > 60);
		s.pause();
		file = File.createTempFile("clerk", ".snapshot");
	}

	@After
	public void close() {
		s.close();
		file.delete();
	}

	/**
	 * Joins the time, the served counts, both queues and the clerk into one string, so two runs
	 * compare in a single assertEquals.
	 */
	static String state(Main m) {
		return m.time() + " " + m.PEServed + " " + m.PCServed + " " + m.QueuePE + " " + m.QueuePC + " " + m.WelriFen;
	}

	/**
	 * Each inspect window on the panel, as "name at x,y".
	 */
	List<String> inspectWindows() {
		List<String> windows = new ArrayList<String>();
		for (Component c : p.getPanel().getComponents()) {
			if (c instanceof InspectWindow) {
				windows.add(c.getName() + " at " + c.getX() + "," + c.getY());
			}
		}
		return windows;
	}

	@Test
	public void loadBringsBackTheSavedRunWhichThenContinues() throws Exception {
		Main saved = (Main) s.getEngine().getRoot();
		String before = state(saved);
		p.getPanel().addInspect(80, 0, saved, "QueuePE");
		waitFor("the inspect window", () -> inspectWindows().size() == 1);
		p.saveSnapshot(file);
		s.stop();
		p.loadSnapshot(file);
		Main loaded = (Main) s.getEngine().getRoot();
		assertNotSame(saved, loaded);
		assertEquals(before, state(loaded));
		assertEquals(List.of("QueuePE at 80,0"), inspectWindows());
		assertSame(loaded, p.getPresentable());
		double t = loaded.time();
		s.run();
		waitFor("the loaded run to go on", () -> loaded.time() > t);
	}

	@Test
	public void aCutSnapshotLeavesTheRunAndTheViewAsTheyWere() throws Exception {
		Main root = (Main) s.getEngine().getRoot();
		SwingUtilities.invokeAndWait(() -> p.getPanel().addInspect(80, 0, root, "QueuePE"));
		p.saveSnapshot(file);
		byte[] saved = Files.readAllBytes(file.toPath());
		Files.write(file.toPath(), Arrays.copyOf(saved, saved.length - 60));
		String before = s.getEngine().time() + " " + s.getEngine().getEventCount();
		p.loadSnapshot(file);
		assertSame(root, s.getEngine().getRoot());
		assertEquals(before, s.getEngine().time() + " " + s.getEngine().getEventCount());
		assertSame(root, p.getPresentable());
	}

	@Test
	public void listenersAreRefusedHereAndNotifiedBehindTheCheck() throws Exception {
		RuntimeException e = assertThrows(RuntimeException.class, () -> p.addSnapshotEventListener(new SnapshotEventListener()));
		assertEquals(Messages.SNAPSHOT_LISTENER_NOT_ALLOWED, e.getMessage());

		StringBuilder keep = new StringBuilder(), once = new StringBuilder();
		for (boolean remove : new boolean[] { false, true }) {
			StringBuilder log = remove ? once : keep;
			SnapshotEventListener l = new SnapshotEventListener(remove) {
				public void snapshotSaved(String name) { log.append("saved "); }
				public void snapshotLoaded(String name) { log.append("loaded "); }
				public void errorOccured(String name, Throwable t) { log.append("error "); }
			};
			l.presentation = p;
			p.snapshotEventListeners.add(l);
		}
		p.saveSnapshot(file);
		p.loadSnapshot(file);
		p.loadSnapshot(new File(file.getPath() + ".missing"));
		assertEquals("saved loaded error ", keep.toString());
		assertEquals("saved ", once.toString());
		assertEquals(1, p.snapshotEventListeners.size());
	}
}
