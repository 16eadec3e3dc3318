package com.xj.anylogic.engine;

import static org.junit.Assert.*;

import com.xj.anylogic.engine.internal.common.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class EnvironmentTest {

	static class Walker extends AgentContinuous {
		private static final long serialVersionUID = 1L;
		final String id;
		final Model model;
		final List<Object> received = new ArrayList<>();

		Walker(Model model, ActiveObjectCollection<?> collection, String id) {
			super( model.getEngine(), model, collection );
			this.model = model;
			this.id = id;
		}

		@Override
		public void onReceive(Object msg, Agent sender) {
			received.add( msg );
		}

		@Override
		public void onBeforeStep() {
			model.log.add( "before " + id + " " + time() );
			model.hook( this, true );
		}

		@Override
		public void onStep() {
			model.log.add( "step " + id + " " + time() );
			model.hook( this, false );
		}
	}

	/**
	 * An owner model: an environment with two single agents and a replicated population of
	 * `replicas` agents, all of them in the environment.
	 */
	static class Model extends ActiveObject {
		private static final long serialVersionUID = 1L;
		final int replicas;
		final List<String> log = new ArrayList<>();
		final ActiveObjectList<Walker> people = new ActiveObjectList<>();
		final List<Walker> all = new ArrayList<>();
		EnvironmentContinuous2D<Walker> environment;

		Model(Engine engine, int replicas) {
			super( engine, null, null );
			this.replicas = replicas;
		}

		@Override
		public void create() {
			super.create();
			environment = new EnvironmentContinuous2D<Walker>( this ) {
				private static final long serialVersionUID = 1L;
				@Override
				public void onBeforeStep() {
					log.add( "env before " + time() );
				}
				@Override
				public void onAfterStep() {
					log.add( "env after " + time() );
					Model.this.onAfterStep();
				}
			};
			for( int i = 0; i < 2; i++ ) join( new Walker( this, null, "single" + i ) );
			for( int i = 0; i < replicas; i++ ) {
				Walker w = new Walker( this, people, "replica" + i );
				people.add( w );
				join( w );
			}
		}

		private void join(Walker w) {
			w.setXY( 10 * all.size(), 0 );
			w.setEnvironment( environment );
			all.add( w );
		}

		void hook(Walker w, boolean before) {
		}

		void onAfterStep() {
		}
	}

	private static <M extends Model> M start(M model, long seed) {
		Engine engine = model.getEngine();
		engine.prepareRun();
		engine.setDefaultRandomGenerator( new Random( seed ) );
		engine.setStopTime( 5 );
		engine.start( model );
		return model;
	}

	private static Model model(int replicas, long seed) {
		return start( new Model( new Engine(), replicas ), seed );
	}

	private static int linkCount(Model m) {
		int degrees = 0;
		for( Walker w : m.environment.getAgentCollection() ) degrees += w.getConnectionsNumber();
		return degrees / 2;
	}

	@Test
	public void ringLatticeGivesEveryAgentTheAskedLinks() {
		Model m = model( 4, 1 );
		assertEquals( 6, m.environment.size() );
		m.environment.setNetworkRingLattice( 4 );
		m.environment.applyNetwork();
		for( Walker w : m.all ) assertEquals( w.id, 4, w.getConnectionsNumber() );
		// each agent is linked to the two neighbours on each side of the ring, never to its opposite
		assertTrue( m.all.get( 0 ).isConnectedTo( m.all.get( 5 ) ) && m.all.get( 5 ).isConnectedTo( m.all.get( 0 ) ) );
		assertFalse( m.all.get( 0 ).isConnectedTo( m.all.get( 3 ) ) );
	}

	@Test
	public void scaleFreeLinksEachLaterAgentMTimesAndPicksEqualDegreesFairly() {
		Model m = model( 18, 2 );
		m.environment.setNetworkScaleFree( 2 );
		m.environment.applyNetwork();
		assertEquals( 2 * (20 - 2), linkCount( m ) );

		// With 4 agents and M = 2 the last agent picks among agents 0 and 1 (one link each) and
		// agent 2 (two links): by symmetry it must link 0 and 1 equally often.
		Model small = model( 2, 3 );
		small.environment.setNetworkScaleFree( 2 );
		int to0 = 0, to1 = 0;
		for( int r = 0; r < 4000; r++ ) {
			small.environment.applyNetwork();
			if( small.all.get( 3 ).isConnectedTo( small.all.get( 0 ) ) ) to0++;
			if( small.all.get( 3 ).isConnectedTo( small.all.get( 1 ) ) ) to1++;
		}
		assertEquals( 7 / 12.0, to0 / 4000.0, 0.04 );
		assertEquals( 7 / 12.0, to1 / 4000.0, 0.04 );
	}

	@Test
	public void randomAndSmallWorldGiveTheAskedAverageDegree() {
		Model m = model( 28, 4 );
		int draws = 300;
		double random = 0, smallWorld = 0;
		for( int r = 0; r < draws; r++ ) {
			m.environment.setNetworkRandom( 4 );
			m.environment.applyNetwork();
			random += 2.0 * linkCount( m ) / m.environment.size();
			m.environment.setNetworkSmallWorld( 4, 0.5 );
			m.environment.applyNetwork();
			smallWorld += 2.0 * linkCount( m ) / m.environment.size();
		}
		assertEquals( 4, random / draws, 0.15 );
		// the random stage's probability is set for n - 5 candidates of n - 1, so it gives a little more
		assertEquals( 4, smallWorld / draws, 0.4 );
	}

	@Test
	public void allInRangeLinksAgentsAtExactlyTheRange() {
		Model m = model( 1, 5 );// agents at x = 0, 10, 20
		m.environment.setNetworkAllInRange( 10 );
		m.environment.applyNetwork();
		List<Walker> a = m.all;
		assertTrue( a.get( 0 ).isConnectedTo( a.get( 1 ) ) && a.get( 1 ).isConnectedTo( a.get( 2 ) ) );
		assertFalse( a.get( 0 ).isConnectedTo( a.get( 2 ) ) );
		assertEquals( 2, linkCount( m ) );
	}

	@Test
	public void userDefinedKeepsLinksAndOtherNetworksReplaceThem() {
		Model m = model( 2, 6 );
		List<Walker> a = m.all;
		a.get( 0 ).addConnection( a.get( 3 ) );
		a.get( 3 ).addConnection( a.get( 0 ) );
		m.environment.setNetworkUserDefined();
		m.environment.applyNetwork();
		assertTrue( a.get( 3 ).isConnectedTo( a.get( 0 ) ) );
		assertEquals( 1, linkCount( m ) );

		m.environment.setNetworkAllInRange( 10 );
		m.environment.applyNetwork();
		assertFalse( a.get( 0 ).isConnectedTo( a.get( 3 ) ) );
		assertEquals( 3, linkCount( m ) );
	}

	@Test
	public void stepsRunEveryPeriodBeforeHooksFirstAndSurviveLeavingAgents() {
		Model m = new Model( new Engine(), 3 ) {
			private static final long serialVersionUID = 1L;
			@Override
			public void onStartup() {
				super.onStartup();
				environment.enableSteps( 2 );
			}
			@Override
			void hook(Walker w, boolean before) {
				// at time 2 the first single agent and the second replica leave in their onBeforeStep
				if( time() != 2 || !before ) return;
				if( w.id.equals( "single0" ) ) w.setEnvironment( null );
				if( w.id.equals( "replica1" ) ) people.remove( w );
			}
		};
		start( m, 7 ).getEngine().runFast();

		List<String> expected = new ArrayList<>();
		String[] everyone = { "single0", "single1", "replica0", "replica1", "replica2" };
		String[] stayers = { "single1", "replica0", "replica2" };
		pass( expected, 0, everyone, everyone );
		pass( expected, 2, everyone, stayers );
		pass( expected, 4, stayers, stayers );
		assertEquals( expected, m.log );
		assertEquals( 3, m.environment.size() );
		assertFalse( m.environment.agents.contains( m.all.get( 3 ) ) );
		assertFalse( m.all.get( 3 ).isReplicated() );
	}

	private static void pass(List<String> log, double t, String[] before, String[] step) {
		log.add( "env before " + t );
		for( String id : before ) log.add( "before " + id + " " + t );
		for( String id : step ) log.add( "step " + id + " " + t );
		log.add( "env after " + t );
	}

	@Test
	public void disableStepsFromInsideAStepStopsThem() {
		Model inside = new Model( new Engine(), 1 ) {
			private static final long serialVersionUID = 1L;
			@Override
			public void onStartup() {
				environment.enableSteps( 2 );
			}
			@Override
			void onAfterStep() {
				if( time() == 2 ) environment.disableSteps();
			}
		};
		start( inside, 8 ).getEngine().runFast();
		assertEquals( "env after 2.0", inside.log.get( inside.log.size() - 1 ) );
		assertFalse( inside.environment.areStepsEnabled() );
	}

	@Test
	public void messagesReachAllOrOneAgentAndEmptyEnvironmentHasNoRandomAgent() {
		Model m = model( 3, 10 );
		m.environment.deliverToAll( "hello" );
		for( Walker w : m.all ) assertEquals( w.id, 1, w.received.size() );
		for( int i = 0; i < 20; i++ ) m.environment.deliverToRandom( i );
		int got = 0;
		for( Walker w : m.all ) got += w.received.size() - 1;
		assertEquals( 20, got );

		Model empty = model( 0, 11 );
		for( Walker w : empty.all ) w.setEnvironment( null );
		assertNull( empty.environment.getRandomAgent() );
		empty.environment.deliverToRandom( "nobody" );
	}

	@Test
	public void toStringDescribesTheEnvironment() {
		Model m = model( 3, 12 );
		m.environment.setNetworkRingLattice( 4 );
		m.environment.enableSteps( 1 );
		String s = m.environment.toString();
		for( String part : new String[] { Messages.ENVIRONMENT_HEADER, Messages.STEPS_LABEL + Messages.STEPS_ENABLED,
				Messages.SPACE_TYPE_LABEL + Messages.SPACE_CONTINUOUS_2D_NAME, Messages.WIDTH_LABEL + "500",
				Messages.HEIGHT_LABEL + "500", Messages.NETWORK_LABEL + String.format( Messages.NETWORK_RING_LATTICE_FORMAT, "4" ),
				String.format( Messages.AGENT_COUNT_FORMAT, 5 ) } )
			assertTrue( part + " in " + s, s.contains( part ) );
	}
}
