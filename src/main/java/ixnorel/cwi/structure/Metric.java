package ixnorel.cwi.structure;

import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.framework.PropertyInfo;

/** Base of all metrics. */
public abstract class Metric {
  /** The element whose value this metric represents. */
  protected Element element;
  /** The graph in whose context the value is calculated. */
  protected Graph graph;
  /** The cached value; null until calculated. */
  protected MetricValue metricValue;

  /** Creates a metric without element or graph; MetricFactory sets them afterwards. */
  public Metric() {
  }

  /** Creates a metric for an element in the context of a graph. */
  public Metric(Element element, Graph graph) {
    this.element = element;
    this.graph = graph;
  }

  /** Sets the element whose value this metric represents. */
  public void setElement(Element e) {
    element = e;
  }

  /** Sets the graph in whose context the value is calculated. */
  public void setGraph(Graph g) {
    graph = g;
  }

  public abstract String getName();

  public abstract Expression setRequirements();

  /** Calculates the value of the element (usually storing it in metricValue). */
  protected abstract MetricValue calculateValue();

  public MetricValue getOrCalculateValue() {
    if (metricValue == null) {
      metricValue = calculateValue();
    }
    return metricValue;
  }

  /** Calculates the value of every node of the graph. */
  public void calculateGlobally() {
    Iterator nodes = graph.getNodeTraversal().iterator();
    while (nodes.hasNext()) {
      Node node = (Node) nodes.next();
      Metric nodeMetric = node.getOrMakeMetric(getName(), graph);
      // creation failures are reported by getOrMakeMetric
      if (nodeMetric != null) {
        nodeMetric.getOrCalculateValue();
      }
    }
  }

  /** Makes the current value the previous one, for metrics computed in rounds. */
  public void shiftValues() {
  }

  /** Density of this element's value. */
  public double density(Graph graph, PropertyInfo options) {
    return density(getOrCalculateValue().magnitude(), graph, options);
  }

  /**
   * Density of a value: by default the share of the graph's recorded values of this metric whose
   * magnitude is at most x.
   */
  public double density(double x, Graph graph, PropertyInfo options) {
    return graph.getOrMakeGraphStatistics(getName()).getShareAtMost(x);
  }
}
