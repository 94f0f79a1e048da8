package ixnorel.cwi.util;

/**
 * Default drawing attributes for the nodes and the edges of a graph, kept in the graph property
 * "class visuals".
 */
public class ClassVisuals {
  /** Visuals of the graph's nodes. */
  public Visuals defaultNodeVisuals;
  /** Visuals of the graph's edges. */
  public Visuals defaultEdgeVisuals;

  public ClassVisuals() { }
}
