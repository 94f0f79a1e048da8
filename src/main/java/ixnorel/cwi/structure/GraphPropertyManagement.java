package ixnorel.cwi.structure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import ixnorel.cwi.framework.PropertyInfo;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.InconsistentProperties;

/**
 * Computes and keeps the structural graph properties isDirected, isAcyclic, isTree, isForest,
 * isFreeTree and isFreeForest.
 */
public class GraphPropertyManagement implements DebugConstants {
  private static Debug s_debug = new Debug("GraphPropertyManagement");

  /** The graph properties managed here. */
  private static final String[] KEYS = { "isDirected", "isAcyclic", "isTree",
                                         "isForest", "isFreeTree", "isFreeForest" };

  /** Graphs whose properties are kept consistent by checkers (graph -> Boolean.TRUE). */
  public static HashMap dynamicPropertyChecking = new HashMap();

  public static boolean isTree(Graph g) {
    return isForest(g) && g.getEntryNodesSet().size() == 1;
  }

  public static boolean isForest(Graph g) {
    Iterator nodes = g.getNodeTraversal().iterator();
    while (nodes.hasNext()) {
      if (((Node) nodes.next()).getIncomingDegree(g) > 1) {
        return false;
      }
    }
    return isAcyclic(g);
  }

  public static boolean isFreeTree(Graph g) {
    return countFreeComponents(g) == 1;
  }

  public static boolean isFreeForest(Graph g) {
    return countFreeComponents(g) >= 0;
  }

  public static boolean isAcyclic(Graph g) {
    // Kahn: repeatedly remove nodes without remaining incoming edges
    HashMap inDegree = new HashMap();
    LinkedList ready = new LinkedList();
    Iterator nodes = g.getNodeTraversal().iterator();
    while (nodes.hasNext()) {
      Node n = (Node) nodes.next();
      int d = n.getIncomingDegree(g);
      inDegree.put(n, new Integer(d));
      if (d == 0) {
        ready.add(n);
      }
    }
    int removed = 0;
    while (!ready.isEmpty()) {
      Node n = (Node) ready.removeFirst();
      removed++;
      Iterator edges = n.getOutgoingEdges(g);
      while (edges.hasNext()) {
        Node target = ((Edge) edges.next()).getTarget();
        Integer d = (Integer) inDegree.get(target);
        if (d != null) {
          inDegree.put(target, new Integer(d.intValue() - 1));
          if (d.intValue() == 1) {
            ready.add(target);
          }
        }
      }
    }
    return removed == inDegree.size();
  }

  public static boolean isDirected(Graph g) {
    Iterator nodes = g.getNodeTraversal().iterator();
    while (nodes.hasNext()) {
      Iterator edges = ((Node) nodes.next()).getOutgoingEdges(g);
      while (edges.hasNext()) {
        Edge e = (Edge) edges.next();
        if (e.hasProperty("isDirected") && !e.isPropertyTrue("isDirected")) {
          return false;
        }
      }
    }
    return true;
  }

  /** Removes the six graph properties from the graph. */
  public static void unsetGraphProperties(Graph g) {
    for (int i = 0; i < KEYS.length; i++) {
      g.removeProperty(KEYS[i]);
    }
  }

  /** Computes and sets those of the six graph properties that the graph does not have. */
  public static void setAllUnsetProperties(Graph g) {
    for (int i = 0; i < KEYS.length; i++) {
      if (!g.hasProperty(KEYS[i])) {
        g.setProperty(KEYS[i], new Boolean(compute(KEYS[i], g)));
      }
    }
  }

  /** Sets the missing graph properties and corrects the wrong ones, printing each correction. */
  public static void warnAndSetAllProperties(Graph g) throws InconsistentProperties {
    String wrong = "";
    for (int i = 0; i < KEYS.length; i++) {
      boolean value = compute(KEYS[i], g);
      if (!g.hasProperty(KEYS[i])) {
        g.setProperty(KEYS[i], new Boolean(value));
      } else if (g.isPropertyTrue(KEYS[i]) != value) {
        s_debug.log(0, "warnAndSetAllProperties()", "graph '" + g + "': " + KEYS[i] +
                    " was '" + g.getProperty(KEYS[i]) + "', corrected to " + value);
        g.setProperty(KEYS[i], new Boolean(value));
        wrong += (wrong.length() == 0 ? "" : ", ") + KEYS[i];
      }
    }
    if (wrong.length() > 0) {
      throw new InconsistentProperties("Incorrect graph properties corrected: " + wrong);
    }
  }

  /**
   * Registers a ForestChecker, a FreeForestChecker and a FreeTreeChecker on the graph's
   * properties, so that a property change recomputes isForest, isFreeForest and isFreeTree, and
   * records the graph in {@link #dynamicPropertyChecking}.
   */
  public static void maintainGraphPropertyConsistency(Graph g) {
    PropertyInfo properties = g.getProperties();
    properties.addPropertyChangeListener(new ForestChecker());
    properties.addPropertyChangeListener(new FreeForestChecker());
    properties.addPropertyChangeListener(new FreeTreeChecker());
    dynamicPropertyChecking.put(g, Boolean.TRUE);
  }

  // The value of one of the six graph properties.
  private static boolean compute(String key, Graph g) {
    if (key.equals("isDirected")) return isDirected(g);
    if (key.equals("isAcyclic")) return isAcyclic(g);
    if (key.equals("isTree")) return isTree(g);
    if (key.equals("isForest")) return isForest(g);
    if (key.equals("isFreeTree")) return isFreeTree(g);
    return isFreeForest(g);
  }

  // Ignoring directions: the number of connected components, or -1 when there is a cycle.
  private static int countFreeComponents(Graph g) {
    HashMap parent = new HashMap(); // union-find: node -> parent node
    int components = 0;
    Iterator nodes = g.getNodeTraversal().iterator();
    while (nodes.hasNext()) {
      Node n = (Node) nodes.next();
      parent.put(n, n);
      components++;
    }
    nodes = g.getNodeTraversal().iterator();
    while (nodes.hasNext()) {
      Iterator edges = ((Node) nodes.next()).getOutgoingEdges(g);
      while (edges.hasNext()) {
        Edge e = (Edge) edges.next();
        Object a = find(parent, e.getSource());
        Object b = find(parent, e.getTarget());
        if (a == b) {
          return -1; // a loop, a second edge between a pair, or a longer cycle
        }
        parent.put(a, b);
        components--;
      }
    }
    return components;
  }

  private static Object find(HashMap parent, Object n) {
    Object p = parent.get(n);
    if (p == null) { // an end outside the node traversal
      parent.put(n, n);
      return n;
    }
    while (p != n) {
      n = p;
      p = parent.get(n);
    }
    return n;
  }
}
