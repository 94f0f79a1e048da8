package ixnorel.cwi.framework.edit;

import java.util.HashMap;
import java.util.Iterator;

import ixnorel.cwi.layout.Coordinates;
import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.PickData;

/** Moves nodes in a layout. */
public class MoveMessage extends EditMessage {
  private Layout layout = null;
  /** Node -> its new Coordinates. */
  private HashMap moves = new HashMap();
  /** Node -> its Coordinates before the move (null when it had none). */
  private HashMap oldCoordinates = new HashMap();
  /** Node -> the Graph it is positioned in. */
  private HashMap scopes = new HashMap();

  public MoveMessage(Object source, PickData data) {
    super(source, data);
  }

  /** Returns the nodes moved, as given to the constructor (may be null). */
  public PickData getPickData() {
    return (PickData) data;
  }

  /** Sets the layout the nodes are moved in. */
  public void setLayout(Layout layout) {
    this.layout = layout;
  }

  /** Returns the layout the nodes are moved in. */
  public Layout getLayout() {
    return layout;
  }

  /**
   * Records the current position of a node in the layout (its old position), so the move can be
   * undone.
   */
  public void currentCoordinateSnapshot(Node node) {
    Graph g = getGraphOf(node);
    Coordinates old = null;
    if (layout != null && g != null) {
      old = layout.getCoordinates(node, g);
    }
    oldCoordinates.put(node, old);
  }

  /** Records the new position of a node. */
  public void newCoordinates(Node node, Coordinates coords) {
    getGraphOf(node);
    moves.put(node, coords);
  }

  /** Returns the new positions: a HashMap Node -> Coordinates. */
  public HashMap getMoves() {
    return moves;
  }

  /** Returns the old positions: a HashMap Node -> Coordinates (a null value: the node had none). */
  public HashMap getOldCoordinates() {
    return oldCoordinates;
  }

  /**
   * Returns the graph in which the node is positioned: getGraph() when the node is a member of it,
   * else the first graph of the layout's getGraphs() that holds it; null when none does.
   */
  public Graph getGraphOf(Node node) {
    Graph g = (Graph) scopes.get(node);
    if (g != null) {
      return g;
    }
    if (getGraph() != null && node.isMember(getGraph())) {
      g = getGraph();
    }
    else if (layout != null) {
      for (Iterator iter = layout.getGraphs().iterator(); iter.hasNext(); ) {
        Graph scope = (Graph) iter.next();
        if (node.isMember(scope)) {
          g = scope;
          break;
        }
      }
    }
    if (g != null) {
      scopes.put(node, g);
    }
    return g;
  }
}
