package ixnorel.labri.structure;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixnorel.cwi.structure.Clustering;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.GraphTest;
import ixnorel.cwi.structure.Node;

/**
 * The DFS tree clusterings, answering their threshold dialog as a user would, and the
 * statistical tests that decide the cuts.
 */
public class TreeClusteringTest {

  static Node node(Graph g, String label) {
    return GraphTest.node(g, label);
  }

  static Node child(Graph g, Node parent, String label) {
    Node n = node(g, label);
    g.add(new Edge(parent, n));
    return n;
  }

  /**
   * r -> A, B. A holds h, a star of 20 leaves (hl0..hl19), and four chains c_i -> cl_i; B holds
   * two leaves. At 10%, A fails the arity test and h fails the segment test; B and r are typical.
   */
  static Graph atypicalTree() {
    Graph g = new Graph();
    Node r = node(g, "r");
    Node a = child(g, r, "A");
    Node b = child(g, r, "B");
    Node h = child(g, a, "h");
    for (int i = 0; i < 20; i++)
      child(g, h, "hl" + i);
    for (int i = 0; i < 4; i++)
      child(g, child(g, a, "c" + i), "cl" + i);
    child(g, b, "b0");
    child(g, b, "b1");
    return g;
  }

  /**
   * Clicks the button labelled answer in each showing dialog, from a background thread, until
   * interrupted (a dialog of an earlier test may still be closing).
   */
  static Thread answerDialog(final String answer) {
    Thread t = new Thread() {
      public void run() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
          Window[] windows = Window.getWindows();
          for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof JDialog && windows[i].isShowing()) {
              final JButton button = findButton((JDialog) windows[i], answer);
              if (button != null) {
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() { button.doClick(); }
                });
              }
            }
          }
          try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return t;
  }

  static JButton findButton(Container c, String text) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof JButton && text.equals(((JButton) children[i]).getText()))
        return (JButton) children[i];
      if (children[i] instanceof Container) {
        JButton b = findButton((Container) children[i], text);
        if (b != null)
          return b;
      }
    }
    return null;
  }

  /** The overview's clusters whose label starts with prefix. */
  static ArrayList clusters(Graph overview, String prefix) {
    ArrayList found = new ArrayList();
    Iterator it = overview.getNodeTraversal().iterator();
    while (it.hasNext()) {
      Node n = (Node) it.next();
      if (n.getLabel() != null && n.getLabel().startsWith(prefix))
        found.add(n);
    }
    return found;
  }

  static Graph clusterWith(Clustering clustering, Graph start, Graph overview) throws Exception {
    Thread clicker = answerDialog(" 10% ");
    Graph result = new Graph();
    assertSame(result, clustering.cluster(start, null, null, result, overview, 0));
    clicker.interrupt();
    // the click chose 10%
    assertEquals(0.1, ((Double) start.getProperty("TreeDfsThreshold")).doubleValue(), 0.0);
    return result;
  }

  /** The star h and its leaves land in the layer-1 bad cluster; r and B's subtree do not. */
  private void checkAtypicalSubtreeCut(Clustering clustering) throws Exception {
    Graph start = atypicalTree();
    Graph overview = new Graph();
    clusterWith(clustering, start, overview);

    ArrayList bad = clusters(overview, " Bad ClusterLayer 1");
    assertEquals(1, bad.size());
    Graph badCluster = (Graph) bad.get(0);
    assertTrue(start.getNodeWithLabel("h").isMember(badCluster));
    for (int i = 0; i < 20; i++)
      assertTrue(start.getNodeWithLabel("hl" + i).isMember(badCluster));
    String[] typical = { "r", "B", "b0", "b1" };
    for (int i = 0; i < typical.length; i++)
      assertFalse(typical[i], start.getNodeWithLabel(typical[i]).isMember(badCluster));

    // the overview: the start graph, its good and bad clusters, and an edge to each
    ArrayList good = clusters(overview, "Good Clusterlayer 1");
    assertEquals(1, good.size());
    assertTrue(start.isMember(overview));
    int edgesFromStart = 0;
    Iterator it = overview.getElementTraversal().iterator();
    while (it.hasNext()) {
      Object e = it.next();
      if (e instanceof Edge && ((Edge) e).getSource() == start) {
        Node target = ((Edge) e).getTarget();
        assertTrue(target == badCluster || target == good.get(0));
        edgesFromStart++;
      }
    }
    assertEquals(2, edgesFromStart);
    // the good cluster keeps the typical part
    assertTrue(start.getNodeWithLabel("b0").isMember((Graph) good.get(0)));
    assertFalse(start.getNodeWithLabel("hl0").isMember((Graph) good.get(0)));
  }

  @Test(timeout = 30000)  // a dialog left unanswered would block
  public void arityClusteringCutsTheAtypicalSubtree() throws Exception {
    checkAtypicalSubtreeCut(new ArityDfsCluster());
  }

  @Test(timeout = 30000)
  public void segmentClusteringCutsTheAtypicalSubtree() throws Exception {
    checkAtypicalSubtreeCut(new SegmentDfsCluster());
  }

  @Test(timeout = 30000)
  public void aritySegmentClusteringCutsTheAtypicalSubtree() throws Exception {
    checkAtypicalSubtreeCut(new AritySegmentDfsCluster());
  }

  @Test(timeout = 30000)
  public void typicalTreeGivesNoBadCluster() throws Exception {
    // r -> A, B; each with two leaves
    Graph start = new Graph();
    Node r = node(start, "r");
    Node a = child(start, r, "A");
    Node b = child(start, r, "B");
    child(start, a, "a0");
    child(start, a, "a1");
    child(start, b, "b0");
    child(start, b, "b1");
    Graph overview = new Graph();
    clusterWith(new AritySegmentDfsCluster(), start, overview);

    assertTrue(clusters(overview, " Bad ClusterLayer").isEmpty());
    assertEquals(1, overview.getNumberOfNodes());
    assertTrue(start.isMember(overview));
  }

  @Test
  public void arityRule() {
    // no internal node: always typical
    assertTrue(Statistic.arityFunction(5, 1, 1, 0.99));
    // arity 3, 2 leaves of 4 nodes: k = 2, m = 1.5, p = 1 - (1 - (1/3)^2)^2 = 17/81
    double p = 17.0 / 81.0;
    assertTrue(Statistic.arityFunction(3, 2, 4, p - 1e-9));
    assertFalse(Statistic.arityFunction(3, 2, 4, p + 1e-9));
  }

  @Test
  public void segmentRule() {
    assertTrue(Statistic.segmentFunction(5, 3, 3, 0.99));
    // segment 2, 1 leaf of 3 nodes: k = 2, m = 1, q = 2/3, p = 1 - (1 - 4/9)^3 = 604/729
    double p = 604.0 / 729.0;
    assertTrue(Statistic.segmentFunction(2, 1, 3, p - 1e-9));
    assertFalse(Statistic.segmentFunction(2, 1, 3, p + 1e-9));
  }

  @Test
  public void aritySegmentRuleNeedsBothTests() {
    // 2 leaves of 4 nodes: arity 3 gives p = 17/81 (0.21); segment 1 gives 65/81 (0.80),
    // segment 3 gives 1 - (26/27)^4 (0.14)
    assertTrue(Statistic.aritySegmentFunction(3, 1, 2, 4, 0.2));
    assertFalse(Statistic.aritySegmentFunction(3, 1, 2, 4, 0.5));   // arity fails
    assertFalse(Statistic.aritySegmentFunction(3, 3, 2, 4, 0.18));  // segment fails
  }
}
