/*
 * Checks the graph mappers against small graphs built from letter strings. OneToOneMapper must
 * find every edge-keeping bijection between two graphs, and must throw NoMapFoundException when
 * the node counts, degree classes or edges rule one out. Ullman must find every place of the right
 * graph inside the left one. Mapper's base map and cross are also checked. Each result is a
 * mapping graph, which pairs() turns into a set of "left>right" strings, so results compare as
 * sets whatever order they come in.
 */
package ixnorel.cwi.map;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

import ixnorel.cwi.map.subiso.Ullman;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;

public class MapperTest {

  /**
   * Makes one node per character of labels, labelled with that character, then one edge per
   * two-letter string from the node with the first letter to the node with the second; labels are
   * meant to be distinct single letters, and each edge string must name two of them.
   */
  static Graph graph(String labels, String[] edges) {
    Graph g = new Graph();
    for (int i = 0; i < labels.length(); i++) {
      Node n = new Node();
      n.setLabel(labels.substring(i, i + 1));
      g.add(n);
    }
    for (int i = 0; i < edges.length; i++) {
      // Ends are found by label, so the nodes must already be in g, which is why all nodes are
      // added before any edge.
      g.add(new Edge(g.getNodeWithLabel(edges[i].substring(0, 1)),
                     g.getNodeWithLabel(edges[i].substring(1, 2))));
    }
    return g;
  }

  /** The pairs "left>right" that a mapping graph's "map" nodes join. */
  static HashSet pairs(Graph mapping) {
    HashSet pairs = new HashSet();
    Iterator it = mapping.getNodeTraversal().iterator();
    while (it.hasNext()) {
      Node n = (Node) it.next();
      if ("map".equals(n.getLabel())) {
        // Only the first incoming edge and the first successor are read, so each "map" node is
        // expected to have its left node as source and its right node as successor.
        Node left = ((Edge) n.getIncomingEdges(mapping).next()).getSource();
        Node right = (Node) n.getSuccessors(mapping).next();
        pairs.add(left.getLabel() + ">" + right.getLabel());
      }
    }
    return pairs;
  }

  static HashSet set(Object[] items) {
    // Lets an expected array be compared with pairs() output with no regard to order.
    return new HashSet(java.util.Arrays.asList(items));
  }

  @Test
  public void oneToOneMapsIsomorphicGraphs() {
    Graph left = graph("abc", new String[] {"ab", "bc"});
    Graph right = graph("xyz", new String[] {"xy", "yz"});
    Graph[] maps = OneToOneMapper.map(left, right);
    assertEquals(1, maps.length);
    assertEquals(set(new String[] {"a>x", "b>y", "c>z"}), pairs(maps[0]));
    // 9 nodes is what 3 left + 3 right + 3 "map" nodes would add up to.
    assertEquals(9, maps[0].getNumberOfNodes());
  }

  @Test
  public void oneToOneEnumeratesAmbiguousClasses() {
    // b and c both have one incoming edge and none outgoing (likewise y and z), so either of them
    // may go to either of y and z.
    Graph left = graph("abc", new String[] {"ab", "ac"});
    Graph right = graph("xyz", new String[] {"xy", "xz"});
    HashSet found = new HashSet();
    Graph[] maps = OneToOneMapper.map(left, right);
    for (int i = 0; i < maps.length; i++) {
      // Collecting the pair sets in a set drops repeated mappings, so the count below checks
      // distinct mappings, not maps.length.
      found.add(pairs(maps[i]));
    }
    assertEquals(2, found.size());
    assertTrue(found.contains(set(new String[] {"a>x", "b>y", "c>z"})));
    assertTrue(found.contains(set(new String[] {"a>x", "b>z", "c>y"})));
  }

  @Test
  public void oneToOneRefusesUnequalGraphs() {
    try {
      // 2 nodes against 3.
      OneToOneMapper.map(graph("ab", new String[] {"ab"}), graph("xyz", new String[] {"xy"}));
      fail("node counts differ");
    } catch (NoMapFoundException expected) { }
    try {
      // degrees 1,2,1 against 2,2,2
      OneToOneMapper.map(graph("abc", new String[] {"ab", "bc"}),
                         graph("xyz", new String[] {"xy", "yz", "xz"}));
      fail("degree classes differ");
    } catch (NoMapFoundException expected) { }
    try {
      // same degrees, but b is a sink where y is a source
      OneToOneMapper.map(graph("abcd", new String[] {"ab", "cb", "cd"}),
                         graph("wxyz", new String[] {"wx", "xy", "yz"}));
      fail("in/out degrees differ");
    } catch (NoMapFoundException expected) { }
    try {
      // degrees 1,1,1,1 against 2,2,2,2: one class each, of other degrees
      OneToOneMapper.map(graph("abcd", new String[] {"ab", "cd"}),
                         graph("wxyz", new String[] {"wx", "xy", "yz", "zw"}));
      fail("degree values differ");
    } catch (NoMapFoundException expected) { }
    // Each pair below has no bijection keeping the edges: the mapper found one that sends two
    // nodes to one, or that leaves a node out.
    Graph[][] refused = {
      // a cycle: a, b and c were all pinned to y
      {graph("abc", new String[] {"ab", "bc", "ca"}), graph("xyz", new String[] {"xy", "yz", "xz"})},
      // neighbours clash
      {graph("abcde", new String[] {"be", "ea", "cb", "bd"}),
       graph("stuvw", new String[] {"ws", "ut", "tw", "wv"})},
      // a node is left unmapped
      {graph("abcdef", new String[] {"fb", "ca", "bd", "fe", "dc", "fc"}),
       graph("stuvwx", new String[] {"ws", "vx", "ut", "ux", "xw", "uv"})}
    };
    for (int i = 0; i < refused.length; i++) {
      try {
        // Each pair must end in NoMapFoundException; a returned map makes the loop fail with the
        // pair's index.
        OneToOneMapper.map(refused[i][0], refused[i][1]);
        fail("no bijection " + i);
      } catch (NoMapFoundException expected) { }
    }
  }

  @Test
  public void ullmanFindsEachPlaceOfTheSubgraph() {
    // The right graph, one edge x->y, sits in the path a->b->c twice: on a->b and on b->c.
    Graph left = graph("abc", new String[] {"ab", "bc"});
    Graph right = graph("xy", new String[] {"xy"});
    HashSet found = new HashSet();
    Graph[] maps = Ullman.map(left, right);
    for (int i = 0; i < maps.length; i++) {
      found.add(pairs(maps[i]));
    }
    assertEquals(2, maps.length);
    assertTrue(found.contains(set(new String[] {"a>x", "b>y"})));
    assertTrue(found.contains(set(new String[] {"b>x", "c>y"})));

    // two unlinked nodes go to two different unlinked nodes, never both to one
    found.clear();
    // a and b are linked while x and y are not, so no mapping may take both a and b; each of the
    // four results pairs c with a or b.
    maps = Ullman.map(graph("abc", new String[] {"ab"}), graph("xy", new String[0]));
    for (int i = 0; i < maps.length; i++) {
      found.add(pairs(maps[i]));
    }
    assertEquals(set(new Object[] {set(new String[] {"a>x", "c>y"}), set(new String[] {"a>y", "c>x"}),
                                   set(new String[] {"b>x", "c>y"}), set(new String[] {"b>y", "c>x"})}),
                 found);
  }

  @Test(expected = NoMapFoundException.class)
  public void ullmanWithoutAMappingThrows() {
    // The right graph needs two chained edges, and the left has only one edge.
    Ullman.map(graph("abc", new String[] {"ab"}), graph("xyz", new String[] {"xy", "yz"}));
  }

  @Test
  public void baseMapperFindsNoneAndCrossCombinesMaps() {
    // Two empty graphs give an empty array, not an exception.
    assertEquals(0, Mapper.map(new Graph(), new Graph()).length);
    HashSet c = new HashSet(), p = new HashSet();
    for (int i = 0; i < 2; i++) {
      HashMap m = new HashMap();
      m.put("k" + i, "v");
      c.add(m);
    }
    for (int i = 0; i < 3; i++) {
      HashMap m = new HashMap();
      m.put("j" + i, "w");
      p.add(m);
    }
    // 2 maps crossed with 3 give 2 x 3 = 6; the keys k and j never clash, so each merged map has 2
    // entries.
    HashSet crossed = Mapper.cross(c, p);
    assertEquals(6, crossed.size());
    assertEquals(2, ((HashMap) crossed.iterator().next()).size());
    // Crossing with an empty set gives no combinations.
    assertTrue(Mapper.cross(c, new HashSet()).isEmpty());
  }
}
