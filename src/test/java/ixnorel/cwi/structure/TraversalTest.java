/*
 * Unit tests of Graph traversals on the small graph held in the fields. JUnit makes a new instance
 * per test, so g, a, b and ab start afresh each time. The tests fix stepping by kind, one allowed
 * step back, the end-of-iteration exception, selector filtering, and node order after removals.
 */
package ixnorel.cwi.structure;

import static org.junit.Assert.*;

import java.util.NoSuchElementException;

import org.junit.Test;

public class TraversalTest {

  private Graph g = new Graph();
  private Node a = node("a"), b = node("b");
  private Edge ab = new Edge(a, b);

  /**
   * Each node gets a label so the selector test can tell b apart by it.
   */
  private Node node(String label) {
    Node n = new Node();
    n.setLabel(label);
    return n;
  }

  @Test
  public void elementIteratorWalksNodesEdgesAndBack() {
    g.add(a);
    g.add(ab);
    g.add(b);
    ElementIterator it = g.getElementTraversal().iterator();
    assertTrue(it.hasNextEdge());
    assertFalse(it.hasNextGraph());
    assertSame(a, it.nextNode());
    assertEquals(1, it.nextIndex());
    assertSame(b, it.nextNode());
    assertFalse(it.hasNextNode());
    assertEquals(2, it.nextIndex());
    // previous returns the element just handed out, and a second call in a row must throw.
    assertSame(b, it.previous());
    try {
      it.previous();
      fail("only one step back");
    } catch (NoSuchElementException expected) { }
    assertSame(b, it.next());
    assertFalse(it.hasNext());
    try {
      it.next();
      fail("at the end");
    } catch (NoSuchElementException expected) { }
  }

  @Test
  public void filteredIteratorKeepsWhatTheSelectorAccepts() {
    g.add(a);
    g.add(b);
    g.add(ab);
    Selector labelledB = new Selector() {
      public boolean meetsCriteria(Element e) {
        return "b".equals(e.getLabel());
      }
    };
    FilteredIterator it = g.getElementTraversal().iterator(labelledB);
    assertTrue(it.hasNext());
    assertSame(b, it.next());
    assertFalse(it.hasNext());
  }

  @Test
  public void removingFromTheMiddleAndEndKeepsTheOrder() {
    Node c = node("c");
    g.add(a);
    g.add(b);
    g.add(c);
    g.remove(b);
    g.remove(c);
    // b is re-added after c is gone, so the node traversal must yield a, then b, then nothing.
    g.add(b);
    ElementIterator it = g.getNodeTraversal().iterator();
    assertSame(a, it.next());
    assertSame(b, it.next());
    assertFalse(it.hasNext());
  }
}
