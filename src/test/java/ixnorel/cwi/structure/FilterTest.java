/*
 * Checks filtering by property: ElementFilter keeps the nodes whose properties meet an Expression,
 * and FilterManager passes a filtered graph on to its layout handlers. colouredGraph gives three
 * nodes, n0 to n2, coloured red, blue and red. The manager test records each LayoutMessage it
 * receives and checks the graph, file name and flags carried from the FilterMessage.
 */
package ixnorel.cwi.structure;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.layout.LayoutMessage;
import ixnorel.cwi.layout.LayoutMessageHandler;

public class FilterTest {

  static Graph colouredGraph() {
    Graph g = new Graph();
    String[] colours = {"red", "blue", "red"};
    for (int i = 0; i < colours.length; i++) {
      Node n = new Node();
      n.setLabel("n" + i);
      n.setProperty("colour", colours[i]);
      g.add(n);
    }
    return g;
  }

  @Test
  public void elementFilterKeepsTheNodesThatMeetTheRequirements() {
    Graph g = colouredGraph();
    // Only n0 and n2 are red, so 2 nodes are kept, in a new graph, since g still has 3 afterwards.
    Graph red = new ElementFilter().filter(g, Expression.addRequirement(null, "colour", "red"));
    assertEquals(2, red.getNumberOfNodes());
    assertNotNull(red.getNodeWithLabel("n2"));
    assertEquals(3, g.getNumberOfNodes());
    // A null expression returns the very same graph, not a copy.
    assertSame(g, new ElementFilter().filter(g, null));
    // An expression with no requirements keeps every node.
    assertEquals(3, new ElementFilter().filter(g, new Expression()).getNumberOfNodes());
    // No node has "shape", so a requirement on it keeps none.
    assertEquals(0, new ElementFilter().filter(g,
        Expression.addRequirement(null, "shape", "round")).getNumberOfNodes());
  }

  @Test
  public void filterManagerSendsTheFilteredGraphOn() {
    final ArrayList received = new ArrayList();
    FilterManager manager = new FilterManager();
    manager.addLayoutMessageHandler(new LayoutMessageHandler() {
      public void handleLayoutMessage(LayoutMessage lm) {
        received.add(lm);
      }
    });
    Graph g = colouredGraph();
    FilterMessage fm = new FilterMessage(this, g, Expression.addRequirement(null, "colour", "blue"), true);
    fm.setFileName("colours.graphml");
    // Only blue n1 passes, so the forwarded graph has 1 node.
    manager.handleFilterMessage(fm);

    LayoutMessage lm = (LayoutMessage) received.get(0);
    assertEquals(1, lm.getGraph().getNumberOfNodes());
    assertEquals("colours.graphml", lm.getFileName());
    // FilterMessage was given true as its last argument, and the message sent on has
    // precludeLayout set.
    assertTrue(lm.getPrecludeLayout());
    assertTrue(lm.getGraph().isPropertyTrue("isForest"));
    assertNotNull(GraphPropertyManagement.dynamicPropertyChecking.get(lm.getGraph()));

    // A message with no graph and no expression is still sent on, with a null graph and its file
    // name, making the second received message.
    FilterMessage empty = new FilterMessage(this, null, null);
    empty.setFileName("none");
    manager.handleFilterMessage(empty);
    assertEquals(2, received.size());
    lm = (LayoutMessage) received.get(1);
    assertNull(lm.getGraph());
    assertEquals("none", lm.getFileName());
  }
}
