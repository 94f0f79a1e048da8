package ixnorel.cwi.structure;

/** Base of the algorithms that cluster a graph into a hierarchy of Clusters. */
public abstract class Clustering {

  /** Clusters startGraph. */
  public abstract Graph cluster(Graph startGraph, String metricProperty, Graph graphContext,
                                Graph resultGraph, Graph overviewDiagram, int layer);
}
