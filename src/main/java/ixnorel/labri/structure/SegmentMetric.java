package ixnorel.labri.structure;

import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Metric;
import ixnorel.cwi.structure.MetricValue;
import ixnorel.cwi.structure.MetricVector;
import ixnorel.cwi.structure.Node;

/**
 * SegmentMetric : vector of two values		the length of the segment starting at the node
 * (reset at nodes with more than one successor) and the maximal segment length of the subgraph
 */
public class SegmentMetric extends Metric {
	
	static public final String Name = "SegmentMetric";

	public SegmentMetric() { }
	
	public SegmentMetric(Element e, Graph gc) {
		super(e,gc);
	}
	
	public Expression setRequirements() {
		Expression requirements = null;
		// graph is acyclic
		requirements = Expression.addRequirement(requirements, "isAcyclic", Boolean.TRUE);
		// graph is directed
		requirements = Expression.addRequirement(requirements, "isDirected", Boolean.TRUE);
		return requirements;
	}
	public String getName() { return Name; }
	public static String getLabel() { return "(trees) Segment Metric"; }

	/**
	 * [0] is one more than the largest successor [0], and 0 at leaves and at branching nodes. [1]
	 * is the largest [0] seen anywhere below. For example, with a→b→c and c a leaf: c=[0,0],
	 * b=[1,1], a=[2,2]. If a had a second successor, a would become [0,2].
	 */
	public MetricValue calculateValue() {
		if (element instanceof Node) {
			
			double arity = ((Node)element).getOutgoingDegree(graph); // beware of the graph context
			double [] tabSeg = new double [2];
			for (int i = 0; i < 2; i++) tabSeg[i] = 0.0; 
			
			double currentStepSeg = 0.0;
			double currentMaxSeg = 0.0;
			
			metricValue = new MetricVector(2); // 0 => MinLength; 1 => MaxLength
			metricValue.setValue(new MetricVector(tabSeg));
			
			
			// Leaves keep [0,0].
			if (arity != 0){ // not leaf
				Iterator it = ((Node)element).getSuccessors(graph);
				while (it.hasNext()) { 
					Node aSuccessor = (Node) it.next();
					Metric aSuccSegmentMetric = aSuccessor.getOrMakeMetric(Name, graph);
					MetricValue baseSegment = aSuccSegmentMetric.getOrCalculateValue();
					double [] aSuccTab = (double[])baseSegment.getValue();
					currentStepSeg = aSuccTab[0] + 1; 
					double[] metricTab = (double[])metricValue.getValue();
					metricTab[0] = Math.max(metricTab[0], currentStepSeg);
					currentMaxSeg = Math.max(aSuccTab[1], currentStepSeg);
					metricTab[1] = Math.max(metricTab[1], currentMaxSeg);
				}
				// A branching node restarts the segment so the nodes above count from here, while
				// [1] keeps the longest segment found below.
				if (arity > 1){
					double[] tab = (double[])metricValue.getValue();
					tab[0] = 0.0; 
				}
			}
			
			return metricValue;
		}else {
			return null;
		}
	}

}
