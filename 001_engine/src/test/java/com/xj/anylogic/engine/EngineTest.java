package com.xj.anylogic.engine;

import static com.xj.anylogic.engine.Wait.waitFor;
import static org.junit.Assert.*;

import org.junit.Test;

/** The engine's event queue, stop time, events that are destroyed, pacing and UI commands. */
public class EngineTest {

	static class Model extends ActiveObject {
		final StringBuilder log = new StringBuilder();

		Model(Engine engine) {
			super(engine, null, null);
		}

		EventTimeout event(String name, double dt) {
			EventTimeout e = new EventTimeout(this) {
				public void execute() {
					log.append(name).append('@').append(Utilities.format(time())).append(' ');
				}
			};
			e.restart(dt);
			return e;
		}
	}

	@Test
	public void eventsRunInTimeThenSchedulingOrderUpToTheStopTime() {
		Engine engine = new Engine();
		engine.setStopTime(10);
		Model m = new Model(engine);
		engine.start(m);
		m.event("c", 5);
		m.event("a", 2);
		m.event("b", 5);
		m.event("late", 11);
		m.event("moved", 1).restart(3);
		assertTrue(engine.runFast());
		assertEquals("a@2 moved@3 c@5 b@5 ", m.log.toString());
		assertEquals(10, engine.time(), 0);
		assertEquals(Engine.FINISHED, engine.getState());
		assertEquals(4, engine.getEventCount());
	}

	@Test
	public void aDestroyedEventStaysOffUntilReset() {
		Engine engine = new Engine();
		Model m = new Model(engine);
		engine.start(m);
		EventTimeout e = m.event("e", 4);
		e.onDestroy();
		e.restart(1);
		e.reset();
		e.restart(1);
		engine.setStopTime(2);
		engine.runFast();
		assertEquals("e@1 ", m.log.toString());
	}

	@Test
	public void realTimeFollowsTheScaleAndVirtualTimeRunsToTheEnd() throws Exception {
		ExperimentSimulation<Model> ex = new ExperimentSimulation<Model>() {
			public Model createRoot(Engine engine) {
				return new Model(engine);
			}

			public void setupRootParameters(Model root, boolean firstSetup) {
			}

			public void setupEngine(Engine engine) {
				engine.setStopTime(1e6);
				engine.setRealTimeScale(100);
			}
		};
		assertEquals(Engine.IDLE, ex.getState());
		ex.run();
		assertNotNull(ex.getEngine().getRoot());
		assertEquals(Engine.RUNNING, ex.getState());
		double x1 = modelTimePerSecond(ex.getEngine());
		ex.getEngine().setRealTimeScale(200);
		double x2 = modelTimePerSecond(ex.getEngine());
		// measured in one run, so a busy machine slows both
		assertEquals(x1 + " " + x2, 2, x2 / x1, 0.6);
		ex.pause();
		ex.getEngine().setRealTimeMode(false);
		ex.run();
		waitFor(() -> ex.getState() == Engine.FINISHED);
		assertEquals(1e6, ex.getEngine().time(), 0);
	}

	static double modelTimePerSecond(Engine engine) throws InterruptedException {
		long t = System.nanoTime();
		double time = engine.time();
		Thread.sleep(1000);
		return (engine.time() - time) * 1e9 / (System.nanoTime() - t);
	}

	@Test
	public void activeQueuesRunCommandsOnTheEngineThreadBetweenEvents() throws Exception {
		Engine engine = new Engine();
		Model m = new Model(engine);
		engine.start(m);
		Thread caller = Thread.currentThread();
		Thread[] ranOn = new Thread[2];
		engine.mutexModelActionQueue.post(() -> ranOn[0] = Thread.currentThread());
		assertSame(caller, ranOn[0]);
		engine.mutexModelActionQueue.activate();
		engine.setStopTime(1000);
		engine.runInThread();
		engine.mutexModelActionQueue.post(() -> ranOn[1] = Thread.currentThread());
		waitFor(() -> ranOn[1] != null);
		assertNotSame(caller, ranOn[1]);
		engine.stop();
	}
}
