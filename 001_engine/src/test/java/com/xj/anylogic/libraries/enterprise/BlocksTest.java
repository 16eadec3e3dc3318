package com.xj.anylogic.libraries.enterprise;

import static org.junit.Assert.*;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class BlocksTest {

	@Test
	public void freedRoomGoesToUpstreamLinksInConnectionOrder() {
		Engine engine = new Engine();
		engine.setStopTime(10);
		engine.setRealTimeMode(false);
		engine.setDefaultRandomGenerator(new Random(1));
		ActiveObject root = new ActiveObject(engine, null, null) {
			private static final long serialVersionUID = 1L;
		};
		engine.start(root);

		final List<Entity> served = new ArrayList<>();
		final int[] seenOnExit = new int[2];
		final Delay<Entity> clerk = new Delay<Entity>(engine, root, null);
		clerk.capacity = 1;
		Queue<Entity> callers = new Queue<Entity>(engine, root, null);
		Queue<Entity> enquirers = new Queue<Entity>(engine, root, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onExit(Entity entity) {
				seenOnExit[0] = size();
				seenOnExit[1] = clerk.size();
			}
		};
		callers.capacity = enquirers.capacity = 10;
		Hold<Entity> guard = new Hold<Entity>(engine, root, null);
		guard.initiallyBlocked = true;
		Sink<Entity> sink = new Sink<Entity>(engine, root, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onEnter(Entity entity) {
				served.add(entity);
			}
		};
		for (ActiveObject block : Arrays.asList(clerk, callers, enquirers, guard, sink)) {
			block.create();
		}
		callers.out.connect(guard.in);
		guard.out.connect(clerk.in);
		enquirers.out.connect(clerk.in);
		clerk.out.connect(sink.in);

		Entity c1 = new Entity(), e1 = new Entity(), e2 = new Entity();
		callers.in.accept(c1);
		// the clerk is free, but the blocked guard keeps the caller back
		assertEquals(1, callers.size());
		assertEquals(0, clerk.size());
		enquirers.in.accept(e1);
		// onExit runs once e1 is out of the queue and in the clerk
		assertArrayEquals(new int[] { 0, 1 }, seenOnExit);
		enquirers.in.accept(e2);
		guard.setBlocked(false);
		// open, but the clerk is busy: the caller stays in its queue
		assertEquals(1, callers.size());

		assertTrue(engine.runFast());
		// when e1 leaves, the guard (linked first) gets the room before the waiting enquirer
		assertEquals(Arrays.asList(e1, c1, e2), served);
	}
}
