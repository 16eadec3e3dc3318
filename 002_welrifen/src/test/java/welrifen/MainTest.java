/*
 * Runs Main fast with seed 7 to its stop time of 480 and records arrivals, service starts and
 * completions through its hooks. Each service start checks that the clerk holds only that person
 * and that no caller starts while enquirers wait. Afterwards, each type must have been served in
 * arrival order, and the counters must agree with the records.
 */
package welrifen;

import static org.junit.Assert.*;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class MainTest {

	@Test
	public void runsToTheStopTimeServingEnquirersFirstAndEachTypeInArrivalOrder() {
		Engine engine = new Engine();
		new Simulation().setupEngine(engine);
		engine.setRealTimeMode(false);
		engine.setDefaultRandomGenerator(new Random(7));
		// index 0 enquirers (Type 1), 1 callers (Type 2)
		final List<List<Person>> arrived = Arrays.asList(new ArrayList<Person>(), new ArrayList<Person>());
		final List<List<Person>> served = Arrays.asList(new ArrayList<Person>(), new ArrayList<Person>());
		final List<String> faults = new ArrayList<>();
		final int[] started = new int[2];
		Main main = new Main(engine, null, null) {
			@Override
			public Entity _PersonalEnquirers_newEntity_xjal() {
				return arrived(super._PersonalEnquirers_newEntity_xjal());
			}

			@Override
			public Entity _PhoneCallers_newEntity_xjal() {
				return arrived(super._PhoneCallers_newEntity_xjal());
			}

			// Files each new person under Type - 1: 0 for enquirers, 1 for callers.
			private Entity arrived(Entity p) {
				arrived.get(((Person) p).Type - 1).add((Person) p);
				return p;
			}

			@Override
			public double _WelriFen_delayTime_xjal(Person p) {
				// asked when service starts, with p already inside the clerk
				if (WelriFen.size() != 1)
					faults.add("clerk holds " + WelriFen.size() + " at " + time());
				if (p.Type == 2 && QueuePE.size() > 0)
					faults.add("caller served while " + QueuePE.size() + " enquirers wait at " + time());
				// Counts service starts per type. Starts include people still inside the clerk at
				// the stop time.
				started[p.Type - 1]++;
				return super._WelriFen_delayTime_xjal(p);
			}

			@Override
			public void _Served_onEnter_xjal(Person p) {
				served.get(p.Type - 1).add(p);
				super._Served_onEnter_xjal(p);
			}
		};
		engine.start(main);
		assertTrue(engine.runFast());
		assertEquals(480, engine.time(), 0);

		assertEquals(Arrays.asList(), faults);
		for (int i = 0; i < 2; i++) {
			List<Person> s = served.get(i);
			assertEquals(arrived.get(i).subList(0, s.size()), s);
		}
		// Services begun minus those still in the clerk: 30 + 20 started with one still inside
		// gives 49 finished.
		int finished = started[0] + started[1] - main.WelriFen.size();
		assertEquals(finished, main.PEServed + main.PCServed, 0);
		// The Served block's text must carry the same count.
		assertEquals("Count = " + finished, main.Served.toString());
		assertEquals(served.get(0).size(), main.PEServed, 0);
		assertTrue(main.PEServed > 0);
		assertTrue(main.PCServed > 0);
		// enquirers have priority, so callers are left waiting
		assertTrue(main.QueuePC.size() > 0);
	}
}
