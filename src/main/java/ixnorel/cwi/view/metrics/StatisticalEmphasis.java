/*
 * Turns the density of a named metric into emphasis values on the Visuals of nodes and edges, for
 * the colouring method shown as "Theoretical distribution". Constructors and the one-argument
 * setStatistics use blue for both colour bounds; the other forms pass the statistics and colour
 * arrays straight to MetricVisuals. When the needed metrics are absent, the Visuals are left
 * unchanged.
 */
package ixnorel.cwi.view.metrics;

import java.awt.Color;

import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.GraphStatistics;
import ixnorel.cwi.structure.Metric;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Visuals;

/** Emphasize node according to the theoretical deviation */
public class StatisticalEmphasis extends MetricVisuals {

  protected void setProperties() {
    properties.setProperty("Number_Of_Metric_Colours", new Integer(0));
  }

  public String getName() {
    return "Theoretical distribution";
  }
  public String toString() {
    return "Statistical emphasis colouring method";
  }

  protected StatisticalEmphasis(GraphStatistics gs) {
    super(gs, Color.blue.getRGBColorComponents(null), Color.blue.getRGBColorComponents(null));
  }
  protected StatisticalEmphasis(GraphStatistics gs, float[] cmin, float[] cmax) {
    super(gs, cmin, cmax);
  }

  public StatisticalEmphasis() {
    // Both the lower and upper colour bounds are blue here, so the colour itself does not vary
    // with the metric.
    super(Color.blue.getRGBColorComponents(null), Color.blue.getRGBColorComponents(null));
  }
  protected StatisticalEmphasis(float[] cmin, float[] cmax) {
    super(cmin, cmax);
  }

  public void setStatistics(GraphStatistics gs) {
    super.setStatistics(gs, Color.blue.getRGBColorComponents(null), Color.blue.getRGBColorComponents(null));
  }
  public void setStatistics(GraphStatistics gs, float[] cmin, float[] cmax) {
    super.setStatistics(gs, cmin, cmax);
  }

  /**
   * An edge's own metric wins and sets all three emphasis fields to one density; only without it
   * are the end nodes used, and then both must carry the metric.
   */
  public void modifyEdgeVisuals(Visuals v, Edge e, Node source, Node target, Graph gc, String metric_name) {
    Metric m_source = source.getMetric(metric_name,gc);
    Metric m_target = target.getMetric(metric_name,gc);
    Metric m_e = e.getMetric(metric_name,gc);
    if (m_e != null) {
      float f = (float)m_e.density(gc,null);
      v.emphasis_source = new Float(f);
      v.emphasis_target = v.emphasis = v.emphasis_source;
    } else if ((m_source != null) && (m_target != null)) {
      // The endpoint values are fetched or calculated before density is read; the edge-metric
      // branch above reads density without this step.
      m_source.getOrCalculateValue();
      float f1 = (float)m_source.density(gc,null);
      m_target.getOrCalculateValue();
      float f2 = (float)m_target.density(gc,null);
      // The edge takes the smaller end density, e.g. source 0.3 and target 0.7 give emphasis 0.3
      // while each end keeps its own value.
      float f = Math.min(f1,f2);
      v.emphasis_source = new Float(f1);
      v.emphasis_target = new Float(f2);
      v.emphasis = new Float(f);
    }
  }

  public void modifyNodeVisuals(Visuals v, Node n, Graph gc, String metric_name) {
    Metric m = n.getMetric(metric_name,gc);
    if (m != null) {
      m.getOrCalculateValue();
      v.emphasis = new Float((float)m.density(gc,null));
    }
  }

}
