package ixnorel.cwi.structure;

import ixnorel.cwi.framework.Expression;

/**
 * Interface for classes which filter graphs
 * based on element properties. Example implementation: {@link
 * ElementFilter}
 */
public interface Filter {

  /**
   * Filters a graph based on the requirements argument.
   *
   * @param originalGraph  the original, unaltered graph
   * @param requirements   an Expression specifying the filters to be applied
   *
   * @return a filtered graph based on the contents of
   * requirements. The returned graph <i>will not</i> be the same size
   * as the original graph, in most cases.
   * 
   */
  public Graph filter(Graph originalGraph, Expression requirements);
}
