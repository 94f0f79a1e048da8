/*
 * Checks what an element keeps: plain, typed and read-only properties, properties and metrics kept
 * per graph, the groups a node belongs to, and next-node links kept per traversal. Each test
 * builds bare nodes and graphs, with no files and no drawing involved.
 */
package ixnorel.cwi.structure;

import static org.junit.Assert.*;

import org.junit.Test;

import ixnorel.cwi.util.UnknownProperty;

public class ElementTest {

  @Test
  public void propertiesPlainTypedAndReadOnly() {
    // The initializer runs in the subclass, so "kind" is set first and declared read-only after;
    // declaring it first could block the set.
    Node n = new Node() {
      { setProperty("kind", "fixed"); declareROKey("kind"); }
    };
    assertNull(new Node().getProperty("x"));
    // An unset key is simply not true, with no exception.
    assertFalse(new Node().isPropertyTrue("x"));
    n.setProperty("x", "2.5");
    n.setProperty("count", new Integer(3));
    n.setProperty("flag", "true");
    // The string "2.5" is read back as a double, while "count" was stored as an Integer.
    assertEquals(2.5, n.getPropertyAsDouble("x"), 0.0);
    assertEquals(3, n.getPropertyAsInt("count"));
    assertTrue(n.getPropertyAsBoolean("flag"));
    assertTrue(n.isPropertyTrue("flag"));
    n.setProperty("flag", "True");
    // isPropertyTrue goes by exact text here: "True" with a capital letter is not true.
    assertFalse(n.isPropertyTrue("flag"));
    try {
      // Unlike getProperty, the typed getters throw UnknownProperty for a missing key.
      n.getPropertyAsInt("missing");
      fail("a missing property");
    } catch (UnknownProperty expected) { }
    try {
      new Node().getPropertyAsBoolean("missing");
      fail("no properties at all");
    } catch (UnknownProperty expected) { }
    n.removeProperty("x");
    assertFalse(n.hasProperty("x"));
    n.removeProperty("kind");
    // Removing a read-only key leaves its value in place.
    assertEquals("fixed", n.getProperty("kind"));
    n.setId(42);
    // The name follows the id, 42 giving "42".
    assertEquals("42", n.getName());
  }

  @Test
  public void graphSpecificPropertiesStayInTheirGraph() {
    Node n = new Node();
    Graph g = new Graph(), h = new Graph();
    n.setProperty(g, "dependent", Boolean.TRUE);
    assertTrue(n.isPropertyTrue(g, "dependent"));
    assertFalse(n.isPropertyTrue(h, "dependent"));
    // The two-argument getProperty with the graph second does not return the value set for g.
    assertNull(n.getProperty("dependent", g));
    assertFalse(n.isPropertyTrue("dependent"));
  }

  @Test
  public void metricsAreKeptPerGraph() {
    Graph g = new Graph(), h = new Graph();
    Node a = new Node();
    g.add(a);
    h.add(a);
    assertNull(a.getMetric(FlowMetric.Name, g));
    // Must not throw when no metric of that name exists.
    a.removeMetric(FlowMetric.Name, g); // none yet: nothing to remove
    Metric m = a.getOrMakeMetric(FlowMetric.Name, g);
    assertSame(m, a.getOrMakeMetric(FlowMetric.Name, g));
    assertSame(m, a.getMetric(FlowMetric.Name, g));
    // The same node in graph h gets a metric of its own.
    assertNotSame(m, a.getOrMakeMetric(FlowMetric.Name, h));
    // An unknown metric name gives null here, where MetricFactory.createMetric throws in
    // MetricTest.
    assertNull(a.getOrMakeMetric("No Such Metric", g));
    a.removeMetric(FlowMetric.Name, g);
    assertNull(a.getMetric(FlowMetric.Name, g));
  }

  @Test
  public void groupsFollowGraphMembership() {
    Graph g = new Graph();
    Node a = new Node();
    assertFalse(a.isMember(g));
    // A fresh node's group iterator is empty, not null.
    assertFalse(a.getContainingGroups().hasNext()); // in no group yet
    g.add(a);
    assertTrue(a.isMember(g));
    assertTrue(a.getContainingGroupSet().contains(g));
    g.remove(a);
    assertFalse(a.isMember(g));
  }

  @Test
  public void traversalLinksArePerTraversal() {
    Traversal t = new Traversal(), u = new Traversal();
    Node a = new Node(), b = new Node(), c = new Node();
    a.setNextInTraversal(b, t);
    a.setNextInTraversal(c, u);
    assertSame(b, a.getNextInTraversal(t));
    assertSame(c, a.getNextInTraversal(u));
    // Clears only the link kept for t; the one for u stays.
    a.removeTraversal(t);
    assertNull(a.getNextInTraversal(t));
    assertSame(c, a.getNextInTraversal(u));
  }
}
