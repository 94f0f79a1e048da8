package ixnorel.cwi.layout;

import java.util.ArrayList;
import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/**
 * The layout of a one-to-one mapping (see OneToOneMapper.hashMapToMapping, which names it as the
 * mapping's "preferredLayout"): three columns, left to right.
 */
public class OneToOneMappingLayout extends Layout implements DebugConstants {
  private static Debug s_debug = new Debug("OneToOneMappingLayout");

  /** The name of this layout. */
  public static final String NAME = "OneToOneMappingLayout";
  /** The distance between columns. */
  private static final double COLUMN_GAP = 100d;
  /** The distance between nodes in a column. */
  private static final double ROW_GAP = 50d;

  /** A layout without graph or coordinates. */
  public OneToOneMappingLayout() {
  }

  /** Returns "OneToOneMappingLayout". */
  public String getName() {
    return NAME;
  }

  /** A mapping is a directed acyclic graph: isDirected and isAcyclic true. */
  public Expression setRequirements() {
    Expression e = Expression.addRequirement(null, "isDirected", Boolean.TRUE);
    return Expression.addRequirement(e, "isAcyclic", Boolean.TRUE);
  }

  /** Returns a UserDefinedLayout holding this layout's graph, positions and flags. */
  public Layout toUserDefined() {
    Layout user = new UserDefinedLayout();
    copyTo(user);
    return user;
  }

  /** Places every node of g in one of the three columns. */
  public void computeLayout(Graph g) {
    ArrayList[] columns = new ArrayList[] {new ArrayList(), new ArrayList(), new ArrayList()};
    for (Iterator iter = g.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      int in = node.getIncomingDegree(g);
      int out = node.getOutgoingDegree(g);
      if (in == 0 && out > 0) {
        columns[0].add(node);
      }
      else if (in > 0 && out > 0) {
        columns[1].add(node);
      }
      else {
        columns[2].add(node);
      }
    }
    for (int c = 0; c < columns.length; c++) {
      int n = columns[c].size();
      for (int i = 0; i < n; i++) {
        setCoordinates((Node) columns[c].get(i), g,
                       new Coordinates(c * COLUMN_GAP, ((n - 1) / 2d - i) * ROW_GAP));
      }
    }
    s_debug.log(2, "computeLayout()", "'" + g + "': " + columns[0].size() + " / " +
                columns[1].size() + " / " + columns[2].size());
  }
}
