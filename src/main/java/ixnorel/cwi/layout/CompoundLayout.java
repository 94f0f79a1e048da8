package ixnorel.cwi.layout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/** The top-level layout of a view. */
public class CompoundLayout extends Layout implements DebugConstants {
  private static Debug s_debug = new Debug("CompoundLayout");

  /** The neighbourhood radius of a metanode, as a part of the extent of the graph holding it. */
  private static final double NEIGHBOURHOOD = 0.1d;
  /** The neighbourhood radius when the graph holding the metanode has no extent. */
  private static final double DEFAULT_RADIUS = 10d;

  /** The layout of the top-level graph. */
  private Layout wrapped;
  /** Nested Graph -> its Layout. */
  private HashMap assigned = new HashMap();

  /** Wraps a layout; the graph of this layout is the wrapped layout's. */
  public CompoundLayout(Layout wrapped) {
    this.wrapped = wrapped;
    this.graph = wrapped.getGraph();
  }

  /** Returns the name of the wrapped layout. */
  public String getName() {
    return wrapped.getName();
  }

  /** Returns the requirements of the wrapped layout. */
  public Expression setRequirements() {
    return wrapped.setRequirements();
  }

  /** Sets the graph of this layout and of the wrapped layout. */
  public void setGraph(Graph graph) {
    super.setGraph(graph);
    wrapped.setGraph(graph);
  }

  /**
   * Makes the wrapped layout, and the layouts assigned to nested graphs, user-defined (with the
   * same positions), so nodes can be moved by hand.
   */
  public Layout toUserDefined() {
    String oldName = getName();
    wrapped = wrapped.toUserDefined();
    if (LayoutManager.layouts.get(oldName) == this) {
      LayoutManager.layouts.remove(oldName);
      LayoutManager.layouts.put(getName(), this);
    }
    for (Iterator iter = new HashSet(assigned.keySet()).iterator(); iter.hasNext(); ) {
      Graph g = (Graph) iter.next();
      assigned.put(g, ((Layout) assigned.get(g)).toUserDefined());
    }
    return this;
  }

  /**
   * Returns the layout that positions the nodes of g: the wrapped one for the top-level graph,
   * else the one assigned to g (a new one, see the class comment, when g has none yet).
   */
  public Layout getAssignedLayout(Graph g) {
    return layoutFor(g, true);
  }

  /**
   * Sets the layout that lays out the graph g when this layout is computed again: for the top-
   * level graph the wrapped layout, else g's assigned layout.
   */
  public void assignSuperLayout(Graph g, Layout layout) {
    layout.setGraph(g);
    if (g == graph) {
      wrapped = layout;
    }
    else {
      assigned.put(g, layout);
    }
  }

  /**
   * Assigns a layout to a graph that is (or is about to become) nested in the top-level graph,
   * such as a collapsed subtree; the caller gives it the positions.
   */
  public void assignSubLayout(Graph g, Layout layout) {
    layout.setGraph(g);
    assigned.put(g, layout);
  }

  /**
   * Returns the position of a node in a graph, from the layout of that graph (null when it has
   * none).
   */
  public Coordinates getCoordinates(Node node, Graph g) {
    Layout layout = layoutFor(g, false);
    if (layout == null) {
      return null;
    }
    return layout.getCoordinates(node, g);
  }

  /** Records the position of an element in a graph, in the layout of that graph. */
  public void setCoordinates(Element element, Graph g, Coordinates coords) {
    Layout layout = layoutFor(g, true);
    Coordinates old = null;
    if (element instanceof Graph && element != g) {
      old = layout.getCoordinates((Node) element, g);
    }
    layout.setCoordinates(element, g, coords);
    if (old != null && coords != null) {
      translate((Graph) element, coords.getX() - old.getX(), coords.getY() - old.getY(),
                new HashSet());
    }
  }

  /**
   * Returns the box enclosing the positions of the nodes of g and of the graphs nested in it
   * (whose nodes lie in the same space), so an opened metanode fits in it.
   */
  public EnclosingBox getEnclosingBox(Graph g) {
    double[] box = addToBox(g, null, new HashSet());
    if (box == null) {
      return new EnclosingBox(0d, 1d, 0d, 1d);
    }
    return new EnclosingBox(box[0], box[1], box[2], box[3]);
  }

  /**
   * Widens box {xmin, xmax, ymin, ymax} (null: none yet) by the positions of the nodes of g and of
   * its nested graphs; returns it.
   */
  private double[] addToBox(Graph g, double[] box, HashSet visited) {
    if (!visited.add(g)) {
      return box;
    }
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      Coordinates c = getCoordinates(node, g);
      if (c != null) {
        if (box == null) {
          box = new double[] {c.getX(), c.getX(), c.getY(), c.getY()};
        }
        box[0] = Math.min(box[0], c.getX());
        box[1] = Math.max(box[1], c.getX());
        box[2] = Math.min(box[2], c.getY());
        box[3] = Math.max(box[3], c.getY());
      }
      if (node instanceof Graph) {
        box = addToBox((Graph) node, box, visited);
      }
    }
    return box;
  }

  /**
   * Sets a flag of this layout; when recursive, also in the wrapped layout and in every assigned
   * layout.
   */
  public void setProperty(String key, Element element, Object value, boolean recursive) {
    setProperty(key, element, value);
    if (recursive) {
      wrapped.setProperty(key, element, value);
      for (Iterator iter = assigned.values().iterator(); iter.hasNext(); ) {
        ((Layout) iter.next()).setProperty(key, element, value);
      }
    }
  }

  /**
   * Lays out g: for the top-level graph, the wrapped layout lays it out and then every nested
   * graph is laid out by its assigned layout, in the neighbourhood of its metanode; for a nested
   * graph, that graph (and those nested in it).
   */
  public void computeLayout(Graph g) {
    if (graph == null) {
      setGraph(g);
    }
    if (g == graph) {
      layoutGraph(g, wrapped, null, null, 0d, true, new HashSet());
      return;
    }
    Graph parent = findParent(g);
    Coordinates centre = (parent == null) ? null : getCoordinates(g, parent);
    layoutGraph(g, layoutFor(g, true), null, centre, neighbourhood(parent), true,
                new HashSet());
  }

  /**
   * Gives coordinates to the nodes that have none, in the top-level graph and every nested one (a
   * graph with such a node is laid out again by its layout); new nested graphs get a layout.
   */
  public void refreshTraversals() {
    if (graph == null) {
      return;
    }
    layoutGraph(graph, wrapped, null, null, 0d, false, new HashSet());
  }

  /** Copies the graph, the positions of all the layouts and the flags of this layout into other. */
  public void copyTo(Layout other) {
    wrapped.copyTo(other);
    for (Iterator iter = assigned.values().iterator(); iter.hasNext(); ) {
      ((Layout) iter.next()).copyTo(other);
    }
    super.copyTo(other);
  }

  /**
   * Lays out g with layout (all: always; else only when a node of g has no coordinates), then the
   * graphs nested in g.
   */
  private void layoutGraph(Graph g, Layout layout, Coordinates oldCentre, Coordinates centre,
                           double radius, boolean all, HashSet visited) {
    if (!visited.add(g)) {
      return;
    }
    // Where the metanodes of g were, so their graphs can follow them
    HashMap before = new HashMap();
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Object node = iter.next();
      if (node instanceof Graph) {
        Coordinates c = layout.getCoordinates((Node) node, g);
        before.put(node, (c != null) ? c : UserDefinedLayout.fromProperties((Node) node));
      }
    }

    boolean compute = all || layout.hasUnplacedNode(g);
    if (compute) {
      s_debug.log(2, "layoutGraph()", "'" + g + "' with " + layout.getName());
    }
    if (compute && !(layout instanceof UserDefinedLayout)) {
      layout.computeLayout(g);
      if (centre != null) {
        fit(layout, g, centre, radius);
      }
    }
    else {
      if (compute) {
        ((UserDefinedLayout) layout).setCircle((oldCentre != null) ? oldCentre : centre, radius);
        layout.computeLayout(g);
      }
      if (oldCentre != null && centre != null) {
        shift(layout, g, centre.getX() - oldCentre.getX(), centre.getY() - oldCentre.getY());
      }
    }

    double childRadius = neighbourhood(g);
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Object node = iter.next();
      if (!(node instanceof Graph) || node == graph) {
        continue;
      }
      Graph sub = (Graph) node;
      layoutGraph(sub, layoutFor(sub, true), (Coordinates) before.get(sub),
                  layout.getCoordinates(sub, g), childRadius, all, visited);
    }
  }

  /**
   * Returns the layout of g: the wrapped one for the top-level graph, else the assigned one; when
   * there is none, a new one when create is set (else null).
   */
  private Layout layoutFor(Graph g, boolean create) {
    if (g == graph) {
      return wrapped;
    }
    Layout layout = (Layout) assigned.get(g);
    if (layout == null && create) {
      layout = LayoutFactory.selectLayout(g, UserDefinedLayout.NAME);
      assigned.put(g, layout);
    }
    return layout;
  }

  /** Moves the nodes of sub (and of the graphs nested in it) by (dx, dy). */
  private void translate(Graph sub, double dx, double dy, HashSet visited) {
    if (!visited.add(sub)) {
      return;
    }
    Layout layout = layoutFor(sub, false);
    if (layout != null) {
      shift(layout, sub, dx, dy);
    }
    for (Iterator iter = sub.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Object node = iter.next();
      if (node instanceof Graph && node != graph) {
        translate((Graph) node, dx, dy, visited);
      }
    }
  }

  /** Moves the positions of the nodes of g in layout by (dx, dy). */
  private static void shift(Layout layout, Graph g, double dx, double dy) {
    if (dx == 0d && dy == 0d) {
      return;
    }
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      Coordinates c = layout.getCoordinates(node, g);
      if (c != null) {
        layout.setCoordinates(node, g, new Coordinates(c.getX() + dx, c.getY() + dy));
      }
    }
  }

  /**
   * Scales and moves the positions of the nodes of g so their box is centred on centre, its larger
   * side 2 * radius.
   */
  private static void fit(Layout layout, Graph g, Coordinates centre, double radius) {
    EnclosingBox box = layout.getEnclosingBox(g);
    double extent = Math.max(box.getXmax() - box.getXmin(), box.getYmax() - box.getYmin());
    double scale = (extent > 0d) ? 2d * radius / extent : 1d;
    double cx = (box.getXmin() + box.getXmax()) / 2d;
    double cy = (box.getYmin() + box.getYmax()) / 2d;
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      Coordinates c = layout.getCoordinates(node, g);
      if (c != null) {
        layout.setCoordinates(node, g,
                              new Coordinates(centre.getX() + (c.getX() - cx) * scale,
                                              centre.getY() + (c.getY() - cy) * scale));
      }
    }
  }

  /** Returns the neighbourhood radius for the metanodes of g (from its extent in this layout). */
  private double neighbourhood(Graph g) {
    if (g == null) {
      return DEFAULT_RADIUS;
    }
    EnclosingBox box = getEnclosingBox(g);
    double extent = Math.max(box.getXmax() - box.getXmin(), box.getYmax() - box.getYmin());
    return (extent > 0d) ? NEIGHBOURHOOD * extent : DEFAULT_RADIUS;
  }

  /** Returns a graph of this layout that holds g as a node, or null. */
  private Graph findParent(Graph g) {
    for (Iterator iter = getGraphs().iterator(); iter.hasNext(); ) {
      Graph scope = (Graph) iter.next();
      if (scope != g && g.isMember(scope)) {
        return scope;
      }
    }
    return null;
  }
}
