/*
 * Checks metric values on small graphs: flow through a diamond and a fan, the density curves
 * FlowMetric gives nodes and edges with their inverses, tree metrics made by name, and the default
 * density as a share of recorded values. value() makes or reuses the metric on an element for a
 * graph and returns the magnitude of its value.
 */
package ixnorel.cwi.structure;

import static org.junit.Assert.*;

import org.junit.Test;

public class MetricTest {

  static Node[] nodes(Graph g, int count) {
    Node[] n = new Node[count];
    for (int i = 0; i < count; i++) {
      n[i] = new Node();
      g.add(n[i]);
    }
    return n;
  }

  static double value(Element e, String metric, Graph g) {
    // getOrMakeMetric gives the metric kept for g, and getOrCalculateValue works it out only if
    // needed.
    return e.getOrMakeMetric(metric, g).getOrCalculateValue().magnitude();
  }

  @Test
  public void flowOfADiamond() {
    Graph g = new Graph();
    Node[] n = nodes(g, 4);
    Edge ab = new Edge(n[0], n[1]), ac = new Edge(n[0], n[2]);
    Edge bd = new Edge(n[1], n[3]), cd = new Edge(n[2], n[3]);
    g.add(ab); g.add(ac); g.add(bd); g.add(cd);
    // The entry node carries 1.0, splits it evenly into 0.5 along each of its two edges, and d
    // collects 0.5 + 0.5 = 1.0.
    assertEquals(1.0, value(n[0], FlowMetric.Name, g), 1e-9);
    assertEquals(0.5, value(n[1], FlowMetric.Name, g), 1e-9);
    assertEquals(0.5, value(bd, FlowMetric.Name, g), 1e-9);
    assertEquals(1.0, value(n[3], FlowMetric.Name, g), 1e-9);
  }

  @Test
  public void flowCalculatedGloballyFromTheEntryNodes() {
    Graph g = new Graph();
    Node[] n = nodes(g, 4);
    Edge ab = new Edge(n[0], n[1]), ac = new Edge(n[0], n[2]), ad = new Edge(n[0], n[3]);
    Edge bc = new Edge(n[1], n[2]);
    g.add(ab); g.add(ac); g.add(ad); g.add(bc);
    // n0 has three outgoing edges, each given 1/3; n1 passes its 1/3 on along bc, so n2 gets 1/3 +
    // 1/3 = 2/3.
    n[0].getOrMakeMetric(FlowMetric.Name, g).calculateGlobally();
    // The value is read straight from metricValue, since calculateGlobally has already stored it.
    assertEquals(1.0 / 3, ((Double) ac.getMetric(FlowMetric.Name, g).metricValue.getValue()).doubleValue(), 1e-9);
    assertEquals(1.0 / 3, ((Double) bc.getMetric(FlowMetric.Name, g).metricValue.getValue()).doubleValue(), 1e-9);
    assertEquals(2.0 / 3, value(n[2], FlowMetric.Name, g), 1e-9);
  }

  @Test
  public void flowDensityAndItsInverse() {
    Graph g = new Graph();
    Node[] n = nodes(g, 2);
    Edge e = new Edge(n[0], n[1]);
    g.add(e);
    FlowMetric m = (FlowMetric) n[1].getOrMakeMetric(FlowMetric.Name, g);
    // The node curve at 0.5 is 0.6(1 - e^-0.7) and at 2.0 is 1 - e^-3.8, two different formulas.
    assertEquals(0.6 * (1 - Math.exp(-0.7)), m.density(0.5, g, null), 1e-9);
    assertEquals(1 - Math.exp(-1.9 * 2), m.density(2.0, g, null), 1e-9);
    assertEquals(0.5, m.inverseDensity(m.density(0.5, g, null), g, null), 1e-9);
    assertEquals(2.0, m.inverseDensity(m.density(2.0, g, null), g, null), 1e-9);
    // Without an argument density uses the node's own flow, 1.0 for n1, the only successor of the
    // entry node.
    assertEquals(m.density(1.0, g, null), m.density(g, null), 1e-9);
    // an edge's flow follows the edge curve
    FlowMetric em = (FlowMetric) e.getOrMakeMetric(FlowMetric.Name, g);
    // Edges follow 1 - e^(-2.5x): at 0.5, 1 - e^-1.25.
    assertEquals(1 - Math.exp(-2.5 * 0.5), em.density(0.5, g, null), 1e-9);
    assertEquals(0.5, em.inverseDensity(em.density(0.5, g, null), g, null), 1e-9);
  }

  @Test
  public void treeMetricsMadeByName() {
    // r -> a, r -> b, a -> c, a -> d, d -> e
    Graph g = new Graph();
    Node[] n = nodes(g, 6);
    int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {4, 5}};
    for (int i = 0; i < edges.length; i++) {
      g.add(new Edge(n[edges[i][0]], n[edges[i][1]]));
    }
    // r has children a and b, arity 2; d has only e, arity 1.
    assertEquals(2.0, value(n[0], "ArityMetric", g), 0.0);
    assertEquals(1.0, value(n[4], "ArityMetric", g), 0.0);
    // Leaves under r are b, c and e, 3; r's subtree has all 6 nodes, a's has a, c, d and e, 4.
    assertEquals(3.0, value(n[0], "LeafMetric", g), 0.0);
    assertEquals(6.0, value(n[0], "NodeMetric", g), 0.0);
    assertEquals(4.0, value(n[1], "NodeMetric", g), 0.0);
    // SegmentMetric's value is a two-element double array, not a single number.
    double[] seg = (double[]) n[0].getOrMakeMetric("SegmentMetric", g).getOrCalculateValue().getValue();
    assertArrayEquals(new double[] {0.0, 2.0}, seg, 0.0);
    seg = (double[]) n[4].getOrMakeMetric("SegmentMetric", g).getOrCalculateValue().getValue();
    assertArrayEquals(new double[] {1.0, 1.0}, seg, 0.0);
  }

  @Test
  public void defaultDensityIsTheShareOfRecordedValuesAtMost() {
    Graph g = new Graph();
    Node[] n = nodes(g, 4);
    g.add(new Edge(n[0], n[1]));
    g.add(new Edge(n[0], n[2]));
    Metric leaves = n[0].getOrMakeMetric("LeafMetric", g);
    // leaf counts 2, 1, 1, 1
    assertEquals(0.75, leaves.density(1.0, g, null), 1e-9);
    // Without an argument the node's own value 2 is used, and all four values are at most 2.
    assertEquals(1.0, leaves.density(g, null), 1e-9);
  }

  @Test(expected = RuntimeException.class)
  public void anUnknownMetricNameIsRefused() {
    // The factory throws for an unknown name, where getOrMakeMetric gave null in ElementTest.
    MetricFactory.createMetric("Unknown Metric", new Node(), new Graph());
  }
}
