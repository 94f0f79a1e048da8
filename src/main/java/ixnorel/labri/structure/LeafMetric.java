/*
 * Counts the leaves below a node in the stored graph: a node with no successors counts as 1, and
 * any other node sums its successors' LeafMetric values, obtained recursively through
 * getOrMakeMetric. Because values are summed, a leaf reached along two paths is counted twice.
 */
package ixnorel.labri.structure;

import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Metric;
import ixnorel.cwi.structure.MetricDouble;
import ixnorel.cwi.structure.MetricValue;
import ixnorel.cwi.structure.Node;

/**
 * LeafMetric : Double		return the number of leaf of the subgraph
 */
public class LeafMetric extends Metric {
	
	static public final String Name = "LeafMetric";

	public LeafMetric() { }
	
	public LeafMetric(Element e, Graph gc) {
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
	public static String getLabel() { return "(trees) Node Metric"; }

	public MetricValue calculateValue() {
		if (element instanceof Node) {

			double numberOfLeaves = 0;

			Iterator it = ((Node)element).getSuccessors(graph);
			// hasNext does not advance the iterator, so the same iterator is still used for the
			// loop below.
			if (!it.hasNext()) numberOfLeaves += 1;
			metricValue = new MetricDouble();
			// An inner node starts at 0 and gets its count only from its successors.
			metricValue.setValue(new MetricDouble(numberOfLeaves));			  
			while (it.hasNext()) {
				Node aSuccessor = (Node) it.next();
				Metric aSuccLeafMetric = aSuccessor.getOrMakeMetric(Name, graph);
				MetricValue baseLeaf = aSuccLeafMetric.getOrCalculateValue();
				// Example: a root with one leaf child and one child having two leaves gets 1 + 2 =
				// 3.
				metricValue.add(baseLeaf);
			}

			return metricValue;
		}else {
			// Elements that are not nodes get no value.
			return null;
		}
	}

}
