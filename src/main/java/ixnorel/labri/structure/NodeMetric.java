/*
 * Counts the nodes in the subgraph hanging from a node: the node itself plus the NodeMetric of
 * each successor in the stored graph, fetched or created recursively through getOrMakeMetric.
 * Summing means a node reachable along two paths is counted once per path.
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
 * NodeMetric : Double		return the number of node of the subgraph
 */
public class NodeMetric extends Metric {

	static public final String Name = "NodeMetric";

	public NodeMetric() { }

	public NodeMetric(Element e, Graph gc) {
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

			// The node counts itself, so a leaf yields 1.
			double numberOfNodes = 1;			
			metricValue = new MetricDouble();
			metricValue.setValue(new MetricDouble(numberOfNodes));

			Iterator it = ((Node)element).getSuccessors(graph);
			while (it.hasNext()) {
				Node aSuccessor = (Node) it.next();
				Metric aSuccNodeMetric = aSuccessor.getOrMakeMetric(Name, graph);
				MetricValue baseNode = aSuccNodeMetric.getOrCalculateValue();
				// Example: a root with a leaf child and a child that has one leaf gets 1 + 1 + 2 =
				// 4.
				metricValue.add(baseNode);
			}

			return metricValue;
		} else {
			// Elements that are not nodes get no value.
			return null;
		}
	}

}
