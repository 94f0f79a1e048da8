package ixnorel.cwi.view.metrics;

import ixnorel.cwi.framework.PropertyInfo;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.GraphStatistics;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Visuals;

/**
 * A way of showing a metric in the drawing: it changes the visuals of each node and edge according
 * to the element's metric value, using the statistics of that metric over the graph and a colour
 * range.
 */
public abstract class MetricVisuals {
  /** The settings of this colouring method. */
  protected PropertyInfo properties;
  /** The statistics of the metric over the graph being drawn. */
  protected GraphStatistics statistics;
  /** The colours at the low and the high end of the metric's range. */
  protected float[] colourMin, colourMax;

  public MetricVisuals(GraphStatistics gs, float[] cmin, float[] cmax) {
    this(cmin, cmax);
    statistics = gs;
  }

  /** Without statistics; they are given later with setStatistics. */
  public MetricVisuals(float[] cmin, float[] cmax) {
    colourMin = cmin;
    colourMax = cmax;
    properties = new PropertyInfo(this);
    setProperties();
  }

  /** Fills in the settings of this colouring method. */
  protected abstract void setProperties();

  /** Uses the statistics of another metric (or graph), keeping the colours. */
  public void setStatistics(GraphStatistics gs) {
    statistics = gs;
  }

  /** Uses the statistics of another metric (or graph) and another colour range. */
  public void setStatistics(GraphStatistics gs, float[] cmin, float[] cmax) {
    statistics = gs;
    colourMin = cmin;
    colourMax = cmax;
  }

  /** Changes the visuals of a node according to its value of the metric in graph gc. */
  public abstract void modifyNodeVisuals(Visuals v, Node n, Graph gc, String metricName);

  /** Changes the visuals of an edge (and of its two ends) according to the metric in graph gc. */
  public abstract void modifyEdgeVisuals(Visuals v, Edge e, Node source, Node target, Graph gc, String metricName);

  public abstract String getName();
}
