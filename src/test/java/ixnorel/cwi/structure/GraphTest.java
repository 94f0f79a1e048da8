/*
 * Checks graph structure: edges link their ends only in the graph they were added to, nodes are
 * removed with or without their edges, subtrees are taken out and cloned, and one node is replaced
 * by another. node() is public and static so that other tests in this package can build labelled
 * nodes with it.
 */
package ixnorel.cwi.structure;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

public class GraphTest {

  public static Node node(Graph g, String label) {
    Node n = new Node();
    n.setLabel(label);
    g.add(n);
    return n;
  }

  @Test
  public void edgesLinkTheirEndsInTheirOwnGraphOnly() {
    // a and b belong to both g and h, but the edge is added only to g.
    Graph g = new Graph(), h = new Graph();
    Node a = node(g, "a"), b = node(g, "b");
    h.add(a);
    h.add(b);
    Edge ab = new Edge(a, b);
    g.add(ab);
    g.add(ab);
    // Adding the same edge object twice still counts once.
    assertEquals(1, g.getNumberOfEdges());
    assertEquals(1, a.getOutgoingDegree(g));
    assertEquals(0, a.getOutgoingDegree(h));
    assertSame(b, a.getSuccessors(g).next());
    assertEquals(1, b.getIncomingEdgeSet(g).size());
    // a is the only node with no incoming edge, so it is the one entry node.
    assertSame(a, g.getEntryNodes().next());
    assertEquals(1, g.getEntryNodesSet().size());
  }

  @Test
  public void removingANodeTakesItsEdgesAndLinksOnlyWithSideEffects() {
    Graph g = new Graph();
    Node a = node(g, "a"), b = node(g, "b"), c = node(g, "c");
    g.add(new Edge(a, b));
    g.add(new Edge(b, c));
    HashSet removed = new HashSet();
    // With side effects true, b goes along with its two edges, 1 + 2 = 3 elements in removed.
    g.remove(b, removed, true);
    assertEquals(3, removed.size());
    assertEquals(0, g.getNumberOfEdges());
    assertFalse(a.getSuccessors(g).hasNext());

    Graph s = new Graph();
    s.add(a);
    s.add(b);
    s.add(new Edge(a, b));
    // With side effects false the edge is kept and a still links to b within s.
    s.remove(b, new HashSet(), false);
    assertEquals(1, s.getNumberOfEdges());
    assertSame(b, a.getSuccessors(s).next());
  }

  @Test
  public void subtreeCloneAndReplace() {
    Graph g = new Graph();
    Node r = node(g, "r"), a = node(g, "a"), b = node(g, "b"), c = node(g, "c");
    g.add(new Edge(r, a));
    g.add(new Edge(a, b));
    g.add(new Edge(a, c));
    // The subtree holds a, b and c with their two edges, is labelled after its root a, and leaves
    // out r above it.
    Graph sub = a.getSubtree(g);
    assertEquals("a", sub.getLabel());
    assertEquals(3, sub.getNumberOfNodes());
    assertEquals(2, sub.getNumberOfEdges());
    assertNull(sub.getNodeWithLabel("r"));

    Graph copy = (Graph) sub.clone();
    // The copy loses a and both edges while sub keeps all 3 nodes, so the clone does not share its
    // element lists with sub.
    copy.remove(a);
    assertEquals(3, sub.getNumberOfNodes());
    assertEquals(0, copy.getNumberOfEdges());
    // Two elements left: b and c.
    assertEquals(2, copy.toElementArray().length);

    Node m = new Node();
    // m takes a's place and a's edges: the one in from r and the two out to b and c.
    g.replace(a, m);
    assertFalse(a.isMember(g));
    assertSame(m, r.getSuccessors(g).next());
    assertEquals(2, m.getOutgoingDegree(g));
    Iterator edges = m.getIncomingEdges(g);
    assertSame(r, ((Edge) edges.next()).getSource());
  }
}
