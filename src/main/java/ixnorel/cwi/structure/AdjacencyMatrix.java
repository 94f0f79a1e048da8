package ixnorel.cwi.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import Jama.Matrix;

/**
 * The adjacency matrix of a graph: entry (i, j) is 1 when an edge runs from node i to node j in
 * the graph, else 0.
 */
public class AdjacencyMatrix extends Matrix {
  /** The graph's nodes; nodes[i] is the node of row and column i. */
  public Node[] nodes;

  public AdjacencyMatrix(Graph graph) {
    this(collectNodes(graph), graph);
  }

  private AdjacencyMatrix(Node[] theNodes, Graph graph) {
    super(theNodes.length, theNodes.length);
    nodes = theNodes;

    HashMap index = new HashMap();
    for (int i = 0; i < nodes.length; i++) {
      index.put(nodes[i], new Integer(i));
    }
    for (int i = 0; i < nodes.length; i++) {
      Iterator edges = nodes[i].getOutgoingEdges(graph);
      while (edges.hasNext()) {
        Integer j = (Integer) index.get(((Edge) edges.next()).getTarget());
        if (j != null) {
          set(i, j.intValue(), 1);
        }
      }
    }
  }

  // The nodes in node traversal order.
  private static Node[] collectNodes(Graph graph) {
    ArrayList list = new ArrayList();
    Iterator it = graph.getNodeTraversal().iterator();
    while (it.hasNext()) {
      list.add(it.next());
    }
    return (Node[]) list.toArray(new Node[list.size()]);
  }
}
