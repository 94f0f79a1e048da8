/*
 * Checks GraphPropertyManagement's tests of shape: directed trees and forests, their free forms
 * where edge direction is ignored, and the boolean properties it stores on a graph. It shows the
 * properties being set, kept in step as the graph changes, corrected with an
 * InconsistentProperties report when a stored value is wrong, and removed. Graphs are built from
 * node counts and {source, target} index pairs.
 */
package ixnorel.cwi.structure;

import static org.junit.Assert.*;

import org.junit.Test;

import ixnorel.cwi.util.InconsistentProperties;

public class GraphPropertyTest {

  static Graph graph(int nodes, int[][] edges) {
    Graph g = new Graph();
    Node[] n = new Node[nodes];
    for (int i = 0; i < nodes; i++) {
      n[i] = new Node();
      g.add(n[i]);
    }
    for (int i = 0; i < edges.length; i++) {
      g.add(new Edge(n[edges[i][0]], n[edges[i][1]]));
    }
    return g;
  }

  @Test
  public void treesForestsAndTheirFreeForms() {
    // 0 -> 1 and 0 -> 2: one root with two children.
    Graph tree = graph(3, new int[][] {{0, 1}, {0, 2}});
    assertTrue(GraphPropertyManagement.isTree(tree));
    assertTrue(GraphPropertyManagement.isFreeTree(tree));

    // Node 1 has two parents, so this is not a directed forest, but without direction it is a
    // connected path, a free tree.
    Graph twoRoots = graph(3, new int[][] {{0, 1}, {2, 1}});
    assertFalse(GraphPropertyManagement.isForest(twoRoots));
    assertTrue(GraphPropertyManagement.isFreeTree(twoRoots));

    // Two separate edges: a forest of two trees, but not connected, so not a tree in either sense.
    Graph twoTrees = graph(4, new int[][] {{0, 1}, {2, 3}});
    assertTrue(GraphPropertyManagement.isForest(twoTrees));
    assertFalse(GraphPropertyManagement.isTree(twoTrees));
    assertTrue(GraphPropertyManagement.isFreeForest(twoTrees));
    assertFalse(GraphPropertyManagement.isFreeTree(twoTrees));

    // A directed cycle fails both the directed and the free test.
    Graph cycle = graph(3, new int[][] {{0, 1}, {1, 2}, {2, 0}});
    assertFalse(GraphPropertyManagement.isForest(cycle));
    assertFalse(GraphPropertyManagement.isFreeForest(cycle));
  }

  @Test
  public void checkersKeepThePropertiesInStep() {
    Graph g = graph(3, new int[][] {{0, 1}, {0, 2}});
    GraphPropertyManagement.setAllUnsetProperties(g);
    // Sets every property first, then keeps them in step with later changes to g.
    GraphPropertyManagement.maintainGraphPropertyConsistency(g);
    assertTrue(g.isPropertyTrue("isForest"));

    // Relies on toElementArray listing the three nodes before any edge.
    Node[] n = (Node[]) java.util.Arrays.asList(g.toElementArray()).subList(0, 3).toArray(new Node[3]);
    // Node 2 now has parents 0 and 1, and 0-1-2 closes a cycle once direction is ignored, so all
    // three properties turn false.
    g.add(new Edge(n[1], n[2]));
    g.setProperty("label", "changed");
    assertFalse(g.isPropertyTrue("isForest"));
    assertFalse(g.isPropertyTrue("isFreeForest"));
    assertFalse(g.isPropertyTrue("isFreeTree"));
  }

  @Test
  public void wrongPropertiesAreCorrectedThenReported() {
    Graph g = graph(2, new int[][] {{0, 1}});
    // One edge 0 -> 1 is a tree, so the stored false is wrong.
    g.setProperty("isTree", Boolean.FALSE);
    try {
      // Corrects the wrong value and only then throws, which is why isTree reads true after the
      // catch.
      GraphPropertyManagement.warnAndSetAllProperties(g);
      fail("isTree was wrong");
    } catch (InconsistentProperties expected) { }
    assertTrue(g.isPropertyTrue("isTree"));
    assertTrue(g.isPropertyTrue("isAcyclic"));
    // Values are now right, so a second call must not throw.
    GraphPropertyManagement.warnAndSetAllProperties(g);

    GraphPropertyManagement.unsetGraphProperties(g);
    assertFalse(g.hasProperty("isTree"));
  }
}
