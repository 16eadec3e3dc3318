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
 * solutions (without any, the variables' suggested values, the middle of the range where none is
 * set), then tries the points at a shrinking distance from the best solution in each variable,
 * and a random untried point each time that distance is spent. Solutions that break a constraint
 * are skipped, and no solution is tried twice. Every iteration calls Evaluate() once per
 * replication (the user sets the objective and requirement values there) and MonitorStatus()
 * after each one. It ends after the maximum number of iterations (unless the stop is user
 * controlled), on StopOptimization(), on auto stop (AUTO_STOP_ITERATIONS iterations without a
 * better solution), or when no untried solution is found. The int given to the constructor seeds
 * the random points.
 */
public class COptQuestOptimization {
	static final int AUTO_STOP_ITERATIONS = 100;
	private static final int RANDOM_ATTEMPTS = 1000;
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

	private final Set<String> tried = new HashSet<>();
	private final Deque<long[]> candidates = new ArrayDeque<>();
	private long[] start;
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
		this.objective = objective;
	}

	public void AddVariable(COptQuestVariable variable) throws COptQuestException {
		variables.add(variable);
	}

	/** Adds the variables' present suggested values as one solution to try first. */
	public void AddSuggestedSolution() throws COptQuestException {
		suggestedSolutions.add(suggestedValues());
	}

	private double[] suggestedValues() {
		double[] values = new double[variables.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = variables.get(i).suggestedValue;
		}
		return values;
	}

	public void AddConstraint(COptQuestConstraint constraint) {
		constraints.add(constraint);
	}

	/** Reads the equation over the variables added so far. */
	public void AddConstraint(COptQuestStringConstraint constraint) throws COptQuestException {
		Equation equation = new Equation(constraint.equation, variables);
		if (rejectNonLinear && equation.nonLinear) {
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
		variableReplications = type == 1;
		this.confidenceType = confidenceType;
		desiredHalfWidth = halfWidth;
	}

	public void SetMinimumReplications(int replications) throws COptQuestException {
		minimumReplications = replications;
	}

	public void SetMaximumReplications(int replications) throws COptQuestException {
		maximumReplications = replications;
	}

	/** Starts over: forgets every solution and runs the iterations. */
	public void Optimize() throws COptQuestException {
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
			candidates.add(indicesOf(suggestedValues()));
		}
		start = candidates.peekFirst();
		initialRadius = radius = Math.max(1, largest / 4);
		iterate();
	}

	/** Goes on from where the last Optimize() or OptimizeAdditional() stopped. */
	public void OptimizeAdditional() throws COptQuestException {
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
		return current.objective;
	}

	public boolean IsCurrentFeasible() throws COptQuestException {
		return current.feasible;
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
		return best().replications;
	}

	public boolean IsBestFeasible() throws COptQuestException {
		return best().feasible;
	}

	/** Selects the solution of the given rank (1 is the best) for the GetNthBest... calls. */
	public void SetNthBest(int rank) throws COptQuestException {
		nthBest = solutions.get(rank - 1);
		for (int i = 0; i < variables.size(); i++) {
			variables.get(i).nthBestValue = nthBest.values[i];
		}
	}

	public int GetNthBestIteration() throws COptQuestException {
		return nthBest.iteration;
	}

	public int GetNthBestReplications() throws COptQuestException {
		return nthBest.replications;
	}

	public double GetNthBestObjectiveValue() throws COptQuestException {
		return nthBest.objective;
	}

	public boolean IsNthBestFeasible() throws COptQuestException {
		return nthBest.feasible;
	}

	private void iterate() {
		stopped = false;
		while (!stopped && (userControlledStop || iteration < maximumIterations)
				&& !(autoStop && iteration - Math.max(0, GetBestIteration()) >= AUTO_STOP_ITERATIONS)) {
			long[] point = nextCandidate();
			if (point == null) {
				break;
			}
			evaluate(point);
		}
	}

	/** One iteration: its replications, then the solution joins the list when complete. */
	private void evaluate(long[] point) {
		iteration++;
		Solution solution = new Solution(iteration, point, values(point));
		for (int i = 0; i < point.length; i++) {
			variables.get(i).currentValue = solution.values[i];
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
			solution.feasible = true;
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

	/** Keeps the solutions best first: feasible before infeasible, then by objective (a missing one last); ties keep the earlier. */
	private void add(Solution solution) {
		int position = 0;
		while (position < solutions.size() && !better(solution, solutions.get(position))) {
			position++;
		}
		solutions.add(position, solution);
		if (position == 0) {
			for (int i = 0; i < variables.size(); i++) {
				variables.get(i).bestValue = solution.values[i];
			}
		}
	}

	private boolean better(Solution a, Solution b) {
		if (a.feasible != b.feasible) {
			return a.feasible;
		}
		if (Double.isNaN(b.objective)) {
			return !Double.isNaN(a.objective);
		}
		return objective.minimize ? a.objective < b.objective : a.objective > b.objective;
	}

	private Solution best() {
		return solutions.isEmpty() ? null : solutions.get(0);
	}

	/**
	 * The next untried solution that keeps the constraints: queued ones first, then the points at
	 * the present distance around the best (the distance halves each time), then a random one when
	 * the distance is spent. null when none is found.
	 */
	private long[] nextCandidate() {
		while (true) {
			long[] point = candidates.pollFirst();
			if (point == null) {
				if (radius < 1) {
					radius = initialRadius;
					return randomCandidate();
				}
				long[] center = solutions.isEmpty() ? start : solutions.get(0).point;
				for (int i = 0; i < center.length; i++) {
					for (long step : new long[] { radius, -radius }) {
						long[] next = center.clone();
						next[i] = Math.max(0, Math.min(variables.get(i).lastIndex(), center[i] + step));
						candidates.add(next);
					}
				}
				radius /= 2;
			} else if (tried.add(Arrays.toString(point)) && satisfiesConstraints(values(point))) {
				return point;
			}
		}
	}

	private long[] randomCandidate() {
		for (int attempt = 0; attempt < RANDOM_ATTEMPTS; attempt++) {
			long[] point = new long[variables.size()];
			for (int i = 0; i < point.length; i++) {
				point[i] = (long) (random.nextDouble() * (variables.get(i).lastIndex() + 1));
			}
			if (tried.add(Arrays.toString(point)) && satisfiesConstraints(values(point))) {
				return point;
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

	/**
	 * A string constraint "left op right" (op one of &lt;=, &gt;=, ==, &lt;, &gt;, =), its sides
	 * made of numbers, the variables' names, + - * / and parentheses. It is read anew on every
	 * check; nonLinear tells whether a side multiplies or divides by a variable.
	 */
	private static class Equation {
		private static final String[] OPERATORS = { "<=", ">=", "==", "<", ">", "=" };
		private final String text;
		private final List<COptQuestVariable> variables;
		private double[] values;
		private int position;
		/** degree of the part read last: 0 constant, 1 linear, 2 non-linear */
		private int degree;
		boolean nonLinear;

		Equation(String text, List<COptQuestVariable> variables) throws COptQuestException {
			this.text = text;
			this.variables = variables;
			compare(new double[variables.size()]);
		}

		boolean holds(double[] values) {
			try {
				return compare(values);
			} catch (COptQuestException e) {
				return false;
			}
		}

		private boolean compare(double[] values) throws COptQuestException {
			this.values = values;
			position = 0;
			double l = sum();
			int leftDegree = degree;
			next();
			String operator = null;
			for (String candidate : OPERATORS) {
				if (text.startsWith(candidate, position)) {
					operator = candidate;
					break;
				}
			}
			if (operator == null) {
				throw error("comparison expected");
			}
			position += operator.length();
			double r = sum();
			if (next() != 0) {
				throw error("unexpected text");
			}
			nonLinear = Math.max(leftDegree, degree) > 1;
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

		private double sum() throws COptQuestException {
			double value = product();
			int sumDegree = degree;
			for (char c = next(); c == '+' || c == '-'; c = next()) {
				position++;
				double b = product();
				value = c == '+' ? value + b : value - b;
				sumDegree = Math.max(sumDegree, degree);
			}
			degree = sumDegree;
			return value;
		}

		private double product() throws COptQuestException {
			double value = factor();
			int productDegree = degree;
			for (char c = next(); c == '*' || c == '/'; c = next()) {
				position++;
				double b = factor();
				value = c == '*' ? value * b : value / b;
				productDegree = Math.min(2, c == '*' ? productDegree + degree : degree == 0 ? productDegree : 2);
			}
			degree = productDegree;
			return value;
		}

		private double factor() throws COptQuestException {
			char c = next();
			if (c == '-' || c == '+') {
				position++;
				double value = factor();
				return c == '-' ? -value : value;
			}
			if (c == '(') {
				position++;
				double value = sum();
				if (next() != ')') {
					throw error("')' expected");
				}
				position++;
				return value;
			}
			int begin = position;
			degree = 0;
			if (Character.isDigit(c) || c == '.') {
				while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.')) {
					position++;
				}
				try {
					return Double.parseDouble(text.substring(begin, position));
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
						degree = 1;
						return values[i];
					}
				}
				throw error("unknown variable " + name);
			}
			throw error("operand expected");
		}

		/** The next character after spaces, 0 at the end */
		private char next() {
			while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
				position++;
			}
			return position < text.length() ? text.charAt(position) : 0;
		}

		private COptQuestException error(String what) {
			return new COptQuestException("Bad constraint \"" + text + "\" at " + position + ": " + what);
		}
	}
}
