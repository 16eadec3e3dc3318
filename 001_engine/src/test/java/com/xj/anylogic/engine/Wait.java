package com.xj.anylogic.engine;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

/** The tests' one wait: it fails the test when the condition is not met within 30 s. */
public class Wait {
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}
}
