/*
 * Stand-in for the OptQuest optimizer library (com.opttek.optquest), which no registry serves.
 * Written from its callers in the engine; only what they call is here.
 */
package com.opttek.optquest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * A small optimizer over the step grids of its variables. Optimize() first tries the suggested
 * solutions (or, without any, the variables' suggested values, the middle of the range where none
 * is set), then searches around the best solution found with a pattern of shrinking steps, and
 * jumps to untried grid points once the pattern is spent. Solutions that break a constraint are
 * skipped, and no solution is tried twice. Every iteration calls Evaluate() once per replication
 * (the user sets the objective and requirement values there) and MonitorStatus() after each one.
 * It ends after the maximum number of iterations (unless the stop is user controlled), on
 * StopOptimization(), on auto stop (AUTO_STOP_ITERATIONS iterations without a better solution),
 * or when no untried solution is left. The int given to the constructor seeds the random jumps.
 */
public class COptQuestOptimization {
	static final int AUTO_STOP_ITERATIONS = 100;
	private static final int RANDOM_ATTEMPTS = 1000;
	private static final double ENUMERATION_LIMIT = 1e6;
	/** z values of the confidence levels 80, 90, 95, 98 and 99 % (confidence type 0 to 4) */
	private static final double[] CONFIDENCE_Z = { 1.282, 1.645, 1.960, 2.326, 2.576 };
	private static final double TOLERANCE = 1e-9;

	private final Random random;

	private final List<COptQuestVariable> variables = new ArrayList<>();
	private COptQuestUserControlledObjective objective;
	private final List<COptQuestConstraint> constraints = new ArrayList<>();
	private final List<Equation> equations = new ArrayList<>();
	private final List<COptQuestRequirement> requirements = new ArrayList<>();
	private final List<double[]> suggestedSolutions = new ArrayList<>();

	private int maximumIterations = 100;
	private boolean autoStop;
	private boolean userControlledStop;
	private boolean rejectNonLinear;
	private boolean useReplications;
	private boolean variableReplications;
	private int confidenceType = 1;
	private double desiredHalfWidth;
	private int minimumReplications = 1;
	private int maximumReplications = 1;

	private volatile boolean stopped;
	private boolean running;
	private boolean prepared;

	private final Set<String> tried = new HashSet<>();
	private final Deque<long[]> candidates = new ArrayDeque<>();
	private long[] start;
	private Object builtAround;
	private long radius;
	private long initialRadius;

	private int iteration;
	private int replication;
	private boolean lastReplication;
	private Solution current;
	private Solution nthBest;
	/** every evaluated solution, best first */
	private final List<Solution> solutions = new ArrayList<>();

	public COptQuestOptimization() {
		this(0);
	}

	public COptQuestOptimization(int seed) {
		random = new Random(seed);
	}

	/** Hook: run the model with the variables' current values and set the objective's value. */
	public void Evaluate() {
	}

	/** Hook: called after every evaluation. */
	public void MonitorStatus() {
	}

	public void AddObjective(COptQuestUserControlledObjective objective) throws COptQuestException {
		if (objective == null || this.objective != null) {
			throw new COptQuestException("The optimization takes exactly one objective");
		}
		this.objective = objective;
	}

	public void AddVariable(COptQuestVariable variable) throws COptQuestException {
		if (variable == null || variables.contains(variable)) {
			throw new COptQuestException("Variable is null or already added");
		}
		checkNotRunning();
		variables.add(variable);
	}

	/** Adds the variables' present suggested values as one solution to try first. */
	public void AddSuggestedSolution() throws COptQuestException {
		if (variables.isEmpty()) {
			throw new COptQuestException("No variables to suggest a solution for");
		}
		double[] values = new double[variables.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = variables.get(i).suggestedValue;
		}
		suggestedSolutions.add(values);
	}

	public void AddConstraint(COptQuestConstraint constraint) {
		constraints.add(constraint);
	}

	public void AddConstraint(COptQuestStringConstraint constraint) throws COptQuestException {
		if (constraint == null || constraint.equation == null) {
			throw new COptQuestException("Constraint has no equation");
		}
		Equation equation = new Equation(constraint.equation, variables);
		if (rejectNonLinear && equation.degree > 1) {
			throw new COptQuestException("Non-linear constraint rejected: " + constraint.equation);
		}
		equations.add(equation);
	}

	public void AddRequirement(COptQuestRequirement requirement) {
		requirements.add(requirement);
	}

	public void SetRejectNonLinear(boolean reject) {
		rejectNonLinear = reject;
	}

	public void SetMaximumIterations(int maximumIterations) {
		this.maximumIterations = maximumIterations;
	}

	public int GetMaximumIterations() {
		return maximumIterations;
	}

	public void SetAutoStop(boolean autoStop) {
		this.autoStop = autoStop;
	}

	public void SetUserControlledStop(boolean userControlledStop) {
		this.userControlledStop = userControlledStop;
	}

	public void StopOptimization() {
		stopped = true;
	}

	public void SetUseReplications(boolean use) throws COptQuestException {
		checkNotRunning();
		useReplications = use;
	}

	public boolean GetUseReplications() throws COptQuestException {
		return useReplications;
	}

	/**
	 * type 0: a fixed number of replications (the minimum); type 1: more, up to the maximum, until
	 * the confidence interval of the objective at level confidenceType is no wider than
	 * +/- halfWidth.
	 */
	public void SetReplicationConfidence(int type, int confidenceType, double halfWidth) throws COptQuestException {
		if (type < 0 || type > 1 || confidenceType < 0 || confidenceType >= CONFIDENCE_Z.length || !(halfWidth >= 0)) {
			throw new COptQuestException("Invalid replication confidence settings");
		}
		checkNotRunning();
		variableReplications = type == 1;
		this.confidenceType = confidenceType;
		desiredHalfWidth = halfWidth;
	}

	public void SetMinimumReplications(int replications) throws COptQuestException {
		if (replications < 1) {
			throw new COptQuestException("Minimum replications must be at least 1");
		}
		checkNotRunning();
		minimumReplications = replications;
	}

	public void SetMaximumReplications(int replications) throws COptQuestException {
		if (replications < 1) {
			throw new COptQuestException("Maximum replications must be at least 1");
		}
		checkNotRunning();
		maximumReplications = replications;
	}

	/** Starts over: forgets every solution and runs the iterations. */
	public void Optimize() throws COptQuestException {
		checkSetup();
		iteration = 0;
		replication = 0;
		lastReplication = false;
		current = null;
		nthBest = null;
		solutions.clear();
		tried.clear();
		candidates.clear();
		long largest = 0;
		for (COptQuestVariable v : variables) {
			v.currentValue = v.bestValue = v.nthBestValue = Double.NaN;
			largest = Math.max(largest, v.lastIndex());
		}
		for (double[] values : suggestedSolutions) {
			candidates.add(indicesOf(values));
		}
		if (candidates.isEmpty()) {
			double[] values = new double[variables.size()];
			for (int i = 0; i < values.length; i++) {
				COptQuestVariable v = variables.get(i);
				values[i] = v.suggestedValue;
			}
			candidates.add(indicesOf(values));
		}
		start = candidates.peekFirst();
		builtAround = null;
		initialRadius = radius = Math.max(1, largest / 4);
		prepared = true;
		iterate();
	}

	/** Goes on from where the last Optimize() or OptimizeAdditional() stopped. */
	public void OptimizeAdditional() throws COptQuestException {
		if (!prepared) {
			Optimize();
			return;
		}
		checkSetup();
		iterate();
	}

	public int GetIteration() {
		return iteration;
	}

	public int GetReplication() throws COptQuestException {
		return replication;
	}

	public boolean IsLastReplication() throws COptQuestException {
		return lastReplication;
	}

	public double GetCurrentObjectiveValue() throws COptQuestException {
		return solution(current, "No solution has been evaluated yet").objective;
	}

	public boolean IsCurrentFeasible() throws COptQuestException {
		return solution(current, "No solution has been evaluated yet").feasible;
	}

	/** -1 before any solution is complete */
	public int GetBestIteration() {
		return solutions.isEmpty() ? -1 : solutions.get(0).iteration;
	}

	/** NaN before any solution is complete */
	public double GetBestObjectiveValue() {
		return solutions.isEmpty() ? Double.NaN : solutions.get(0).objective;
	}

	public int GetBestReplications() throws COptQuestException {
		return solution(best(), "No solution has been found yet").replications;
	}

	public boolean IsBestFeasible() throws COptQuestException {
		return solution(best(), "No solution has been found yet").feasible;
	}

	/** Selects the solution of the given rank (1 is the best) for the GetNthBest... calls. */
	public void SetNthBest(int rank) throws COptQuestException {
		if (rank < 1 || rank > solutions.size()) {
			throw new COptQuestException("No solution of rank " + rank + " (" + solutions.size() + " found)");
		}
		nthBest = solutions.get(rank - 1);
		for (int i = 0; i < variables.size(); i++) {
			variables.get(i).nthBestValue = nthBest.values[i];
		}
	}

	public int GetNthBestIteration() throws COptQuestException {
		return solution(nthBest, "No n-th best solution selected").iteration;
	}

	public int GetNthBestReplications() throws COptQuestException {
		return solution(nthBest, "No n-th best solution selected").replications;
	}

	public double GetNthBestObjectiveValue() throws COptQuestException {
		return solution(nthBest, "No n-th best solution selected").objective;
	}

	public boolean IsNthBestFeasible() throws COptQuestException {
		return solution(nthBest, "No n-th best solution selected").feasible;
	}

	private void iterate() {
		stopped = false;
		running = true;
		try {
			while (!stopped && (userControlledStop || iteration < maximumIterations)
					&& !(autoStop && iteration - Math.max(0, GetBestIteration()) >= AUTO_STOP_ITERATIONS)) {
				long[] point = nextCandidate();
				if (point == null) {
					break; // every solution has been tried
				}
				evaluate(point);
			}
		} finally {
			running = false;
		}
	}

	private void evaluate(long[] point) {
		iteration++;
		Solution solution = new Solution(iteration, point, new double[variables.size()]);
		for (int i = 0; i < point.length; i++) {
			COptQuestVariable v = variables.get(i);
			solution.values[i] = v.currentValue = v.valueAt(point[i]);
		}
		current = solution;
		double sum = 0;
		double sumOfSquares = 0;
		double[] requirementSums = new double[requirements.size()];
		replication = 0;
		do {
			replication++;
			objective.currentValue = Double.NaN;
			for (COptQuestRequirement r : requirements) {
				r.currentValue = Double.NaN;
			}
			Evaluate();
			double value = objective.currentValue;
			sum += value;
			sumOfSquares += value * value;
			solution.objective = sum / replication;
			solution.replications = replication;
			solution.feasible = satisfiesConstraints(solution.values);
			for (int k = 0; k < requirementSums.length; k++) {
				COptQuestRequirement r = requirements.get(k);
				requirementSums[k] += r.currentValue;
				solution.feasible &= r.isMet(requirementSums[k] / replication);
			}
			lastReplication = stopped || !useReplications || replication >= maximumReplications
					|| replication >= minimumReplications && (!variableReplications || halfWidth(sum, sumOfSquares, replication) <= desiredHalfWidth);
			if (lastReplication) {
				add(solution);
			}
			MonitorStatus();
		} while (!lastReplication);
	}

	private double halfWidth(double sum, double sumOfSquares, int n) {
		if (n < 2) {
			return Double.POSITIVE_INFINITY;
		}
		double variance = Math.max(0, (sumOfSquares - sum * sum / n) / (n - 1));
		return CONFIDENCE_Z[confidenceType] * Math.sqrt(variance / n);
	}

	/** Keeps the solutions best first (feasible before infeasible, then by objective; ties keep the earlier). */
	private void add(Solution solution) {
		int position = 0;
		while (position < solutions.size() && compare(solutions.get(position), solution) <= 0) {
			position++;
		}
		solutions.add(position, solution);
		if (position == 0) {
			for (int i = 0; i < variables.size(); i++) {
				variables.get(i).bestValue = solution.values[i];
			}
		}
	}

	private int compare(Solution a, Solution b) {
		if (a.feasible != b.feasible) {
			return a.feasible ? -1 : 1;
		}
		boolean aUnknown = Double.isNaN(a.objective);
		boolean bUnknown = Double.isNaN(b.objective);
		if (aUnknown || bUnknown) {
			return aUnknown == bUnknown ? 0 : aUnknown ? 1 : -1;
		}
		return objective.minimize ? Double.compare(a.objective, b.objective) : Double.compare(b.objective, a.objective);
	}

	private Solution best() {
		return solutions.isEmpty() ? null : solutions.get(0);
	}

	/**
	 * The next untried solution that keeps the constraints: queued ones first, then a pattern
	 * around the best (rebuilt when the best changes, with half the step when it does not), then a
	 * random one. null when none is left.
	 */
	private long[] nextCandidate() {
		while (true) {
			while (!candidates.isEmpty()) {
				long[] point = candidates.pollFirst();
				if (tried.add(Arrays.toString(point)) && satisfiesConstraints(values(point))) {
					return point;
				}
			}
			Solution best = best();
			Object center = best != null ? best : start;
			if (center != builtAround) {
				builtAround = center;
			} else if (radius > 1) {
				radius /= 2;
			} else {
				radius = initialRadius;
				return randomCandidate();
			}
			long[] centerPoint = best != null ? best.point : start;
			for (int i = 0; i < centerPoint.length; i++) {
				long last = variables.get(i).lastIndex();
				for (long step : new long[] { radius, -radius }) {
					long[] point = centerPoint.clone();
					point[i] = Math.max(0, Math.min(last, centerPoint[i] + step));
					if (point[i] != centerPoint[i]) {
						candidates.add(point);
					}
				}
			}
		}
	}

	private long[] randomCandidate() {
		double size = 1;
		for (int attempt = 0; attempt < RANDOM_ATTEMPTS; attempt++) {
			long[] point = new long[variables.size()];
			for (int i = 0; i < point.length; i++) {
				point[i] = (long) (random.nextDouble() * (variables.get(i).lastIndex() + 1));
			}
			if (tried.add(Arrays.toString(point)) && satisfiesConstraints(values(point))) {
				return point;
			}
		}
		for (COptQuestVariable v : variables) {
			size *= v.lastIndex() + 1;
		}
		if (size <= ENUMERATION_LIMIT) {
			long[] point = new long[variables.size()];
			while (true) {
				if (tried.add(Arrays.toString(point)) && satisfiesConstraints(values(point))) {
					return point.clone();
				}
				int i = 0;
				while (i < point.length && ++point[i] > variables.get(i).lastIndex()) {
					point[i++] = 0;
				}
				if (i == point.length) {
					break;
				}
			}
		}
		return null;
	}

	private boolean satisfiesConstraints(double[] values) {
		for (COptQuestConstraint c : constraints) {
			double sum = 0;
			for (int k = 0; k < c.variables.size(); k++) {
				sum += c.coefficients.get(k) * values[variables.indexOf(c.variables.get(k))];
			}
			if (sum > c.rhs + TOLERANCE * Math.max(1, Math.abs(c.rhs))) {
				return false;
			}
		}
		for (Equation e : equations) {
			if (!e.holds(values)) {
				return false;
			}
		}
		return true;
	}

	private double[] values(long[] point) {
		double[] values = new double[point.length];
		for (int i = 0; i < point.length; i++) {
			values[i] = variables.get(i).valueAt(point[i]);
		}
		return values;
	}

	/** Grid point nearest to the values; a missing value stands for the middle of the range */
	private long[] indicesOf(double[] values) {
		long[] point = new long[values.length];
		for (int i = 0; i < values.length; i++) {
			COptQuestVariable v = variables.get(i);
			point[i] = Double.isNaN(values[i]) ? v.lastIndex() / 2 : v.indexOf(values[i]);
		}
		return point;
	}

	private void checkSetup() throws COptQuestException {
		checkNotRunning();
		if (objective == null) {
			throw new COptQuestException("No objective");
		}
		if (variables.isEmpty()) {
			throw new COptQuestException("No variables");
		}
		for (COptQuestVariable v : variables) {
			if (v.lowerBound > v.upperBound) {
				throw new COptQuestException("Lower bound of variable " + v.name + " is above its upper bound");
			}
		}
		for (COptQuestConstraint c : constraints) {
			for (COptQuestVariable v : c.variables) {
				if (!variables.contains(v)) {
					throw new COptQuestException("Constraint uses variable " + v.name + " which is not added");
				}
			}
		}
		if (useReplications && minimumReplications > maximumReplications) {
			throw new COptQuestException("Minimum replications exceed the maximum");
		}
	}

	private void checkNotRunning() throws COptQuestException {
		if (running) {
			throw new COptQuestException("Not allowed while the optimization runs");
		}
	}

	private static Solution solution(Solution solution, String missing) throws COptQuestException {
		if (solution == null) {
			throw new COptQuestException(missing);
		}
		return solution;
	}

	private static class Solution {
		final int iteration;
		final long[] point;
		final double[] values;
		double objective = Double.NaN;
		int replications;
		boolean feasible;

		Solution(int iteration, long[] point, double[] values) {
			this.iteration = iteration;
			this.point = point;
			this.values = values;
		}
	}

	/** Value of an expression over the variables' values */
	private interface Term {
		double value(double[] values);
	}

	/**
	 * A string constraint read into terms: left op right, with op one of &lt;=, &gt;=, &lt;, &gt;,
	 * = (or ==). degree is the polynomial degree of the sides (2 stands for any non-linear form).
	 */
	private static class Equation {
		private final String text;
		private final List<COptQuestVariable> variables;
		private int position;
		private int degree;
		private final Term left;
		private final Term right;
		private final String operator;

		Equation(String text, List<COptQuestVariable> variables) throws COptQuestException {
			this.text = text;
			this.variables = variables;
			left = sum();
			skipSpaces();
			String op = null;
			for (String candidate : new String[] { "<=", ">=", "==", "<", ">", "=" }) {
				if (text.startsWith(candidate, position)) {
					op = candidate;
					break;
				}
			}
			if (op == null) {
				throw error("comparison expected");
			}
			position += op.length();
			operator = op;
			right = sum();
			skipSpaces();
			if (position < text.length()) {
				throw error("unexpected text");
			}
		}

		boolean holds(double[] values) {
			double l = left.value(values);
			double r = right.value(values);
			double tolerance = TOLERANCE * Math.max(1, Math.max(Math.abs(l), Math.abs(r)));
			switch (operator) {
			case "<=":
				return l <= r + tolerance;
			case ">=":
				return l >= r - tolerance;
			case "<":
				return l < r - tolerance;
			case ">":
				return l > r + tolerance;
			default:
				return Math.abs(l - r) <= tolerance;
			}
		}

		private Term sum() throws COptQuestException {
			Term term = product();
			int termDegree = degree;
			while (true) {
				skipSpaces();
				if (position < text.length() && (text.charAt(position) == '+' || text.charAt(position) == '-')) {
					boolean plus = text.charAt(position++) == '+';
					Term a = term;
					Term b = product();
					termDegree = Math.max(termDegree, degree);
					term = plus ? v -> a.value(v) + b.value(v) : v -> a.value(v) - b.value(v);
				} else {
					degree = termDegree;
					return term;
				}
			}
		}

		private Term product() throws COptQuestException {
			Term term = factor();
			int termDegree = degree;
			while (true) {
				skipSpaces();
				if (position < text.length() && (text.charAt(position) == '*' || text.charAt(position) == '/')) {
					boolean times = text.charAt(position++) == '*';
					Term a = term;
					Term b = factor();
					termDegree = Math.min(2, times ? termDegree + degree : degree == 0 ? termDegree : 2);
					term = times ? v -> a.value(v) * b.value(v) : v -> a.value(v) / b.value(v);
				} else {
					degree = termDegree;
					return term;
				}
			}
		}

		private Term factor() throws COptQuestException {
			skipSpaces();
			if (position >= text.length()) {
				throw error("operand expected");
			}
			char c = text.charAt(position);
			if (c == '-' || c == '+') {
				position++;
				Term operand = factor();
				return c == '-' ? v -> -operand.value(v) : operand;
			}
			if (c == '(') {
				position++;
				Term inner = sum();
				skipSpaces();
				if (position >= text.length() || text.charAt(position) != ')') {
					throw error("')' expected");
				}
				position++;
				return inner;
			}
			int begin = position;
			if (Character.isDigit(c) || c == '.') {
				while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.'
						|| (text.charAt(position) == 'e' || text.charAt(position) == 'E') && position + 1 < text.length()
						|| (text.charAt(position) == '+' || text.charAt(position) == '-') && "eE".indexOf(text.charAt(position - 1)) >= 0)) {
					position++;
				}
				try {
					double constant = Double.parseDouble(text.substring(begin, position));
					degree = 0;
					return v -> constant;
				} catch (NumberFormatException e) {
					throw error("bad number");
				}
			}
			if (Character.isJavaIdentifierStart(c)) {
				while (position < text.length() && Character.isJavaIdentifierPart(text.charAt(position))) {
					position++;
				}
				String name = text.substring(begin, position);
				for (int i = 0; i < variables.size(); i++) {
					if (name.equals(variables.get(i).name)) {
						int index = i;
						degree = 1;
						return v -> v[index];
					}
				}
				throw error("unknown variable " + name);
			}
			throw error("unexpected '" + c + "'");
		}

		private void skipSpaces() {
			while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
				position++;
			}
		}

		private COptQuestException error(String what) {
			return new COptQuestException("Bad constraint \"" + text + "\" at " + position + ": " + what);
		}
	}
}
