package ixnorel.cwi.layout;

import java.util.ArrayList;
import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.IxnorelException;

/**
 * The layout of positions given by the user (or read from a file): it keeps the coordinates it is
 * given.
 */
public class UserDefinedLayout extends Layout implements DebugConstants {
  private static Debug s_debug = new Debug("UserDefinedLayout");

  /** The name of this layout. */
  public static final String NAME = "UserDefined";
  /** The radius of the circle when nothing else gives a scale. */
  private static final double DEFAULT_RADIUS = 100d;

  /** The circle for nodes without a position; null: around the positioned nodes. */
  private Coordinates circleCentre = null;
  private double circleRadius = DEFAULT_RADIUS;

  /** A layout without graph or coordinates. */
  public UserDefinedLayout() {
  }

  /** Returns "UserDefined". */
  public String getName() {
    return NAME;
  }

  /** Every graph can be laid out by hand: an empty Expression. */
  public Expression setRequirements() {
    return new Expression();
  }

  /** Returns this layout. */
  public Layout toUserDefined() {
    return this;
  }

  /**
   * Gives the nodes of g without coordinates in g their "x"/"y" properties, or else places on a
   * circle: the circle set by {@link #setCircle}, or one around the centre of the positioned nodes
   * (radius half their larger extent), or around (0, 0).
   */
  public void computeLayout(Graph g) {
    ArrayList unplaced = new ArrayList();
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      if (getCoordinates(node, g) != null) {
        continue;
      }
      Coordinates coords = fromProperties(node);
      if (coords != null) {
        setCoordinates(node, g, coords);
      }
      else {
        unplaced.add(node);
      }
    }
    if (unplaced.isEmpty()) {
      return;
    }
    s_debug.log(2, "computeLayout()", unplaced.size() + " nodes of '" + g + "' on a circle");

    Coordinates centre = circleCentre;
    double radius = circleRadius;
    if (centre == null) {
      radius = DEFAULT_RADIUS;
      centre = new Coordinates(0d, 0d);
      if (unplaced.size() < g.getNumberOfNodes()) {
        EnclosingBox box = getEnclosingBox(g);
        centre = new Coordinates((box.getXmin() + box.getXmax()) / 2d,
                                 (box.getYmin() + box.getYmax()) / 2d);
        double extent = Math.max(box.getXmax() - box.getXmin(), box.getYmax() - box.getYmin());
        if (extent > 0d) {
          radius = extent / 2d;
        }
      }
    }
    // Counter-clockwise from the top
    for (int i = 0; i < unplaced.size(); i++) {
      double angle = Math.PI / 2d + 2d * Math.PI * i / unplaced.size();
      setCoordinates((Node) unplaced.get(i), g,
                     new Coordinates(centre.getX() + radius * Math.cos(angle),
                                     centre.getY() + radius * Math.sin(angle)));
    }
  }

  /**
   * Sets the circle on which computeLayout places nodes without a position (the CompoundLayout
   * puts the nodes of a metanode around it).
   */
  void setCircle(Coordinates centre, double radius) {
    circleCentre = centre;
    circleRadius = radius;
  }

  /**
   * The node's "x" and "y" properties as Coordinates, or null when it lacks one or one is not a
   * number.
   */
  static Coordinates fromProperties(Node node) {
    if (!node.hasProperty("x") || !node.hasProperty("y")) {
      return null;
    }
    try {
      return new Coordinates(node.getPropertyAsDouble("x"), node.getPropertyAsDouble("y"));
    }
    catch (NumberFormatException exc) {
      s_debug.log(2, "fromProperties()", "'" + node + "' has no numeric x/y");
      return null;
    }
    catch (IxnorelException exc) {
      s_debug.log(2, "fromProperties()", "'" + node + "' has no numeric x/y");
      return null;
    }
  }
}
