package ixnorel.cwi.structure;

import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.framework.PropertyInfo;

/**
 * Base of all metrics. A metric gives one element a value in the context of one graph; the
 * value is calculated on first demand and then kept.
 *
 * @see MetricFactory
 * @see MetricValue
 * @see GraphStatistics
 */
public abstract class Metric {
  /** The element whose value this metric represents. */
  protected Element element;
  /** The graph in whose context the value is calculated. */
  protected Graph graph;
  /** The cached value; null until calculated. */
  protected MetricValue metricValue;

  /**
   * Creates a metric without element or graph; MetricFactory sets them afterwards.
   */
  public Metric() {
  }

  /**
   * Creates a metric for an element in the context of a graph.
   *
   * @param element  the element whose value this metric represents
   * @param graph    the graph to which this element is associated
   */
  public Metric(Element element, Graph graph) {
    this.element = element;
    this.graph = graph;
  }

  /**
   * Sets the element whose value this metric represents.
   */
  public void setElement(Element e) {
    element = e;
  }

  /**
   * Sets the graph in whose context the value is calculated.
   */
  public void setGraph(Graph g) {
    graph = g;
  }

  /**
   * @return the name under which MetricFactory creates this metric
   */
  public abstract String getName();

  /**
   * @return the graph properties this metric needs (e.g. isAcyclic)
   */
  public abstract Expression setRequirements();

  /**
   * Calculates the value of the element (usually storing it in metricValue).
   *
   * @return the value, or null when the metric does not apply to the element
   */
  protected abstract MetricValue calculateValue();

  /**
   * @return the cached value, calculated first when there is none yet
   */
  public MetricValue getOrCalculateValue() {
    if (metricValue == null) {
      metricValue = calculateValue();
    }
    return metricValue;
  }

  /**
   * Calculates the value of every node of the graph. Subclasses may do this more cleverly.
   */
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

  /**
   * Makes the current value the previous one, for metrics computed in rounds. Does nothing
   * here.
   */
  public void shiftValues() {
  }

  /**
   * Density of this element's value.
   *
   * @return density(magnitude of the value, graph, options)
   */
  public double density(Graph graph, PropertyInfo options) {
    return density(getOrCalculateValue().magnitude(), graph, options);
  }

  /**
   * Density of a value: by default the share of the graph's recorded values of this metric
   * whose magnitude is at most x.
   *
   * @param x        the value
   * @param graph    the graph whose statistics are used
   * @param options  not used here
   */
  public double density(double x, Graph graph, PropertyInfo options) {
    return graph.getOrMakeGraphStatistics(getName()).getShareAtMost(x);
  }
}
