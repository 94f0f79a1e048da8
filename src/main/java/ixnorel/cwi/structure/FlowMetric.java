/*
 * Computes a flow value for every node and edge of a directed acyclic graph. A node with no
 * incoming edges has flow 1, any other node sums the flows of its incoming edges, and each edge
 * takes its source's flow split evenly over the source's outgoing edges. calculateValue works on
 * demand, recursing through neighbours' metrics, while calculateGlobally pushes values outward
 * layer by layer from the entry nodes. The density functions and their inverses are piecewise
 * exponential curves whose constants setExponents picks from the graph, so a graph must be held
 * before they are used.
 */
package ixnorel.cwi.structure;

import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.framework.PropertyInfo;

public class FlowMetric extends Metric
{
	public static final String Name = "Flow Metric";
	/**
	 * Curve constants for the density functions; they stay zero until a graph is supplied through
	 * the two-argument constructor or setGraph.
	 */
	private double nodeA, nodeB, nodeC, edgeExp, inverseDensityExp;

	public FlowMetric() { super(); }

	public FlowMetric(Element theElement, Graph theGraph) {
		super(theElement, theGraph);
		setExponents();
	}

	/**
	 * Only a missing graph is replaced, but the constants are recomputed every time, from
	 * whichever graph is then held.
	 */
	public void setGraph(Graph g) {
		if (graph == null)
			graph = g;
		setExponents();
	}

	public Expression setRequirements()
		{
			// Chains both conditions into one expression, passing the previous result in so that
			// each requirement is added to it.
			Expression requirements = Expression.addRequirement(null, "isAcyclic", Boolean.TRUE);
			requirements = Expression.addRequirement(requirements, "isDirected", Boolean.TRUE);
			return requirements;
		}

	public String getName() { return Name; }
	public static String getLabel() { return Name; }

	protected MetricValue calculateValue() {
		if (element instanceof Node) {
			// a node without incoming edges: its value
			// is 1
			if (((Node) element).getIncomingDegree(graph) == 0)
				metricValue = new MetricDouble(1.0);
			// any other node: its value is the sum
			// of the flows of its incoming edges
			else {
				MetricDouble summedContributions = new MetricDouble(0.0);
				Iterator incomingEdges = ((Node) element).getIncomingEdges(graph);
				while(incomingEdges.hasNext()) {
					Edge incoming = (Edge) incomingEdges.next();
					Metric inFlowMetric = incoming.getOrMakeMetric(getName(), graph);
					summedContributions.add(inFlowMetric.getOrCalculateValue());
				}
				metricValue = summedContributions;
			}
		}

		// An edge contributes equally to the flow of its source
		// Therefore an edge has the flow of its source, divided
		// by its total number of output edges.
		else {
			Node source = ((Edge) element).getSource();
			// The source has at least this edge going out, so the degree is positive; with three
			// outgoing edges and a source flow of 1, each edge gets 1/3.
			double ratio = 1.0 / source.getOutgoingDegree(graph);
			Metric sourceFlowMetric = source.getOrMakeMetric(Name, graph);
			MetricValue sourceFlowValue = sourceFlowMetric.getOrCalculateValue();
			metricValue = new MetricDouble();
			metricValue.setValue(sourceFlowValue);
			metricValue.multiply(ratio);
		}
		
		return metricValue;
    }

	public void calculateGlobally() {
		OrderedSet currentLayer = graph.getEntryNodesSet();
		OrderedSet nextLayer = new OrderedSet();
		// Layer k holds the targets reached by k edges from the entry nodes; since the graph is
		// acyclic, path lengths are bounded and the loop ends once a layer holds only nodes
		// without outgoing edges.
		while (!currentLayer.isEmpty()) {
			nextLayer.clear();
			Iterator currentLayerIter = currentLayer.iterator();
			while (currentLayerIter.hasNext()) {
				Node node = (Node) currentLayerIter.next();
				Metric nodeMetric = node.getOrMakeMetric(getName(), graph);
				MetricValue nodeMetricValue = nodeMetric.getOrCalculateValue();
				
				int outDegree = node.getOutgoingDegree(graph);
				// For a node with no outgoing edges this quotient is infinite or NaN, but it goes
				// unused because the inner loop does not run.
				double outEdgesValue = ((Double) nodeMetricValue.getValue()).doubleValue() / outDegree;
				Iterator outEdges = node.getOutgoingEdges(graph);
				while (outEdges.hasNext()) {
					Edge edge = (Edge) outEdges.next();
					FlowMetric edgeMetric = (FlowMetric) edge.getOrMakeMetric(getName(), graph);
					edgeMetric.assignValue(outEdgesValue);
					nextLayer.add(edge.getTarget());
				}
			}

			// The two sets are separate objects, so the next layer is copied into currentLayer
			// here before nextLayer is cleared at the top of the loop.
			currentLayer.clear();
			currentLayer.addAll(nextLayer);
		}
	}

	private void assignValue(double value) {
		metricValue = new MetricDouble(value);
	}

	public double density(double x, Graph graph, PropertyInfo requirements) {
			return (element instanceof Edge) ? edgeDensity(x, graph, requirements)
				: nodeDensity(x, graph, requirements);
	}

	protected double nodeDensity(double x, Graph graph, PropertyInfo requirements) {
			// With the lowest band's constants, x = 0.5 gives 0.6*(1-e^-0.7) ≈ 0.302; from x = 1
			// on, the second curve applies.
			if (x < 1.0)
				return nodeB * (1.0 - Math.exp(-nodeA*x));
			else
				return 1.0 - Math.exp(-nodeC*x);
	}

	protected double edgeDensity(double x, Graph graph, PropertyInfo requirements) {
			return 1.0 - Math.exp(-edgeExp*x);
	}

	public double inverseDensity(double x, Graph graph, PropertyInfo requirements) {
        return (element instanceof Edge) ? edgeInverseDensity(x, graph, requirements)
            : nodeInverseDensity(x, graph, requirements);
	}

	private double nodeInverseDensity(double x, Graph graph, PropertyInfo requirements) {
        // Clamping to [0,1] keeps the logarithms defined except at 1, where the result is positive
        // infinity.
        double prob = Math.max(Math.min(x, 1.0), 0.0);

		// The threshold is the first curve's value at x = 1 (about 0.452 for the lowest band);
		// below it the first curve is inverted, so 0.302 maps back to about 0.5.
		if (prob < nodeB*(1.0-Math.exp(-nodeA)))
			return -Math.log((nodeB - prob) / nodeB) / nodeA;
		else
			return -Math.log(1.0 - prob) / nodeC;
	}

    private double edgeInverseDensity(double x, Graph graph, PropertyInfo requirements) {
        double prob = Math.max(Math.min(x, 1.0), 0.0);
        return -Math.log(1.0 - prob) / edgeExp;
    }

	private void setExponents() {
        // Edges per node: for example, 25 edges over 10 nodes gives 2.5 and selects the third
        // band; with no nodes the ratio is NaN or infinite, every test fails and the last band is
        // used.
        double edgeDensity = ((double) graph.getNumberOfEdges()) / graph.getNumberOfNodes();

        if (edgeDensity < 1.5) {
			nodeA = 1.4; nodeB = 0.6; nodeC = 1.9; edgeExp = 2.5; inverseDensityExp = 2.5;
        } else if (edgeDensity < 2){
			nodeA = 1.4; nodeB = 0.6; nodeC = 1.9; edgeExp = 2.5; inverseDensityExp = 2.5;
        } else if (edgeDensity < 3) {
			nodeA = 2.2; nodeB = 0.7; nodeC = 1.6; edgeExp = 3.5; inverseDensityExp = 3.5;
        } else if (edgeDensity < 4) {
			nodeA = 3.5; nodeB = 0.8; nodeC = 2.1; edgeExp = 8.0; inverseDensityExp = 8.0;
        } else {
			nodeA = 3.6; nodeB = 0.9; nodeC = 2.4; edgeExp = 11.0; inverseDensityExp = 11.0;
        }
    }

	public String dependentEntries() {
		return "ixnorel.cwi.structure.WeightedFlowMetric";
	}
}
