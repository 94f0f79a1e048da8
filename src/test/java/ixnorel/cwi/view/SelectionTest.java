/*
 * Unit tests of Selection on three labelled nodes in a scope graph, with no window. They cover
 * selecting by expression, replacing versus appending, the reported changes, toggling,
 * unselecting, and the visible part for given scopes.
 */
package ixnorel.cwi.view;

import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.PickData;

public class SelectionTest {
  private Graph scope = new Graph();
  private Node a = node("a"), b = node("b"), c = node("c");

  private Node node(String label) {
    Node n = new Node();
    n.setLabel(label);
    // Only c gets big = false, so the expression test must select a and b alone.
    n.setProperty("big", Boolean.valueOf(!label.equals("c")));
    scope.add(n);
    return n;
  }

  @Test
  public void selectByExpressionFromTheScope() {
    Selection s = new Selection(scope);
    s.select(Expression.addRequirement(null, "big", "true"));
    assertTrue(s.contains(a));
    assertTrue(s.contains(b));
    assertFalse(s.contains(c));
  }

  @Test
  public void selectReplacesOrAppendsAndReportsUnchanged() {
    Selection s = new Selection();
    s.select(new Element[] {a, b});
    // Appending {b, c} to {a, b} changes only c, so one element is reported and the selection
    // graph holds three nodes.
    assertEquals(1, s.select(PickData.fromElementArray(new Element[] {b, c}), true).size());
    assertEquals(3, s.getGraph().getNumberOfNodes());
    // Replacing with {c} newly selects nothing, because c was already in; a and b are dropped.
    assertEquals(0, s.select(PickData.fromElementArray(new Element[] {c})).size());
    assertFalse(s.contains(a));
    assertTrue(s.contains(c));
  }

  @Test
  public void toggleUnselectAndUnselectAll() {
    Selection s = new Selection();
    s.select(new Element[] {a, b});
    // Toggling flips each given element: b leaves, c joins, and a is untouched.
    s.toggle(PickData.fromElementArray(new Element[] {b, c}));
    assertTrue(s.contains(a));
    assertFalse(s.contains(b));
    assertTrue(s.contains(c));
    // Of a and b only a was still selected, so one element is reported.
    assertEquals(1, s.unselect(PickData.fromElementArray(new Element[] {a, b})).size());
    assertFalse(s.contains(a));
    s.unselectAll();
    assertFalse(s.contains(c));
    assertEquals(0, s.getGraph().getNumberOfNodes());
  }

  @Test
  public void visibleSelectionIsWhatSitsInTheScopes() {
    Selection s = new Selection();
    Node outside = new Node();
    // outside belongs to no scope graph, so getVisible over the one scope keeps only a.
    s.select(new Element[] {a, outside});
    HashSet scopes = new HashSet();
    scopes.add(scope);
    Graph visible = s.getVisible(scopes);
    assertEquals(1, visible.getNumberOfNodes());
    assertTrue(a.isMember(visible));
  }
}
