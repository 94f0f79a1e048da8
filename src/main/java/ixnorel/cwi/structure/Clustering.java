package ixnorel.cwi.structure;

/**
 * Base of the algorithms that cluster a graph into a hierarchy of
 * Clusters.
 */
public abstract class Clustering {

  /**
   * Clusters startGraph.
   *
   * @param startGraph      the graph to cluster
   * @param metricProperty  the metric that guides the clustering
   * @param graphContext    the graph in whose context metrics are read
   * @param resultGraph     receives the clustered graphs
   * @param overviewDiagram receives the clusters and the edges to them
   * @param layer           the layer of the clusters made by the caller
   * @return resultGraph
   */
  public abstract Graph cluster(Graph startGraph, String metricProperty, Graph graphContext,
                                Graph resultGraph, Graph overviewDiagram, int layer);
}
