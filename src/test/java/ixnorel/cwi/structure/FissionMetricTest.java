/*
 * Traces FissionMetric.calculateGlobally on two graphs: a three-node path, where the values double
 * along the rounds to 16, 32, 16, and a lone node, which reports a property mismatch on System.err
 * and still records a 0. For each node it checks the final value, the growth of the static
 * metricList by one entry per node, and the shares the graph statistics give.
 */
package ixnorel.cwi.structure;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * FissionMetric.calculateGlobally: eight rounds of NeighborValueMetric, the last one recorded in
 * the graph's statistics and in metricList.
 */
public class FissionMetricTest {

  @Test
  public void pathGetsEightRoundsOfNeighbourSums() {
    // a - b - c: previous values start at the edge counts (1, 2, 1); each round sums the
    // neighbours: (2,2,2) (2,4,2) (4,4,4) (4,8,4) (8,8,8) (8,16,8) (16,16,16) (16,32,16)
    Graph g = new Graph();
    Node a = GraphTest.node(g, "a"), b = GraphTest.node(g, "b"), c = GraphTest.node(g, "c");
    g.add(new Edge(a, b));
    g.add(new Edge(b, c));
    // metricList is static and shared by every test, so only its growth is checked.
    int listed = FissionMetric.metricList.size();

    Metric fission = a.getOrMakeMetric("Fission Metric", g);
    assertTrue(fission instanceof FissionMetric);
    fission.calculateGlobally();

    assertEquals(16.0, a.getMetric("Fission Metric", g).getOrCalculateValue().magnitude(), 0.0);
    assertEquals(32.0, b.getMetric("Fission Metric", g).getOrCalculateValue().magnitude(), 0.0);
    assertEquals(16.0, c.getMetric("Fission Metric", g).getOrCalculateValue().magnitude(), 0.0);
    // One entry per node: 3 for the path.
    assertEquals(listed + 3, FissionMetric.metricList.size());

    GraphStatistics stats = g.getOrMakeGraphStatistics("Fission Metric");
    // Recorded values are 16, 32 and 16, so nothing lies below 16, two of three lie at 16 or less,
    // and all lie at 32 or less.
    assertEquals(0.0, stats.getShareAtMost(15.9), 0.0);
    assertEquals(2.0 / 3.0, stats.getShareAtMost(16.0), 1e-12);
    assertEquals(2.0 / 3.0, stats.getShareAtMost(31.9), 1e-12);
    assertEquals(1.0, stats.getShareAtMost(32.0), 0.0);
  }

  @Test
  public void singleNodeReportsMismatchAndStillFinishes() {
    Graph g = new Graph();
    Node lone = GraphTest.node(g, "lone");
    int listed = FissionMetric.metricList.size();

    // System.err is swapped for a buffer to catch the mismatch report, and the finally block puts
    // it back even when the calculation throws, so later tests still write to the real stream.
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Autoflush makes sure the text is in the buffer before it is read.
    System.setErr(new PrintStream(captured, true));
    try {
      lone.getOrMakeMetric("Fission Metric", g).calculateGlobally();
    } finally {
      System.setErr(err);
    }

    assertTrue(captured.toString().contains("PropertyMismatch"));
    // no neighbours: the sum stays 0, and the value is still recorded
    assertEquals(0.0, lone.getMetric("Fission Metric", g).getOrCalculateValue().magnitude(), 0.0);
    assertEquals(listed + 1, FissionMetric.metricList.size());
    // The single recorded 0 makes the share at 0 equal to 1.
    assertEquals(1.0, g.getOrMakeGraphStatistics("Fission Metric").getShareAtMost(0.0), 0.0);
  }
}
