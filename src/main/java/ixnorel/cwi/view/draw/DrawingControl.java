package ixnorel.cwi.view.draw;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.layout.Coordinates;
import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.ClassVisuals;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.Vector3D;
import ixnorel.cwi.util.Visuals;
import ixnorel.cwi.view.ViewPanel;
import ixnorel.cwi.view.draw.ElementDrawing.BoxFigure;
import ixnorel.cwi.view.draw.ElementDrawing.EdgeFigure;
import ixnorel.cwi.view.draw.ElementDrawing.Figure;
import ixnorel.cwi.view.draw.ElementDrawing.NodeFigure;
import ixnorel.cwi.view.metrics.MetricVisuals;

/**
 * Turns a graph and its layout into a drawing, and keeps what the drawing shows: the visuals of
 * each element (from the graph's "class visuals" and the metric visuals), the selection highlight
 * and the view's filters.
 */
public class DrawingControl implements DebugConstants {
  private static Debug s_debug = new Debug("DrawingControl");

  private static final float[] DEFAULT_NODE_FILL = { 0.70f, 0.85f, 1.0f, 1f };
  private static final float[] DEFAULT_METANODE_FILL = { 1.0f, 0.88f, 0.60f, 1f };
  private static final float[] DEFAULT_NODE_LINE = { 0.10f, 0.20f, 0.50f, 1f };
  private static final float[] DEFAULT_EDGE_LINE = { 0.35f, 0.35f, 0.35f, 1f };
  private static final Color GREY_FILL = new Color(225, 225, 225);
  private static final Color GREY_LINE = new Color(185, 185, 185);

  private ViewPanel panel;
  private ElementDrawing drawing;

  private Graph graph = null;
  private Layout layout = null;
  /** The figures of the graph in drawing order: boxes, edges, nodes (outer first). */
  private ArrayList figures = new ArrayList();
  private boolean visualsInitialized = false;

  private HashSet selected = new HashSet();
  private MetricVisuals metricVisuals = null;
  private String metricName = null;
  private Expression viewFilter = null;
  private Expression contextFilter = null;

  public DrawingControl(ViewPanel panel, ElementDrawing drawing) {
    this.panel = panel;
    this.drawing = drawing;
  }

  /** Returns the drawing. */
  public ElementDrawing getElementDrawing() {
    return drawing;
  }

  /** Clears the drawing area. */
  public void clear() {
    drawing.clear();
  }

  /**
   * Takes the geometry of a graph from a layout: each node at its coordinates in the graph it sits
   * in (a node without coordinates is left out), each edge as a line between its ends, a metanode
   * (a Graph) as one node, or, when the layout says "Opened" for it, as a box around its content
   * (its own nodes, edges and metanodes, recursively).
   */
  public void extractGeometry(Graph graph, Layout layout) {
    s_debug.log(2, "extractGeometry()", "graph = '" + graph + "'");
    this.graph = graph;
    this.layout = layout;
    figures = new ArrayList();
    visualsInitialized = false;
    drawing.invalidate();
    if (graph == null || layout == null) {
      drawing.setScene(null, panel.getLabelStatus());
      return;
    }
    ArrayList boxes = new ArrayList();
    ArrayList edges = new ArrayList();
    ArrayList nodes = new ArrayList();
    HashSet path = new HashSet();
    path.add(graph);
    extract(graph, 0, path, new ArrayList(), boxes, edges, nodes);
    // Inner nodes are drawn (and picked) after outer ones; the sort keeps the order otherwise.
    Collections.sort(nodes, new Comparator() {
        public int compare(Object a, Object b) {
          return ((Figure) a).depth - ((Figure) b).depth;
        }
      });
    figures.addAll(boxes);
    figures.addAll(edges);
    figures.addAll(nodes);
  }

  /** Makes the figures of the members of g. */
  private int extract(Graph g, int depth, HashSet path, ArrayList points,
                      ArrayList boxes, ArrayList edges, ArrayList nodes) {
    int levels = 0;
    HashMap anchors = new HashMap();
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      Coordinates c = layout.getCoordinates(node, g);
      // A graph holding itself (or an ancestor) is drawn closed there.
      if (node instanceof Graph && layout.isPropertyTrue("Opened", node) && !path.contains(node)) {
        BoxFigure box = new BoxFigure(node, g, depth);
        boxes.add(box);
        ArrayList content = new ArrayList();
        path.add(node);
        box.height = extract((Graph) node, depth + 1, path, content, boxes, edges, nodes);
        path.remove(node);
        if (content.isEmpty()) {
          if (c == null) {
            boxes.remove(box);
            continue;
          }
          content.add(new Double(c.getX()));
          content.add(new Double(c.getY()));
        }
        box.points = new double[content.size()];
        for (int i = 0; i < box.points.length; i++) {
          box.points[i] = ((Double) content.get(i)).doubleValue();
        }
        points.addAll(content);
        levels = Math.max(levels, box.height + 1);
        anchors.put(node, box);
      }
      else if (c != null) {
        NodeFigure figure = new NodeFigure(node, g, depth, c.getX(), c.getY(), node instanceof Graph);
        nodes.add(figure);
        points.add(new Double(c.getX()));
        points.add(new Double(c.getY()));
        anchors.put(node, figure);
      }
    }
    boolean directed = !"false".equals(String.valueOf(g.getProperty("isDirected")));
    for (Iterator iter = g.getElementTraversal().iterator(); iter.hasNext(); ) {
      Object o = iter.next();
      if (!(o instanceof Edge)) {
        continue;
      }
      Edge edge = (Edge) o;
      Figure from = (Figure) anchors.get(edge.getSource());
      Figure to = (Figure) anchors.get(edge.getTarget());
      if (from != null && to != null) {
        EdgeFigure figure = new EdgeFigure(edge, g, depth, from, to);
        figure.directed = directed;
        edges.add(figure);
      }
    }
    return levels;
  }

  /**
   * Gives each drawn element its visuals: those of the "class visuals" property (a ClassVisuals)
   * of the graph it is drawn in, if any, then changed by the metric visuals when a metric is
   * shown.
   */
  public void initializeVisuals(Graph g) {
    drawing.invalidate();
    if (g == null) {
      return;
    }
    boolean metric = metricVisuals != null && metricName != null;
    for (int i = 0; i < figures.size(); i++) {
      Figure f = (Figure) figures.get(i);
      Object cv = f.scope.getProperty("class visuals");
      Visuals classVisuals = null;
      Visuals v = new Visuals();
      if (f instanceof EdgeFigure) {
        if (cv instanceof ClassVisuals) {
          classVisuals = ((ClassVisuals) cv).defaultEdgeVisuals;
        }
        if (classVisuals != null) {
          v.lineColours = classVisuals.lineColours;
        }
        if (metric) {
          Edge edge = (Edge) f.element;
          metricVisuals.modifyEdgeVisuals(v, edge, edge.getSource(), edge.getTarget(), f.scope, metricName);
        }
      }
      else {
        if (cv instanceof ClassVisuals) {
          classVisuals = ((ClassVisuals) cv).defaultNodeVisuals;
        }
        if (classVisuals != null) {
          v.fillColour = classVisuals.fillColour;
          v.lineColours = classVisuals.lineColours;
        }
        if (metric) {
          metricVisuals.modifyNodeVisuals(v, (Node) f.element, f.scope, metricName);
        }
      }
      f.visuals = v;
    }
    visualsInitialized = true;
  }

  /**
   * Draws the graph: the visible figures (those meeting the view filter; an edge also needs both
   * ends visible) with their colours, greyed when they fail the context filter, highlighted when
   * selected, and node labels as the panel's label mode says (all, those of selected nodes, none).
   */
  public void drawGraph() {
    if (!visualsInitialized) {
      initializeVisuals(graph);
    }
    int labelStatus = panel.getLabelStatus();
    boolean metric = metricVisuals != null && metricName != null;
    ArrayList scene = new ArrayList();
    // the nodes and boxes hidden by the view filter, before the edges that end at them
    HashSet hidden = new HashSet();
    for (int i = 0; viewFilter != null && i < figures.size(); i++) {
      Figure f = (Figure) figures.get(i);
      if (!(f instanceof EdgeFigure) && !viewFilter.eval(f.element)) {
        hidden.add(f);
      }
    }
    for (int i = 0; i < figures.size(); i++) {
      Figure f = (Figure) figures.get(i);
      if (hidden.contains(f)) {
        continue;
      }
      if (f instanceof EdgeFigure) {
        EdgeFigure e = (EdgeFigure) f;
        if (hidden.contains(e.from) || hidden.contains(e.to)
            || (viewFilter != null && !viewFilter.eval(e.element))) {
          continue;
        }
      }
      f.selected = selected.contains(f.element);
      f.greyed = contextFilter != null && !contextFilter.eval(f.element);
      Visuals v = (f.visuals != null) ? f.visuals : new Visuals();
      if (f instanceof EdgeFigure) {
        EdgeFigure e = (EdgeFigure) f;
        Color line = toColour(firstLine(v), DEFAULT_EDGE_LINE);
        e.sourceColour = line;
        e.targetColour = line;
        if (e.greyed) {
          e.sourceColour = e.targetColour = GREY_LINE;
        }
        else if (metric) {
          Float es = (v.emphasis_source != null) ? v.emphasis_source : v.emphasis;
          Float et = (v.emphasis_target != null) ? v.emphasis_target : v.emphasis;
          e.sourceColour = emphasize(line, es);
          e.targetColour = emphasize(line, et);
        }
        e.line = e.sourceColour;
        e.label = null;
      }
      else {
        boolean metanode = f.element instanceof Graph;
        Color fill = toColour(v.fillColour, metanode ? DEFAULT_METANODE_FILL : DEFAULT_NODE_FILL);
        Color line = toColour(firstLine(v), DEFAULT_NODE_LINE);
        if (metric) {
          fill = emphasize(fill, v.emphasis);
        }
        if (f.greyed) {
          fill = GREY_FILL;
          line = GREY_LINE;
        }
        if (f instanceof BoxFigure) {
          BoxFigure b = (BoxFigure) f;
          b.fill = new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), 50);
          b.line = line;
          b.hideBox = layout.isPropertyTrue("HideBox", b.element);
          b.hideLabel = layout.isPropertyTrue("HideLabel", b.element);
          b.label = labelOf(b.element);
          b.bounds = null;
        }
        else {
          f.fill = fill;
          f.line = line;
          boolean show = labelStatus == ViewPanel.ALL_LABELS
              || (labelStatus == ViewPanel.CLICK_LABELS && f.selected);
          f.label = show ? labelOf(f.element) : null;
        }
      }
      scene.add(f);
    }
    s_debug.log(3, "drawGraph()", "figures = " + scene.size() + " of " + figures.size());
    drawing.setScene(scene, labelStatus);
    drawing.refresh();
  }

  private static float[] firstLine(Visuals v) {
    return (v.lineColours != null && v.lineColours.length > 0) ? v.lineColours[0] : null;
  }

  /** Returns the Color of RGB or RGBA components (0..1), or of the default when null. */
  private static Color toColour(float[] c, float[] dflt) {
    if (c == null || c.length < 3) {
      c = dflt;
    }
    float a = (c.length > 3) ? c[3] : 1f;
    return new Color(clamp(c[0]), clamp(c[1]), clamp(c[2]), clamp(a));
  }

  /** Returns the colour at strength emphasis (0: white, 1: the colour); unchanged when null. */
  private static Color emphasize(Color c, Float emphasis) {
    if (emphasis == null) {
      return c;
    }
    float e = clamp(emphasis.floatValue());
    return new Color(Math.round(255 + (c.getRed() - 255) * e),
                     Math.round(255 + (c.getGreen() - 255) * e),
                     Math.round(255 + (c.getBlue() - 255) * e),
                     c.getAlpha());
  }

  private static float clamp(float f) {
    return (f < 0f || Float.isNaN(f)) ? 0f : (f > 1f ? 1f : f);
  }

  private static String labelOf(Element e) {
    String label = e.getLabel();
    return (label != null) ? label : e.getName();
  }

  /** Returns true when the drawing is antialiased. */
  public boolean isQuality() {
    return drawing.isQuality();
  }

  /** Turns antialiasing on or off (lowered while dragging). */
  public void setQuality(boolean quality) {
    drawing.setQuality(quality);
  }

  /**
   * Returns the layout a graph of the drawing is positioned by: the view's layout (a compound
   * layout positions the nested graphs too); null before any geometry.
   */
  public Layout getLayout(Graph g) {
    return layout;
  }

  /** Shows a metric: the visuals colour each element by its value of the metric. */
  public void setMetricVisuals(MetricVisuals visuals, String metricName) {
    metricVisuals = visuals;
    this.metricName = metricName;
    visualsInitialized = false;
    drawing.invalidate();
  }

  /** Stops showing a metric. */
  public void resetMetricVisuals() {
    metricVisuals = null;
    metricName = null;
    visualsInitialized = false;
    drawing.invalidate();
  }

  /** Hides the elements that fail the view's "view filter" (an Expression). */
  public void setFilter() {
    Object o = panel.getView().properties.getProperty("view filter");
    viewFilter = (o instanceof Expression) ? (Expression) o : null;
    drawing.invalidate();
  }

  /** Shows every element again. */
  public void resetFilter() {
    viewFilter = null;
    drawing.invalidate();
  }

  /** Greys the elements that fail the view's "context filter" (an Expression). */
  public void setContextFilter() {
    Object o = panel.getView().properties.getProperty("context filter");
    contextFilter = (o instanceof Expression) ? (Expression) o : null;
    drawing.invalidate();
  }

  /** Greys no element any more. */
  public void resetContextFilter() {
    contextFilter = null;
    drawing.invalidate();
  }

  /** Rebuilds the visuals from the class visuals (and the metric visuals) at the next drawing. */
  public void setDefaultVisuals() {
    visualsInitialized = false;
    drawing.invalidate();
  }

  /** Highlights elements (added to those highlighted). */
  public void select(Element[] elements) {
    for (int i = 0; i < elements.length; i++) {
      selected.add(elements[i]);
    }
    drawing.invalidate();
  }

  /** Stops highlighting elements. */
  public void unselect(Element[] elements) {
    for (int i = 0; i < elements.length; i++) {
      selected.remove(elements[i]);
    }
    drawing.invalidate();
  }

  /**
   * Returns the node (or closed metanode) drawn under a pixel of the drawing panel, the innermost
   * first; null when there is none.
   */
  public Node pickNode(int px, int py) {
    NodeFigure f = pickNodeFigure(px, py);
    return (f == null) ? null : (Node) f.element;
  }

  /**
   * Returns the graph that the node under a pixel (as pickNode finds it) is drawn in: the view's
   * graph or an open metanode; null when there is no node there.
   */
  public Graph pickNodeGraph(int px, int py) {
    NodeFigure f = pickNodeFigure(px, py);
    return (f == null) ? null : f.scope;
  }

  private NodeFigure pickNodeFigure(int px, int py) {
    ArrayList hits = drawing.shapesAt(px, py);
    for (int i = 0; i < hits.size(); i++) {
      if (hits.get(i) instanceof NodeFigure) {
        return (NodeFigure) hits.get(i);
      }
    }
    return null;
  }

  /**
   * Returns the innermost open metanode whose box is under a pixel, else the view's graph (null
   * before any geometry).
   */
  public Graph pickGraph(int px, int py) {
    ArrayList hits = drawing.shapesAt(px, py);
    for (int i = 0; i < hits.size(); i++) {
      if (hits.get(i) instanceof BoxFigure) {
        return (Graph) ((BoxFigure) hits.get(i)).element;
      }
    }
    return graph;
  }

  /** Returns the layout position under a pixel of the drawing panel (z is 0). */
  public Vector3D toLayout(int px, int py) {
    return drawing.toLayout(px, py);
  }
}
