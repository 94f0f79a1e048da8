package ixnorel.cwi.structure;

import java.util.ArrayList;
import java.util.Iterator;

import ixnorel.cwi.framework.Expression;

/**
 * A node-centric metric computed in rounds: the value of a node is the sum of its neighbours'
 * values of the previous round.
 */
public class NeighborValueMetric extends Metric {
  public final static String Name = "NeighborValueMetric";

  /** The value of the previous round; null until first needed. */
  private MetricValue previousValue = null;

  public NeighborValueMetric() {
  }

  public NeighborValueMetric(Element element, Graph graph) {
    super(element, graph);
  }

  public Expression setRequirements() {
    Expression requirements = new Expression();
    return requirements;
  }

  public String getName() {
    return Name;
  }

  /** Sums the previous values of all the node's neighbours in the graph. */
  public MetricValue calculateValue() {
    return calculateValue(null);
  }

  /**
   * Sums the previous values of the node's neighbours that are in attractors (all neighbours when
   * attractors is null).
   */
  public MetricValue calculateValue(ArrayList attractors) {
    if (!(element instanceof Node)) {
      return null;
    }
    Node node = (Node) element;
    MetricDouble sum = new MetricDouble(0.0);
    Iterator edges = node.getEdges(graph);
    while (edges.hasNext()) {
      Edge edge = (Edge) edges.next();
      // the node at the other end of the edge
      Node neighbour = (edge.getSource() == node) ? edge.getTarget() : edge.getSource();
      if ((attractors != null) && !attractors.contains(neighbour)) {
        continue;
      }
      NeighborValueMetric neighbourMetric =
        (NeighborValueMetric) neighbour.getOrMakeMetric(Name, graph);
      sum.add(neighbourMetric.getPreviousValue());
    }
    metricValue = sum;
    return metricValue;
  }

  /** Makes the current value the previous one, ready for the next round. */
  public void shiftValues() {
    if (metricValue != null) {
      previousValue = metricValue;
    }
  }

  // the previous round's value; at first the node's edge count
  private MetricValue getPreviousValue() {
    if (previousValue == null) {
      previousValue = new MetricDouble(((Node) element).getDegree(graph));
    }
    return previousValue;
  }
}
