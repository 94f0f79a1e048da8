/*
 * Computes, for a node, the largest out-degree found at the node or anywhere below it, by
 * recursing through successors and reading their own ArityMetric from getOrMakeMetric. Degrees and
 * successors are taken in the stored graph context, and the acyclic, directed requirement keeps
 * that recursion from revisiting a node along a cycle.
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
 * ArityMetric : Double		return the maximal arity of the subgraph
 */
public class ArityMetric extends Metric {

	static public final String Name = "ArityMetric";

	public ArityMetric() { }

	public ArityMetric(Element e, Graph gc) {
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
	public static String getLabel() { return "(trees) Arity Metric"; }

	public MetricValue calculateValue() {
		if (element instanceof Node) {

			// Out-degree is counted only within the graph this metric was built for, not the
			// node's whole neighbourhood.
			double arity = ((Node)element).getOutgoingDegree(graph); // beware of the graph context
			metricValue = new MetricDouble();
			// Starts from the node's own degree so a leaf yields 0.
			metricValue.setValue(new MetricDouble(arity));			

			Iterator it = ((Node)element).getSuccessors(graph);
			while (it.hasNext()) {
				Node aSuccessor = (Node) it.next();
				Metric aSuccArityMetric = aSuccessor.getOrMakeMetric(Name, graph);
				MetricValue baseArity = aSuccArityMetric.getOrCalculateValue();		          
				// Keeps the maximum, e.g. own degree 2 with successor values 3 and 1 gives 3.
				if (baseArity.greaterThan(metricValue)) {
				  metricValue.setValue(baseArity);
				}
			}

			return metricValue;
		}else {
			// Elements that are not nodes, such as edges, get no value.
			return null;
		}
	}

}
