package ixnorel.cwi.layout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.FactoryEntry;

/** Positions the nodes of a graph. */
public abstract class Layout implements FactoryEntry, DebugConstants {
  private static Debug s_debug = new Debug("Layout");

  /** The graph this layout positions. */
  protected Graph graph = null;
  /** Graph -> (HashMap Element -> Coordinates): the position of each element in each graph. */
  protected HashMap coordinates = new HashMap();
  /** Element -> (HashMap key -> value): the layout flags of each element. */
  protected HashMap properties = new HashMap();

  /**
   * The layout computation: gives every node of <code>g</code> coordinates in <code>g</code>
   * (through setCoordinates).
   */
  public abstract void computeLayout(Graph g);

  /**
   * Returns a user-defined layout that shows the same positions and flags, so that nodes can be
   * moved by hand: a user-defined layout returns itself, others a converted layout.
   */
  public abstract Layout toUserDefined();

  /** Returns the graph this layout positions. */
  public Graph getGraph() {
    return graph;
  }

  /** Sets the graph this layout positions. */
  public void setGraph(Graph graph) {
    this.graph = graph;
  }

  /** Returns the position of a node in a graph, or null when it has none there. */
  public Coordinates getCoordinates(Node node, Graph graph) {
    HashMap inGraph = (HashMap) coordinates.get(graph);
    if (inGraph == null) {
      return null;
    }
    return (Coordinates) inGraph.get(node);
  }

  /** Records the position of an element (usually a node or a metanode) in a graph. */
  public void setCoordinates(Element element, Graph graph, Coordinates coords) {
    HashMap inGraph = (HashMap) coordinates.get(graph);
    if (inGraph == null) {
      inGraph = new HashMap();
      coordinates.put(graph, inGraph);
    }
    inGraph.put(element, coords);
  }

  /** Returns the box enclosing the coordinates of the nodes of a graph (in that graph). */
  public EnclosingBox getEnclosingBox(Graph g) {
    boolean found = false;
    double xmin = 0, xmax = 1, ymin = 0, ymax = 1;
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Coordinates c = getCoordinates((Node) iter.next(), g);
      if (c == null) {
        continue;
      }
      if (!found) {
        xmin = xmax = c.getX();
        ymin = ymax = c.getY();
        found = true;
      }
      else {
        xmin = Math.min(xmin, c.getX());
        xmax = Math.max(xmax, c.getX());
        ymin = Math.min(ymin, c.getY());
        ymax = Math.max(ymax, c.getY());
      }
    }
    return new EnclosingBox(xmin, xmax, ymin, ymax);
  }

  /**
   * Returns true when this layout's flag <code>key</code> for the element is Boolean.TRUE or
   * "true".
   */
  public boolean isPropertyTrue(String key, Element element) {
    HashMap flags = (HashMap) properties.get(element);
    if (flags == null) {
      return false;
    }
    Object value = flags.get(key);
    return value != null && "true".equals(value.toString());
  }

  /** Sets this layout's flag <code>key</code> for the element (e.g. */
  public void setProperty(String key, Element element, Object value) {
    HashMap flags = (HashMap) properties.get(element);
    if (flags == null) {
      flags = new HashMap();
      properties.put(element, flags);
    }
    flags.put(key, value);
  }

  /**
   * Brings the layout up to date after the graph changed: when a node of getGraph() has no
   * coordinates in it, computeLayout(getGraph()) is run.
   */
  public void refreshTraversals() {
    if (graph != null && hasUnplacedNode(graph)) {
      s_debug.log(2, "refreshTraversals()", "relayout of '" + graph + "'");
      computeLayout(graph);
    }
  }

  /** Returns true when a node of g has no coordinates in g. */
  boolean hasUnplacedNode(Graph g) {
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      if (getCoordinates((Node) iter.next(), g) == null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the graphs this layout positions: getGraph() and, recursively, every node inside it
   * that is a Graph (metanode).
   */
  public HashSet getGraphs() {
    HashSet graphs = new HashSet();
    addGraphs(graph, graphs);
    return graphs;
  }

  /**
   * Adds g and its nested graphs to the set; a graph already in it is not visited again (a graph
   * may hold itself).
   */
  private void addGraphs(Graph g, HashSet graphs) {
    if (g == null || !graphs.add(g)) {
      return;
    }
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Object node = iter.next();
      if (node instanceof Graph) {
        addGraphs((Graph) node, graphs);
      }
    }
  }

  /** Copies the graph, the coordinates and the flags of this layout into <code>other</code>. */
  public void copyTo(Layout other) {
    other.setGraph(graph);
    for (Iterator iter = coordinates.keySet().iterator(); iter.hasNext(); ) {
      Graph g = (Graph) iter.next();
      HashMap inGraph = (HashMap) coordinates.get(g);
      for (Iterator elems = inGraph.keySet().iterator(); elems.hasNext(); ) {
        Element e = (Element) elems.next();
        other.setCoordinates(e, g, (Coordinates) inGraph.get(e));
      }
    }
    for (Iterator iter = properties.keySet().iterator(); iter.hasNext(); ) {
      Element e = (Element) iter.next();
      HashMap flags = (HashMap) properties.get(e);
      for (Iterator keys = flags.keySet().iterator(); keys.hasNext(); ) {
        String key = (String) keys.next();
        other.setProperty(key, e, flags.get(key));
      }
    }
  }
}
