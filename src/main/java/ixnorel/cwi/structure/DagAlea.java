package ixnorel.cwi.structure;

import java.util.Random;

import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/** Random generator of directed acyclic graphs. */
public class DagAlea implements DebugConstants {
  private static Debug s_debug = new Debug("DagAlea");

  /** The DAG built by the last call to Markov; null before. */
  public Graph theDag = null;

  private Integer nbVertices;
  // the degree bound and how it applies (0: none, 1: total degree, 2: in- and out-degree)
  private Integer upperBound = null;
  private int constraint = 0;
  private Random random = new Random();

  // the edges of the chain's current state, and the degrees they give
  private boolean[][] adjacency;
  private int[] inDegree, outDegree;

  public DagAlea(Integer nbVertices) {
    this.nbVertices = nbVertices;
  }

  /** Sets the degree bound used by the constraint. */
  public void setUpperBound(Integer bound) {
    upperBound = bound;
  }

  /**
   * Chooses how the upper bound applies: 1, the total degree (in + out) of each node; 2, the in-
   * degree and the out-degree of each node separately; 0, no bound.
   */
  public void setConstraint(int constraint) {
    this.constraint = constraint;
  }

  /**
   * Builds a fresh random DAG in theDag: nbV new nodes labelled "0" to "nbV-1", and the edges left
   * after steps steps of the Markov chain started from the empty graph.
   */
  public void Markov(int steps, int nbV) {
    adjacency = new boolean[nbV][nbV];
    inDegree = new int[nbV];
    outDegree = new int[nbV];

    // with fewer than two vertices there is no pair to pick
    if (nbV > 1) {
      for (int step = 0; step < steps; step++) {
        int i = random.nextInt(nbV);
        // j is drawn among the nbV - 1 other vertices
        int j = random.nextInt(nbV - 1);
        if (j >= i)
          j++;

        if (adjacency[i][j]) {
          adjacency[i][j] = false;
          outDegree[i]--;
          inDegree[j]--;
        } else if (withinBound(i, j) && !reaches(j, i, nbV)) {
          adjacency[i][j] = true;
          outDegree[i]++;
          inDegree[j]++;
        }
      }
    }

    // now build the graph itself
    theDag = new Graph();
    theDag.setProperty("isDirected", Boolean.TRUE);
    theDag.setProperty("isAcyclic", Boolean.TRUE);

    Node[] nodes = new Node[nbV];
    for (int i = 0; i < nbV; i++) {
      nodes[i] = new Node();
      nodes[i].setLabel(String.valueOf(i));
      theDag.add(nodes[i]);
    }

    int nbEdges = 0;
    for (int i = 0; i < nbV; i++) {
      for (int j = 0; j < nbV; j++) {
        if (adjacency[i][j]) {
          Edge edge = new Edge(nodes[i], nodes[j]);
          edge.setProperty("isDirected", Boolean.TRUE);
          theDag.add(edge);
          nbEdges++;
        }
      }
    }
    s_debug.log(2, "Markov()", nbV + " nodes, " + nbEdges + " edges");
  }

  // true when adding i->j keeps every degree within the bound
  private boolean withinBound(int i, int j) {
    if (upperBound == null)
      return true;
    int bound = upperBound.intValue();
    switch (constraint) {
      case 1:
        return (inDegree[i] + outDegree[i] + 1 <= bound) &&
               (inDegree[j] + outDegree[j] + 1 <= bound);
      case 2:
        return (outDegree[i] + 1 <= bound) && (inDegree[j] + 1 <= bound);
      default:
        return true;
    }
  }

  // true when a directed path leads from 'from' to 'to' in the current edges
  private boolean reaches(int from, int to, int nbV) {
    boolean[] visited = new boolean[nbV];
    int[] stack = new int[nbV];
    int top = 0;
    stack[top++] = from;
    visited[from] = true;
    while (top > 0) {
      boolean[] row = adjacency[stack[--top]];
      for (int k = 0; k < nbV; k++) {
        if (row[k] && !visited[k]) {
          // stop as soon as the target is seen
          if (k == to)
            return true;
          visited[k] = true;
          stack[top++] = k;
        }
      }
    }
    return false;
  }
}
