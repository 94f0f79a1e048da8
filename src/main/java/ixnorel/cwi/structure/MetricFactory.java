package ixnorel.cwi.structure;

import java.util.HashMap;

import ixnorel.cwi.util.IxnorelException;

/** Creates metrics by name. */
public class MetricFactory {
  // metric name -> fully qualified class name
  private static HashMap classNames = new HashMap();
  static {
    classNames.put("Flow Metric", "ixnorel.cwi.structure.FlowMetric");
    classNames.put("Fission Metric", "ixnorel.cwi.structure.FissionMetric");
    classNames.put("NeighborValueMetric", "ixnorel.cwi.structure.NeighborValueMetric");
    classNames.put("ArityMetric", "ixnorel.labri.structure.ArityMetric");
    classNames.put("NodeMetric", "ixnorel.labri.structure.NodeMetric");
    classNames.put("LeafMetric", "ixnorel.labri.structure.LeafMetric");
    classNames.put("SegmentMetric", "ixnorel.labri.structure.SegmentMetric");
  }

  /**
   * Creates the metric with the given name for an element in the context of a graph: the no-
   * argument constructor, then setElement and setGraph.
   */
  public static Metric createMetric(String name, Element element, Graph graph) {
    String className = (String) classNames.get(name);
    if (className == null) {
      throw new IxnorelException("Unknown metric '" + name + "'");
    }
    Metric metric;
    try {
      metric = (Metric) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IxnorelException("Cannot create metric '" + name + "' (" + className + "): " + e);
    }
    metric.setElement(element);
    metric.setGraph(graph);
    return metric;
  }
}
