/*
 * Checks that changes made to 3D shapes inside a running model reach the elements the renderer
 * holds, and tests camera views and clicks. Each test starts a fresh experiment, puts its root on
 * a started presentation, and waits until the frame manager holds the group, light and phantom
 * elements. Tests then change shapes through model(), which holds the engine's read mutex, and
 * poll with waitFor until the elements show the change. The static fields are set by open() and
 * read by every test.
 */
package com.xj.anylogic.engine.presentation;

import static com.xj.anylogic.engine.Wait.waitFor;
import static org.junit.Assert.*;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.ExperimentSimulation;
import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.internal.render.FrameManager;
import com.xj.anylogic.engine.internal.rendering.GridStyle;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A running model, fresh for each test, whose presentation holds a 3D window, a 3D group with a shape and a light, and a phantom. */
public class Shape3DTest {

	public static class Root extends ActiveObject {
		/**
		 * Index is the id that getPersistentShape answers for; slot 5 stays empty until
		 * movingToAnotherGroupReparents fills it.
		 */
		final Object[] shapes = new Object[6];
		final Light3D light = new Light3D(true, 0, 0, 100, Color.WHITE);
		final Shape3DGroup group = new Shape3DGroup(this, true, 100, 100, 5, 0, arc(), light);
		/**
		 * The phantom's x of 300 is never changed, so settersAndHidingReachTheElements can expect
		 * it unchanged after other setters run.
		 */
		final Shape3DPhantom phantom = new Shape3DPhantom(true, 300, 300, 20, 0, new Shape3DGroup(this, true, 0, 0, 0, 0, arc()));
		int clicks;
		/**
		 * onClick counts each click it gets and returns true; clickOnScaledGroupReachesItsChild
		 * reads the count.
		 */
		final Shape3DGroup clickGroup = new Shape3DGroup(this, true, 500, 100, 0, 0, new ShapeArc(true, 10, 10, 0, Color.RED, null, 10, 10, 0, 2 * Math.PI, 1, 0) {
			@Override
			public boolean onClick(double x, double y) {
				clicks++;
				return true;
			}
		});
		/**
		 * Assigned in the constructor, because it needs the window that is created there in
		 * shapes[1].
		 */
		final ShapeTopLevelPresentationGroup top;
		/**
		 * Each run schedules the next one a time unit later, so the model always has a pending
		 * event.
		 */
		final EventTimeout tick = new EventTimeout(this) {
			@Override
			public void execute() {
				restart(1);
			}
		};

		/**
		 * Slots 1 to 4 are filled before the top group is built from them, and slot 0 holds the
		 * top group itself.
		 */
		public Root(Engine engine) {
			super(engine, null, null);
			shapes[1] = new ShapeWindow3D(this, true, 600, 400, 100, 100);
			shapes[2] = group;
			shapes[3] = phantom;
			shapes[4] = clickGroup;
			top = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, shapes[1], group, phantom, clickGroup);
			shapes[0] = top;
		}

		static ShapeArc arc() {
			return new ShapeArc(true, 0, 0, 0, Color.RED, null, 10, 10, 0, 2 * Math.PI, 1, 0);
		}

		/**
		 * An empty slot gives null; an id outside 0..5 throws ArrayIndexOutOfBoundsException.
		 */
		@Override
		public Object getPersistentShape(int id) {
			return shapes[id];
		}

		@Override
		public void start() {
			tick.restart(1);
		}
	}

	/**
	 * A stop time of 1e9 keeps the run going for the whole test.
	 */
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

	static Exp exp;
	static Presentation pres;
	static Root root;

	/**
	 * The presentation is started before the run, and the root is read only after run() has
	 * created it.
	 */
	@Before
	public void open() throws Exception {
		exp = new Exp();
		pres = new Presentation(exp, 0, null);
		pres.start();
		exp.run();
		root = (Root) exp.getEngine().getRoot();
		pres.setPresentable(root);
		waitFor(() -> element(root.group) != null && element(root.light) != null && element(root.phantom) != null);
	}

	@After
	public void close() {
		exp.close();
	}

	/**
	 * Is null until the presentation panel has a frame manager, which element() checks for.
	 */
	static FrameManager fm() {
		return pres.getPanel().getFrameManager();
	}

	/** The holder's element once it is in the stand-in scene. */
	static Element3D_xjal element(Element3DHolder holder) {
		FrameManager fm = fm();
		Element3D_xjal e = holder.get3DElement_xjal();
		return fm != null && fm.getElements().contains(e) ? e : null;
	}

	/**
	 * All the setter calls in a change run while the engine's mutexModelRead is held.
	 */
	static void model(Runnable change) {
		synchronized (exp.getEngine().mutexModelRead) {
			change.run();
		}
	}

	@Test
	public void settersAndHidingReachTheElements() throws Exception {
		assertTrue(element(root.phantom).visible);
		model(() -> {
			root.group.setPos(10, 20);
			root.group.setZ(80);
			root.group.setScale(2);
			root.group.setScaleZ(3);
			root.group.setRotation(0.5);
			root.phantom.setZ(80);
			root.phantom.setVisible(false);
			root.light.setPos(1, 2, 3);
		});
		// Waits on the last value set for each of the three shapes, since each shape's element may
		// be updated at a different time.
		waitFor(() -> element(root.group) != null && element(root.group).z == 80 && element(root.phantom).z == 80
				&& !element(root.phantom).visible && element(root.light).z == 3);
		Element3D_xjal g = element(root.group);
		assertArrayEquals(new double[] { 10, 20, 80, 2, 2, 3, 0.5 },
				new double[] { g.x, g.y, g.z, g.scaleX, g.scaleY, g.scaleZ, g.rotation }, 0);
		assertEquals(300, element(root.phantom).x, 0);
		assertEquals(2, element(root.light).y, 0);
	}

	@Test
	public void phantomWithoutShapeStillMoves() throws Exception {
		model(() -> {
			root.phantom.setShape(null);
			root.phantom.setZ(50);
		});
		waitFor(() -> element(root.phantom).z == 50);
	}

	@Test
	public void phantomAndGroupAnglesArriveAboutTheirAxes() throws Exception {
		model(() -> {
			root.phantom.setRotationX(0.4);
			root.phantom.setRotationY(0.5);
			root.group.setRotationX(0.4);
			root.group.setRotationY(0.5);
		});
		waitFor(() -> element(root.phantom).angleX == 0.4 && element(root.phantom).angleY == 0.5
				&& element(root.group).angleX == 0.4 && element(root.group).angleY == 0.5);
	}

	@Test
	public void removedLightLeavesTheScene() throws Exception {
		Element3D_xjal light = element(root.light);
		model(() -> root.group.remove(root.light));
		waitFor(() -> !fm().getElements().contains(light));
	}

	@Test
	public void movingToAnotherGroupReparents() throws Exception {
		assertSame(root.top, element(root.group).parent);
		Shape3DGroup[] other = new Shape3DGroup[1];
		model(() -> {
			root.top.remove(2);
			root.shapes[5] = other[0] = new Shape3DGroup(root, true, 0, 0, 0, 0, root.group);
			root.top.add(5);
		});
		waitFor(() -> element(root.group) != null && element(root.group).parent == other[0]);
	}

	@Test
	public void gridAndBackgroundReachTheFrameManagerOnce() throws Exception {
		Configuration3D c3d = root.top.getConfiguration3D();
		model(() -> c3d.setGridColor(Color.GREEN));
		waitFor(() -> fm().getGridStyle() != null && fm().getGridStyle().getColor() == Color.GREEN);
		GridStyle green = fm().getGridStyle();
		model(() -> c3d.setBackgroundColor(Color.BLUE));
		waitFor(() -> fm().getBackgroundStyle().getColor() == Color.BLUE && fm().getGridStyle() != green);
		GridStyle grid = fm().getGridStyle();
		Object background = fm().getBackgroundStyle();
		assertSame(Color.BLUE, grid.getBackgroundColor());
		Thread.sleep(300);
		assertSame(grid, fm().getGridStyle());
		assertSame(background, fm().getBackgroundStyle());
	}

	@Test
	public void computeViewCombinesTheGroups() {
		Camera3D camera = new Camera3D(), view = new Camera3D(0, 0, 0, 0, 0);
		assertTrue(camera.computeView(view, null));
		assertArrayEquals(new double[] { 0, 300, 300, Math.PI / 4, 0 }, new double[] { view.x, view.y, view.z, view.rotationX, view.rotationZ }, 1e-9);
		new Shape3DGroup(root, true, 100, 50, 10, Math.PI / 2, camera);
		assertTrue(camera.computeView(view, null));
		assertArrayEquals(new double[] { -200, 50, 310, Math.PI / 4, Math.PI / 2 }, new double[] { view.x, view.y, view.z, view.rotationX, view.rotationZ }, 1e-9);
		assertFalse(camera.computeView(view, null));
	}

	@Test
	public void copyToClipboardWritesTheCamera() throws Exception {
		new Camera3D().copyToClipboard();
		assertEquals("Camera:0,300,300,45,0", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	public void clickOnScaledGroupReachesItsChild() {
		model(() -> root.clickGroup.setScale(2));
		pres.onMouseClicked(510, 110, 1);
		assertEquals(0, root.clicks);
		pres.onMouseClicked(520, 120, 1);
		assertEquals(1, root.clicks);
	}
}
