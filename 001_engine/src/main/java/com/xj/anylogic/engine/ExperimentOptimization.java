/*
 * Runs an optimization experiment by handing the search to an OptQuest optimizer and running one
 * simulation for each evaluation it asks for. initRuns creates a fresh inner OptimizationRunner
 * and a user-controlled objective, and runIterations starts or continues the search. The runner's
 * Evaluate then calls runSimulation, and its MonitorStatus calls checkIterationEnd. Most public
 * methods forward to the optimizer, the objective or a passed-in variable, constraint or
 * requirement, turning COptQuestException into RuntimeException carrying its description.
 * createOptimization builds standalone optimizers whose callbacks receive an engine, and Java
 * serialization of the experiment throws.
 */
package com.xj.anylogic.engine;

import com.opttek.optquest.COptQuestConstraint;
import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestRequirement;
import com.opttek.optquest.COptQuestStringConstraint;
import com.opttek.optquest.COptQuestUserControlledObjective;
import com.opttek.optquest.COptQuestVariable;
import com.xj.anylogic.engine.internal.support.EncodedString;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.support.Flags;
import com.xj.anylogic.engine.internal.common.Messages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class ExperimentOptimization<ROOT extends ActiveObject> extends MultiRunExperiment<ROOT> {
	private static final long serialVersionUID = 1742924454996294018L;

	/**
	 * Both fields are transient and replaced on each initRuns; until then they are null, and any
	 * method that dereferences them throws NullPointerException.
	 */
	private transient ExperimentOptimization<ROOT>.OptimizationRunner optimizer;
	private transient COptQuestUserControlledObjective objective;

	/**
	 * Any experiment kind other than 1 is rejected.
	 */
	public ExperimentOptimization() {
		if (kind != 1) {
			throw ErrorReporter.wrap(new RuntimeException(Messages.OPTIMIZATION_NOT_ALLOWED));
		}
	}

	/**
	 * Commands 2 and 3 are always disabled here; every other command keeps the superclass answer.
	 */
	@Override
	public boolean isCommandEnabled(int command) {
		switch (command) {
		case 2:
		case 3:
			return false;
		default:
			return super.isCommandEnabled(command);
		}
	}

	@Override
	public final double getProgress() {
		return super.getProgress();
	}

	public boolean doesOptimizationExist() {
		return optimizer != null;
	}

	/**
	 * Returns -1 until initRuns has created the optimizer; getCurrentIteration follows the same
	 * rule.
	 */
	@Override
	public int getMaximumIterations() {
		if (optimizer != null) {
			return optimizer.GetMaximumIterations();
		}
		return -1;
	}

	@Override
	public int getCurrentIteration() {
		if (optimizer != null) {
			return optimizer.GetIteration();
		}
		return -1;
	}

	public boolean isCurrentSolutionBest() {
		return optimizer.GetBestIteration() == optimizer.GetIteration();
	}

	@Override
	public int getCurrentReplication() {
		try {
			return optimizer.GetReplication();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public double getCurrentObjectiveValue() {
		try {
			return optimizer.GetCurrentObjectiveValue();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public double getCurrentParamValue(COptQuestVariable param) {
		try {
			return param.GetCurrentValue();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	/**
	 * A NullPointerException from the optimizer becomes false when assertions are off and an
	 * AssertionError when they are on; isBestSolutionFeasible behaves the same way.
	 */
	public boolean isCurrentSolutionFeasible() {
		try {
			return optimizer.IsCurrentFeasible();
		} catch (NullPointerException e) {
			assert false : "Optimizer hasn't found any solution yet";
			return false;
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public int getBestIteration() {
		return optimizer.GetBestIteration();
	}

	public int getBestReplicationsNumber() {
		try {
			return optimizer.GetBestReplications();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public double getBestObjectiveValue() {
		return optimizer.GetBestObjectiveValue();
	}

	public double getBestParamValue(COptQuestVariable param) {
		return param.GetBestValue();
	}

	public boolean isBestSolutionFeasible() {
		try {
			return optimizer.IsBestFeasible();
		} catch (NullPointerException e) {
			assert false : "Optimizer hasn't found any solution yet";
			return false;
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Returns -1 when the best solution is infeasible; the three deprecated methods below likewise
	 * return -1 or NaN in that case.
	 */
	@Deprecated
	public int getBestFeasibleIteration() {
		try {
			return optimizer.IsBestFeasible() ? optimizer.GetBestIteration() : -1;
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Keeps only the optimizer's description text; the COptQuestException is not attached as the
	 * cause.
	 */
	private static RuntimeException wrapException(COptQuestException e) {
		return new RuntimeException(e.Description());
	}

	@Deprecated
	public int getBestFeasibleReplicationsNumber() {
		try {
			return optimizer.IsBestFeasible() ? optimizer.GetBestReplications() : -1;
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	@Deprecated
	public double getBestFeasibleObjectiveValue() {
		try {
			return optimizer.IsBestFeasible() ? optimizer.GetBestObjectiveValue() : Double.NaN;
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	@Deprecated
	public double getBestFeasibleParamValue(COptQuestVariable param) {
		try {
			return optimizer.IsBestFeasible() ? param.GetBestValue() : Double.NaN;
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	/**
	 * The getSelectedNthBest methods below report on whichever ranked solution this call selects.
	 */
	public void selectNthBestSolution(int rank) {
		try {
			optimizer.SetNthBest(rank);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public int getSelectedNthBestIteration() {
		try {
			return optimizer.GetNthBestIteration();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public int getSelectedNthBestReplicationsNumber() {
		try {
			return optimizer.GetNthBestReplications();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public double getSelectedNthBestObjectiveValue() {
		try {
			return optimizer.GetNthBestObjectiveValue();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public double getSelectedNthBestParamValue(COptQuestVariable param) {
		return param.GetNthBestValue();
	}

	public boolean isSelectedNthBestSolutionFeasible() {
		try {
			return optimizer.IsNthBestFeasible();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void setObjectiveMinimize() {
		objective.SetMinimize();
	}

	public void setObjectiveMaximize() {
		objective.SetMaximize();
	}

	public void setParameterVariableName(COptQuestVariable parameterVariable, String name) {
		parameterVariable.SetName(name);
	}

	public void setParameterVariableLowerBound(COptQuestVariable parameterVariable, double d) {
		try {
			parameterVariable.SetLowerBound(d);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void setParameterVariableUpperBound(COptQuestVariable parameterVariable, double d) {
		try {
			parameterVariable.SetUpperBound(d);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void setParameterVariableSuggestedValue(COptQuestVariable parameterVariable, double d) {
		parameterVariable.SetSuggestedValue(d);
	}

	public void setParameterVariableStepSize(COptQuestVariable parameterVariable, double d) {
		try {
			parameterVariable.SetStepSize(d);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void addParameterVariable(COptQuestVariable parameterVariable) {
		try {
			optimizer.AddVariable(parameterVariable);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void addSuggestedSolution() {
		try {
			optimizer.AddSuggestedSolution();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void setLinearConstraintRHS(COptQuestConstraint constraint, double d) {
		constraint.SetRHS(d);
	}

	public void addLinearConstraintVariable(COptQuestConstraint constraint, COptQuestVariable parameterVariable, double d) {
		try {
			constraint.AddVariable(parameterVariable, d);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void addConstraint(COptQuestConstraint constraint) {
		optimizer.AddConstraint(constraint);
	}

	public void setConstraintEquation(COptQuestStringConstraint constraint, String equation) {
		constraint.SetEquation(equation);
	}

	public void addConstraint(COptQuestStringConstraint constraint) {
		try {
			optimizer.AddConstraint(constraint);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Also sets the upper bound to positive infinity, so only the lower bound limits the
	 * requirement; for example, 10 gives the range 10 to infinity. setRequirementUpperBound
	 * mirrors this with negative infinity below.
	 */
	public void setRequirementLowerBound(COptQuestRequirement requirement, double d) {
		requirement.SetLowerBound(d);
		requirement.SetUpperBound(Double.POSITIVE_INFINITY);
	}

	public void setRequirementUpperBound(COptQuestRequirement requirement, double d) {
		requirement.SetLowerBound(Double.NEGATIVE_INFINITY);
		requirement.SetUpperBound(d);
	}

	public void addRequirement(COptQuestRequirement requirement) {
		optimizer.AddRequirement(requirement);
	}

	public void setCurrentObjectiveValue(double d) {
		try {
			objective.SetCurrentValue(d);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void stopOptimization() {
		optimizer.StopOptimization();
	}

	public void setRejectNonLinear(boolean reject) {
		optimizer.SetRejectNonLinear(reject);
	}

	@Override
	public void setUseReplications(boolean use) {
		try {
			optimizer.SetUseReplications(use);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	@Override
	public final boolean isUseReplications() {
		try {
			return optimizer.GetUseReplications();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Sets confidence mode 0, then gives the minimum and maximum replication limits the same
	 * count; for example, 5 makes both limits 5.
	 */
	@Override
	public void setFixedReplicationsNumber(int replicationsNumber) {
		try {
			optimizer.SetReplicationConfidence(0, 1, 0.0);
			optimizer.SetMinimumReplications(replicationsNumber);
			optimizer.SetMaximumReplications(replicationsNumber);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Unlike the fixed form, this sets confidence mode 1 with the given interval type and
	 * half-width before setting the two separate limits.
	 */
	@Override
	public void setVariableReplicationsNumber(int minReplications, int maxReplications, int confidenceIntervalType, double desiredMaximumHalfWidth) {
		try {
			optimizer.SetReplicationConfidence(1, confidenceIntervalType, desiredMaximumHalfWidth);
			optimizer.SetMinimumReplications(minReplications);
			optimizer.SetMaximumReplications(maxReplications);
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

	public void setMaximumIterations(int maximumIterations) {
		optimizer.SetMaximumIterations(maximumIterations);
	}

	public void setAutoStop(boolean autoStop) {
		optimizer.SetAutoStop(autoStop);
	}

	public void setUserControlledStop(boolean userControlledStop) {
		optimizer.SetUserControlledStop(userControlledStop);
	}

	@Override
	public boolean isLastReplication() {
		try {
			return optimizer.IsLastReplication();
		} catch (COptQuestException e) {
			// an optimizer error is treated as the last replication
			return true;
		}
	}

	public abstract void setupRootParameters(ROOT root, boolean fromSnapshot);

	/**
	 * Builds a new root for every evaluation. It prepares the engine, creates the root, and
	 * applies parameters, taken from a snapshot when isLoadRootFromSnapshot says so. It then calls
	 * the hook and runs to the end before stopping.
	 */
	private void runSimulation() {
		Engine engine_xjal = getEngine();
		engine_xjal.prepareRun();

		ROOT activeObject = createRoot(engine_xjal);

		setupRootParameters(activeObject, isLoadRootFromSnapshot());

		onBeforeSimulationRun(activeObject);

		// Start is skipped when the engine has already left IDLE by this point, for example
		// through the hook.
		if (engine_xjal.getState() == Engine.IDLE) {
			engine_xjal.start(activeObject);
		}
		engine_xjal.runFast();
		engine_xjal.stop();
	}

	/**
	 * Called from the runner's MonitorStatus. onAfterIteration fires at once when replications are
	 * off; otherwise it fires only when isLastReplication reports the last one.
	 */
	private void checkIterationEnd() {
		if (!isUseReplications() || isLastReplication()) {
			onAfterIteration();
		}
	}

	/**
	 * A failure to register the objective is only traced, so the run continues with the new
	 * optimizer; super.initRuns runs only after both fields are set.
	 */
	@Override
	final void initRuns() {
		optimizer = new ExperimentOptimization<ROOT>.OptimizationRunner();
		objective = new COptQuestUserControlledObjective();
		try {
			optimizer.AddObjective(objective);
		} catch (COptQuestException e) {
			traceln(e.Description());
		}
		super.initRuns();
	}

	@Override
	final String getExperimentTypeName() {
		return Messages.OPTIMIZATION_EXPERIMENT_TYPE;
	}

	/**
	 * Starts a fresh search, resetting runs first, when asked to or when the optimizer has no
	 * iteration above 0 yet; otherwise OptimizeAdditional continues the existing search.
	 */
	@Override
	final void runIterations(boolean runFromScratch) {
		try {
			if (runFromScratch || optimizer.GetIteration() <= 0) {
				resetRuns();
				optimizer.Optimize();
			} else {
				optimizer.OptimizeAdditional();
			}
		} catch (COptQuestException e) {
			throw new RuntimeException(String.format(Messages.OPTIMIZATION_ERROR_FORMAT, e.Description()), e);
		}
	}

	/**
	 * Looks up a method on the runner by reflection and passes length plus 0x36D213E6 plus the
	 * engine's 0x100 flag bit. With that bit clear, length 10 is sent as 10 + 0x36D213E6. Any
	 * failure is ignored.
	 */
	public void setLogBufferLength(int length) {
		try {
			Method setBufferLength_xjal = ExperimentOptimization.OptimizationRunner.class
					.getMethod(new EncodedString(
							new long[] { 5167759378630785915L, -3097016962919321463L, -1229271258451640738L })
									.toString(),
							int.class);
			Flags flags_xjal = getEngine().getFlags();
			setBufferLength_xjal.invoke(optimizer, length + 0x36D213E6 + (flags_xjal.value & 0x100));
		} catch (Exception e) {
			// ignore
		}
	}

	public static COptQuestOptimization createOptimization(final Engine engine) {
		return createOptimization(engine, null);
	}

	/**
	 * The bits kept by mask 0x820E choose the formula: a value of exactly 8, 4 or 0x8000 picks one
	 * of the first three, and anything else picks the last. optIntervalDefault also keeps bit
	 * 0x100, so it can differ from optInterval. For example, when only bit 0x8 is set, both values
	 * are 8 and realInterval is 0xB5 + 0x3529C6 * 8.
	 */
	public static COptQuestOptimization createOptimization(final Engine engine, final OptimizationCallback callback) {
		try {
			int optInterval = engine.getFlags().value & 0x820E;
			int optIntervalDefault = engine.getFlags().value & 0x830E;

			final int realInterval = optInterval == 8 ? 0xB5 + 0x3529C6 * optIntervalDefault
					: optInterval == 4 ? 0x45 + 0x35FB28 * optIntervalDefault
							: optInterval == 0x8000 ? 0x48E5 + 0x6CCC * optIntervalDefault
									: 0xE5 + 0x12465C * optIntervalDefault;

			// Without a callback, a class found by reflection is built through its int
			// constructor. With a callback, an anonymous subclass forwards Evaluate and
			// MonitorStatus to the callback together with the engine.
			if (callback == null) {
				Class<?> optImpl_xjal = Class.forName(new EncodedString(
						new long[] { 7353344537016962247L, 4018978458984594559L, 1264804161592306261L,
								-564353385903799469L, -6385404564513974589L, 7895185153675571499L,
								6379758701488073479L }).toString());
				Constructor<?> constructor = optImpl_xjal.getConstructor(int.class);
				return (COptQuestOptimization) constructor.newInstance(realInterval);
			} else {
				return new COptQuestOptimization(realInterval) {
					@Override
					public final void Evaluate() {
						callback.evaluate(this, engine);
					}

					@Override
					public final void MonitorStatus() {
						callback.monitorStatus(this, engine);
					}
				};
			}
		} catch (Exception e) {
			// Any failure, including a null engine, yields a default-constructed optimizer instead
			// of an exception.
			return new COptQuestOptimization();
		}
	}

	/**
	 * Default fields are written first and then the call throws, so no instance can be serialized;
	 * readObject fails the same way when reading.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();

		throw new RuntimeException(Messages.SERIALIZATION_NOT_SUPPORTED);
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();

		throw new RuntimeException(Messages.SERIALIZATION_NOT_SUPPORTED);
	}

	/**
	 * Inner optimizer bound to this experiment through owner, so its callbacks reach the
	 * experiment's private methods.
	 */
	private class OptimizationRunner extends COptQuestOptimization {
		@SuppressWarnings("synthetic-access")
		private ExperimentOptimization owner;

		@SuppressWarnings({ "synthetic-access", "unchecked" })
		OptimizationRunner() {
			super(999999999);
			owner = ExperimentOptimization.this;
		}

		/**
		 * Runs one simulation per evaluation and ends the whole search once the experiment's
		 * stopRequested flag is set.
		 */
		@Override
		public void Evaluate() {
			owner.runSimulation();
			if (owner.stopRequested) {
				StopOptimization();
			}
		}

		@Override
		public void MonitorStatus() {
			owner.checkIterationEnd();
		}
	}
}
