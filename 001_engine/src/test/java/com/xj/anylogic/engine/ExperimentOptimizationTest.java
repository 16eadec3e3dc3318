package com.xj.anylogic.engine;

import static org.junit.Assert.*;

import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestUserControlledObjective;
import com.opttek.optquest.COptQuestVariable;
import com.xj.anylogic.engine.internal.common.Messages;

import org.junit.Test;

public class ExperimentOptimizationTest {

	static class Sim extends ExperimentSimulation<ActiveObject> {
		@Override
		public ActiveObject createRoot(Engine engine) {
			return new ActiveObject(engine, null, null);
		}

		@Override
		public void setupRootParameters(ActiveObject root, boolean firstSetup) {
		}
	}

	static class Custom extends ExperimentCustom {
		Custom(Object main) {
			super(main);
		}

		@Override
		public void run() {
		}
	}

	/** A model whose event at time 1 computes (x - 3)^2. */
	static class Model extends ActiveObject {
		final double x;
		double result = Double.NaN;

		Model(Engine engine, double x) {
			super(engine, null, null);
			this.x = x;
		}

		@Override
		public void onStartup() {
			new EventTimeout(this) {
				@Override
				public void execute() {
					result = (x - 3) * (x - 3) * time();
				}
			}.restart(1);
		}
	}

	@Test
	public void licenceChecksRefuse() {
		try {
			new Custom(null);
			fail();
		} catch (RuntimeException e) {
			assertEquals(Messages.CUSTOM_EXPERIMENT_NOT_ALLOWED, e.getMessage());
		}
		try {
			new Custom(new Sim()).createEngine();
			fail();
		} catch (RuntimeException e) {
			assertEquals(Messages.ENGINE_CREATION_FORBIDDEN, e.getMessage());
			StackTraceElement top = e.getStackTrace()[0];
			assertEquals("licenceChecksRefuse", top.getMethodName());
			assertEquals(-1, top.getLineNumber());
		}
		try {
			new ExperimentOptimization<ActiveObject>() {
				@Override
				public ActiveObject createRoot(Engine engine) {
					return null;
				}

				@Override
				public void setupRootParameters(ActiveObject root, boolean fromSnapshot) {
				}
			};
			fail();
		} catch (RuntimeException e) {
			assertEquals(Messages.OPTIMIZATION_NOT_ALLOWED, e.getMessage());
		}
	}

	COptQuestVariable x = new COptQuestVariable();
	COptQuestUserControlledObjective objective = new COptQuestUserControlledObjective();
	int monitored;

	/** Minimizes the model's result over x in [0, 10] step 1; each solution runs the model. */
	@Test
	public void optimizationRunsTheModelThroughTheCallbackAndFindsTheMinimum() throws COptQuestException {
		COptQuestOptimization opt = ExperimentOptimization.createOptimization(new Engine(), new OptimizationCallback() {
			@Override
			public void evaluate(COptQuestOptimization optimization, Engine engine) {
				try {
					Model model = new Model(engine, x.GetCurrentValue());
					engine.prepareRun();
					engine.start(model);
					assertTrue(engine.runFast());
					engine.stop();
					objective.SetCurrentValue(model.result);
				} catch (COptQuestException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void monitorStatus(COptQuestOptimization optimization, Engine engine) {
				monitored++;
			}
		});
		x.SetName("x");
		x.SetLowerBound(0);
		x.SetUpperBound(10);
		x.SetStepSize(1);
		opt.AddVariable(x);
		opt.AddObjective(objective);
		objective.SetMinimize();
		opt.SetMaximumIterations(20);
		opt.Optimize();
		assertEquals(3, x.GetBestValue(), 0);
		assertEquals(0, opt.GetBestObjectiveValue(), 0);
		assertEquals(opt.GetIteration(), monitored);
	}
}
