package ixnorel.cwi.structure;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The values of one metric over one graph, one per element (the magnitude of the value at the time
 * it was recorded).
 */
public class GraphStatistics {
  private Graph graph;
  private String metricName;
  // Element -> Double (magnitude of its value)
  private HashMap values = new HashMap();

  /** Empty statistics; {@link #calculate} or {@link #updateStatistics} fill them. */
  public GraphStatistics(Graph graph, String metricName) {
    this.graph = graph;
    this.metricName = metricName;
  }

  /** Runs the metric's calculateGlobally on the graph, then records every node's value. */
  public void calculate() {
    Iterator nodes = graph.getNodeTraversal().iterator();
    if (!nodes.hasNext()) {
      return;
    }
    Metric first = ((Node) nodes.next()).getOrMakeMetric(metricName, graph);
    // an unknown metric name: getOrMakeMetric has reported it
    if (first == null) {
      return;
    }
    first.calculateGlobally();

    nodes = graph.getNodeTraversal().iterator();
    while (nodes.hasNext()) {
      Metric m = ((Node) nodes.next()).getOrMakeMetric(metricName, graph);
      if (m != null) {
        updateStatistics(m);
      }
    }
  }

  /** Records the metric's value for its element, replacing an earlier one. */
  public void updateStatistics(Metric m) {
    MetricValue v = m.getOrCalculateValue();
    if (v != null) {
      values.put(m.element, new Double(v.magnitude()));
    }
  }

  public double getShareAtMost(double x) {
    if (values.isEmpty()) {
      return 0.0;
    }
    int count = 0;
    Iterator it = values.values().iterator();
    while (it.hasNext()) {
      if (((Double) it.next()).doubleValue() <= x) {
        count++;
      }
    }
    return ((double) count) / values.size();
  }
}
