package com.xj.anylogic.engine;

import com.opttek.optquest.COptQuestOptimization;

/**
 * Receives the optimizer's calls for an optimization made by
 * {@link ExperimentOptimization#createOptimization(Engine, OptimizationCallback)}: evaluate runs
 * the model on the engine with the optimizer's current values and sets the objective,
 * monitorStatus follows each evaluation.
 */
public interface OptimizationCallback {
	void evaluate(COptQuestOptimization optimization, Engine engine);

	void monitorStatus(COptQuestOptimization optimization, Engine engine);
}
