package ixnorel.labri.structure;

/** Statistical tests on trees, used by TreeDfsCluster to decide where to cut. */
public class Statistic {

	/** Probability test on the maximal arity: p = 1 - (1 - ((m - 1) / m)^(arity - 1))^k. */
	public static boolean arityFunction(double arity, double leaves, double nodes, double threshold) {
		double k = nodes - leaves;
		if (k == 0) return true;
		double m = (nodes - 1) / k;
		double p = 1 - Math.pow(1 - Math.pow((m - 1) / m, arity - 1), k);
		return p >= threshold;
	}

	/** Probability test on the maximal segment length: q = k / (n m), p = 1 - (1 - q^maxSegment)^n. */
	public static boolean segmentFunction(double maxSegment, double leaves, double nodes, double threshold) {
		double k = nodes - leaves;
		if (k == 0) return true;
		double m = (nodes - 1) / k;
		double q = k / (nodes * m);
		double p = 1 - Math.pow(1 - Math.pow(q, maxSegment), nodes);
		return p >= threshold;
	}

	/** Both the arity and the segment tests. */
	public static boolean aritySegmentFunction(double arity, double maxSegment, double leaves, double nodes, double threshold) {
		return arityFunction(arity, leaves, nodes, threshold)
			&& segmentFunction(maxSegment, leaves, nodes, threshold);
	}
}
