package ixnorel.cwi.view.metrics;

import static org.junit.Assert.*;

import org.junit.Test;

import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Visuals;

/**
 * StatisticalEmphasis sets emphasis from the density of the element's metric; the factory picks
 * a colouring by name.
 */
public class StatisticalEmphasisTest {

  // Flow Metric on a -> b, a -> c (2 edges / 3 nodes: nodeA 1.4, nodeB 0.6, nodeC 1.9):
  // a has flow 1, b and the edge a -> b have flow 0.5
  static final float DENSITY_1 = (float) (1.0 - Math.exp(-1.9));
  static final float DENSITY_HALF = (float) (0.6 * (1.0 - Math.exp(-1.4 * 0.5)));

  Graph g = new Graph();
  Node a = node("a"), b = node("b"), c = node("c");
  Edge ab = edge(a, b), ac = edge(a, c);
  MetricVisuals emphasis = MetricVisualsFactory.createMetricVisuals("Theoretical distribution");

  Node node(String label) {
    Node n = new Node();
    n.setLabel(label);
    g.add(n);
    return n;
  }

  Edge edge(Node s, Node t) {
    Edge e = new Edge(s, t);
    g.add(e);
    return e;
  }

  @Test
  public void nodeEmphasisIsTheMetricDensity() {
    a.getOrMakeMetric("Flow Metric", g);
    b.getOrMakeMetric("Flow Metric", g);
    Visuals va = new Visuals(), vb = new Visuals();
    emphasis.modifyNodeVisuals(va, a, g, "Flow Metric");
    emphasis.modifyNodeVisuals(vb, b, g, "Flow Metric");
    assertEquals(DENSITY_1, va.emphasis.floatValue(), 1e-6f);
    assertEquals(DENSITY_HALF, vb.emphasis.floatValue(), 1e-6f);

    // c has no Flow Metric: its visuals stay as they were
    Visuals vc = new Visuals();
    Float before = new Float(0.25f);
    vc.emphasis = before;
    emphasis.modifyNodeVisuals(vc, c, g, "Flow Metric");
    assertSame(before, vc.emphasis);
  }

  @Test
  public void edgeMetricSetsAllThreeEmphases() {
    ab.getOrMakeMetric("Flow Metric", g);
    a.getOrMakeMetric("Flow Metric", g);   // ignored: the edge's own metric wins
    Visuals v = new Visuals();
    emphasis.modifyEdgeVisuals(v, ab, a, b, g, "Flow Metric");
    assertEquals((float) (1.0 - Math.exp(-2.5 * 0.5)), v.emphasis.floatValue(), 1e-6f); // the edge curve
    assertEquals(v.emphasis, v.emphasis_source);
    assertEquals(v.emphasis, v.emphasis_target);
  }

  @Test
  public void edgeWithoutMetricUsesBothEnds() {
    a.getOrMakeMetric("Flow Metric", g);
    b.getOrMakeMetric("Flow Metric", g);
    Visuals v = new Visuals();
    emphasis.modifyEdgeVisuals(v, ab, a, b, g, "Flow Metric");
    assertEquals(DENSITY_1, v.emphasis_source.floatValue(), 1e-6f);
    assertEquals(DENSITY_HALF, v.emphasis_target.floatValue(), 1e-6f);
    assertEquals(DENSITY_HALF, v.emphasis.floatValue(), 1e-6f);   // the smaller one

    // a -> c: c has no metric, so nothing changes
    Visuals untouched = new Visuals();
    emphasis.modifyEdgeVisuals(untouched, ac, a, c, g, "Flow Metric");
    assertNull(untouched.emphasis);
    assertNull(untouched.emphasis_source);
    assertNull(untouched.emphasis_target);
  }

  @Test
  public void factoryChoosesByName() {
    assertTrue(emphasis instanceof StatisticalEmphasis);
    assertEquals("Theoretical distribution", emphasis.getName());
    assertNull(MetricVisualsFactory.createMetricVisuals("No colouring"));
    try {
      MetricVisualsFactory.createMetricVisuals("Rainbow");
      fail("unknown colouring accepted");
    } catch (UnknownMetricVisuals expected) {
    }
  }
}
