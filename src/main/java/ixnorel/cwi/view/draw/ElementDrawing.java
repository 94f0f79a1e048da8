package ixnorel.cwi.view.draw;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.Vector3D;
import ixnorel.cwi.util.Visuals;
import ixnorel.cwi.view.ViewPanel;
import ixnorel.cwi.view.fisheye.FisheyeControl;

/** Draws a scene of nodes, edges and metanode boxes with Java2D. */
public class ElementDrawing implements DebugConstants {
  private static Debug s_debug = new Debug("ElementDrawing");

  /** Radius of a node, in pixels. */
  static final double NODE_RADIUS = 6d;
  /** Half side of a closed metanode, in pixels. */
  static final double METANODE_HALF = 8d;
  /** Space between a metanode box and its content, per nesting level, in pixels. */
  static final double BOX_PAD = 16d;
  /** Tolerance of picking, in pixels. */
  static final double PICK_SLACK = 2d;

  private static final Color BACKGROUND = Color.white;
  private static final Color SELECTED = new Color(0.9f, 0.1f, 0.1f);
  private static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 11);
  private static final Font BOX_LABEL_FONT = new Font("SansSerif", Font.BOLD, 11);

  private static HashMap s_predefinedColours = null;

  private ViewPanel panel;
  private JComponent component;
  private Graphics2D g = null;
  private boolean quality = true;

  // layout -> pixel: px = offX + (x + tx) * sx, py = offY - (y + ty) * sy
  private double tx = 0d, ty = 0d, sx = 1d, sy = 1d, offX = 0d, offY = 0d;

  /** The cached scene: boxes (outer first), edges, nodes (outer first). */
  private ArrayList scene = null;
  private boolean stale = true;
  private int sceneLabelStatus = -1;

  public ElementDrawing(ViewPanel panel, JComponent component) {
    this.panel = panel;
    this.component = component;
  }

  /** Sets the Graphics to draw with, during a paint of the component; null after it. */
  public void setGraphics(Graphics2D graphics) {
    g = graphics;
    if (g != null) {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         quality ? RenderingHints.VALUE_ANTIALIAS_ON
                                 : RenderingHints.VALUE_ANTIALIAS_OFF);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                         quality ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                                 : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
  }

  /**
   * Sets the linear map from layout space to pixels: px = offX + (x + tx) * sx, py = offY - (y +
   * ty) * sy (y grows upwards).
   */
  public void setTransform(double tx, double ty, double sx, double sy, double offX, double offY) {
    this.tx = tx;
    this.ty = ty;
    this.sx = (sx == 0d) ? 1d : sx;
    this.sy = (sy == 0d) ? 1d : sy;
    this.offX = offX;
    this.offY = offY;
  }

  /** Returns true when antialiasing is on. */
  public boolean isQuality() {
    return quality;
  }

  /** Turns antialiasing on or off (from the next paint). */
  public void setQuality(boolean quality) {
    this.quality = quality;
  }

  /** Returns the pixel a layout position is drawn at (through the fisheye while it is on). */
  public Point2D toScreen(double x, double y) {
    FisheyeControl fisheye = panel.getFisheye();
    if (fisheye != null && fisheye.isFisheyeOn()) {
      Vector3D p = fisheye.transform(new Vector3D(x, y, 0d));
      x = p.x;
      y = p.y;
    }
    return linearToScreen(x, y);
  }

  /** Returns the pixel of a layout position without the fisheye. */
  private Point2D linearToScreen(double x, double y) {
    return new Point2D.Double(offX + (x + tx) * sx, offY - (y + ty) * sy);
  }

  /**
   * Returns the layout position under a pixel (the inverse of the linear map; the fisheye is not
   * undone, so a focus set from it lies under the mouse).
   */
  public Vector3D toLayout(double px, double py) {
    return new Vector3D((px - offX) / sx - tx, (offY - py) / sy - ty, 0d);
  }

  /** Clears the drawing area. */
  public void clear() {
    if (g == null) {
      component.repaint();
      return;
    }
    g.setColor(BACKGROUND);
    g.fillRect(0, 0, component.getWidth(), component.getHeight());
  }

  /**
   * Returns true when the cached scene still shows the graph (no change of geometry, visuals,
   * selection, filters or label mode since it was built), so refresh() may be used.
   */
  public boolean canRefresh() {
    return scene != null && !stale && sceneLabelStatus == panel.getLabelStatus();
  }

  /** Redraws the cached scene under the current transformation and fisheye. */
  public void refresh() {
    if (g == null) {
      component.repaint();
      return;
    }
    if (scene == null) {
      return;
    }
    s_debug.log(3, "refresh()", "figures = " + scene.size());
    updateBoxBounds();
    for (int i = 0; i < scene.size(); i++) {
      Figure s = (Figure) scene.get(i);
      if (s instanceof BoxFigure) {
        drawBox((BoxFigure) s);
      }
      else if (s instanceof EdgeFigure) {
        drawEdge((EdgeFigure) s);
      }
      else {
        drawNode((NodeFigure) s);
      }
    }
  }

  /** Draws a rubber line between two layout positions (no fisheye). */
  public void drawRubberLine(Vector3D from, Vector3D to) {
    if (g == null || from == null || to == null) {
      return;
    }
    drawRubber(new Line2D.Double(linearToScreen(from.x, from.y), linearToScreen(to.x, to.y)));
  }

  /** Draws a rubber rectangle with two opposite corners at layout positions (no fisheye). */
  public void drawRubberRectangle(Vector3D from, Vector3D to) {
    if (g == null || from == null || to == null) {
      return;
    }
    Rectangle2D r = new Rectangle2D.Double();
    r.setFrameFromDiagonal(linearToScreen(from.x, from.y), linearToScreen(to.x, to.y));
    drawRubber(r);
  }

  /** Draws a rubber shape, dashed. */
  private void drawRubber(java.awt.Shape shape) {
    g.setColor(Color.darkGray);
    g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                                new float[] { 4f, 4f }, 0f));
    g.draw(shape);
  }

  /** Returns the colours offered by the Class Visuals menu: name -> java.awt.Color. */
  public static HashMap getPredefinedColours() {
    if (s_predefinedColours == null) {
      HashMap colours = new HashMap();
      colours.put("Black", Color.black);
      colours.put("Blue", Color.blue);
      colours.put("Cyan", Color.cyan);
      colours.put("Gray", Color.gray);
      colours.put("Green", new Color(0, 160, 0));
      colours.put("Light Blue", new Color(150, 200, 255));
      colours.put("Magenta", Color.magenta);
      colours.put("Orange", Color.orange);
      colours.put("Pink", Color.pink);
      colours.put("Red", Color.red);
      colours.put("Yellow", Color.yellow);
      s_predefinedColours = colours;
    }
    return s_predefinedColours;
  }

  // ------------------------------------------------------------------
  // The scene (package access: built by DrawingControl)

  /** Replaces the cached scene; the shapes are drawn in list order. */
  void setScene(ArrayList shapes, int labelStatus) {
    scene = shapes;
    sceneLabelStatus = labelStatus;
    stale = false;
  }

  /** Marks the cached scene as out of date: the next display draws the graph anew. */
  void invalidate() {
    stale = true;
  }

  /**
   * Returns the shapes of the scene under a pixel, the last drawn (innermost) first: nodes, then
   * boxes.
   */
  ArrayList shapesAt(double px, double py) {
    ArrayList hits = new ArrayList();
    if (scene == null) {
      return hits;
    }
    updateBoxBounds();
    for (int i = scene.size() - 1; i >= 0; i--) {
      Figure s = (Figure) scene.get(i);
      if (s instanceof NodeFigure) {
        Point2D c = center(s);
        double r = (((NodeFigure) s).metanode ? METANODE_HALF : NODE_RADIUS) + PICK_SLACK;
        if (Math.abs(px - c.getX()) <= r && Math.abs(py - c.getY()) <= r) {
          hits.add(s);
        }
      }
      else if (s instanceof BoxFigure) {
        if (boxBounds((BoxFigure) s).contains(px, py)) {
          hits.add(s);
        }
      }
    }
    return hits;
  }

  /** A drawn element: its place in the structure and its colours. */
  abstract static class Figure {
    Element element;
    /** The graph it is drawn in. */
    Graph scope;
    /** 0 for the view's graph, one more per open metanode around it. */
    int depth;
    /** Its visuals (from class visuals and the metric visuals). */
    Visuals visuals;
    Color fill, line;
    boolean selected, greyed;
    /** The label drawn, or null. */
    String label;

    Figure(Element element, Graph scope, int depth) {
      this.element = element;
      this.scope = scope;
      this.depth = depth;
    }
  }

  /** A node, or a closed metanode, at one layout position. */
  static class NodeFigure extends Figure {
    double x, y;
    boolean metanode;

    NodeFigure(Element element, Graph scope, int depth, double x, double y, boolean metanode) {
      super(element, scope, depth);
      this.x = x;
      this.y = y;
      this.metanode = metanode;
    }
  }

  /** An open metanode: a box around the positions of its content. */
  static class BoxFigure extends Figure {
    /** Layout positions (x, y pairs) of the content. */
    double[] points;
    /** Number of box levels inside this box. */
    int height;
    boolean hideBox, hideLabel;
    /** Its pixel rectangle under the transformation of the last drawing or pick. */
    Rectangle2D bounds;

    BoxFigure(Element element, Graph scope, int depth) {
      super(element, scope, depth);
    }
  }

  /** An edge between two shapes of the same scope. */
  static class EdgeFigure extends Figure {
    Figure from, to;
    boolean directed;
    /** Colours at the source and the target end (equal when not shaded). */
    Color sourceColour, targetColour;

    EdgeFigure(Element element, Graph scope, int depth, Figure from, Figure to) {
      super(element, scope, depth);
      this.from = from;
      this.to = to;
    }
  }

  // ------------------------------------------------------------------
  // Drawing the shapes

  /** Computes the pixel rectangle of every box of the scene under the current transformation. */
  private void updateBoxBounds() {
    for (int i = 0; i < scene.size(); i++) {
      Object s = scene.get(i);
      if (s instanceof BoxFigure) {
        ((BoxFigure) s).bounds = computeBoxBounds((BoxFigure) s);
      }
    }
  }

  /** Returns the pixel rectangle of a box, as computed by updateBoxBounds(). */
  private Rectangle2D boxBounds(BoxFigure b) {
    if (b.bounds == null) {
      b.bounds = computeBoxBounds(b);
    }
    return b.bounds;
  }

  /** Returns the pixel rectangle of a box: its content's pixels, padded per nesting level. */
  private Rectangle2D computeBoxBounds(BoxFigure b) {
    double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE;
    double xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
    for (int i = 0; i + 1 < b.points.length; i += 2) {
      Point2D p = toScreen(b.points[i], b.points[i + 1]);
      xmin = Math.min(xmin, p.getX());
      xmax = Math.max(xmax, p.getX());
      ymin = Math.min(ymin, p.getY());
      ymax = Math.max(ymax, p.getY());
    }
    double pad = BOX_PAD * (b.height + 1);
    return new Rectangle2D.Double(xmin - pad, ymin - pad, xmax - xmin + 2 * pad, ymax - ymin + 2 * pad);
  }

  /** Returns the pixel centre of a node or a box. */
  private Point2D center(Figure s) {
    if (s instanceof NodeFigure) {
      return toScreen(((NodeFigure) s).x, ((NodeFigure) s).y);
    }
    Rectangle2D r = boxBounds((BoxFigure) s);
    return new Point2D.Double(r.getCenterX(), r.getCenterY());
  }

  /**
   * Returns the distance from the centre of a shape to its border in direction (dx, dy) (a unit
   * vector), in pixels.
   */
  private double borderDistance(Figure s, double dx, double dy) {
    double hw, hh;
    if (s instanceof NodeFigure) {
      if (!((NodeFigure) s).metanode) {
        return NODE_RADIUS;
      }
      hw = hh = METANODE_HALF;
    }
    else {
      Rectangle2D r = boxBounds((BoxFigure) s);
      hw = r.getWidth() / 2d;
      hh = r.getHeight() / 2d;
    }
    double t = Double.MAX_VALUE;
    if (dx != 0d) t = Math.min(t, hw / Math.abs(dx));
    if (dy != 0d) t = Math.min(t, hh / Math.abs(dy));
    return (t == Double.MAX_VALUE) ? 0d : t;
  }

  private void drawBox(BoxFigure b) {
    Rectangle2D r = boxBounds(b);
    if (!b.hideBox) {
      RoundRectangle2D box = new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), 10d, 10d);
      g.setColor(b.fill);
      g.fill(box);
      g.setColor(b.selected ? SELECTED : b.line);
      g.setStroke(new BasicStroke(b.selected ? 3f : 1.5f));
      g.draw(box);
    }
    if (!b.hideLabel && b.label != null) {
      g.setFont(BOX_LABEL_FONT);
      g.setColor(b.greyed ? Color.gray : Color.black);
      g.drawString(b.label, (float) (r.getX() + 5d), (float) (r.getY() + 12d));
    }
  }

  private void drawEdge(EdgeFigure e) {
    Point2D a = center(e.from);
    Point2D b = center(e.to);
    float width = e.selected ? 3f : 1.2f;
    g.setStroke(new BasicStroke(width));
    if (e.from == e.to) {
      // a self loop: a small circle above the node
      double r = NODE_RADIUS + 4d;
      g.setColor(e.selected ? SELECTED : e.sourceColour);
      g.draw(new Ellipse2D.Double(a.getX() - r / 2d, a.getY() - 2 * r, r, 1.6d * r));
      return;
    }
    double dx = b.getX() - a.getX();
    double dy = b.getY() - a.getY();
    double len = Math.sqrt(dx * dx + dy * dy);
    if (len == 0d) {
      return;
    }
    double ux = dx / len, uy = dy / len;
    double da = borderDistance(e.from, ux, uy);
    double db = borderDistance(e.to, -ux, -uy);
    if (da + db >= len) {
      return;
    }
    Point2D start = new Point2D.Double(a.getX() + ux * da, a.getY() + uy * da);
    Point2D end = new Point2D.Double(b.getX() - ux * db, b.getY() - uy * db);
    if (e.selected) {
      g.setPaint(SELECTED);
    }
    else if (e.sourceColour.equals(e.targetColour)) {
      g.setPaint(e.sourceColour);
    }
    else {
      g.setPaint(new GradientPaint(start, e.sourceColour, end, e.targetColour));
    }
    g.draw(new Line2D.Double(start, end));
    if (e.directed) {
      double size = 8d + width;
      GeneralPath head = new GeneralPath();
      head.moveTo((float) end.getX(), (float) end.getY());
      head.lineTo((float) (end.getX() - ux * size - uy * size / 2.5d),
                  (float) (end.getY() - uy * size + ux * size / 2.5d));
      head.lineTo((float) (end.getX() - ux * size + uy * size / 2.5d),
                  (float) (end.getY() - uy * size - ux * size / 2.5d));
      head.closePath();
      g.setPaint(e.selected ? SELECTED : e.targetColour);
      g.fill(head);
    }
  }

  private void drawNode(NodeFigure n) {
    Point2D c = toScreen(n.x, n.y);
    java.awt.Shape s;
    if (n.metanode) {
      double h = METANODE_HALF;
      s = new RoundRectangle2D.Double(c.getX() - h, c.getY() - h, 2 * h, 2 * h, 5d, 5d);
    }
    else {
      double r = NODE_RADIUS;
      s = new Ellipse2D.Double(c.getX() - r, c.getY() - r, 2 * r, 2 * r);
    }
    g.setColor(n.fill);
    g.fill(s);
    g.setColor(n.selected ? SELECTED : n.line);
    g.setStroke(new BasicStroke(n.selected ? 3f : (n.metanode ? 2f : 1f)));
    g.draw(s);
    if (n.label != null) {
      g.setFont(LABEL_FONT);
      g.setColor(n.greyed ? Color.gray : Color.black);
      double off = (n.metanode ? METANODE_HALF : NODE_RADIUS) + 2d;
      double x = c.getX() + off;
      double width = g.getFontMetrics().stringWidth(n.label);
      // near the right border the label goes to the left of the node
      if (x + width > component.getWidth()) {
        x = c.getX() - off - width;
      }
      g.drawString(n.label, (float) x, (float) (c.getY() + off + 8d));
    }
  }
}
