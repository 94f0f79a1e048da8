package ixnorel.cwi.structure;

import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/**
 * Utility for filtering the contents of graphs based on properties of
 * the contained elements
 *
 * @see Filter
 */
public class ElementFilter implements Filter, DebugConstants {
  private static Debug s_debug = new Debug("ElementFilter");

  /**
   * Filters a graph based on the requirements argument. Returns a new
   * graph that takes over the properties of the original graph, with
   * the graph properties unset, and includes only those nodes that
   * meet the requirements. If requirements is null, the originalGraph
   * is returned.
   *
   * @param originalGraph  the original, unaltered graph
   * @param requirements   an Expression specifying the filters to be applied.
   *
   * @return   a filtered graph based on the contents of
   * requirements. The returned graph <i>will not</i> be the same size
   * as the original graph, in most cases.
   * 
   */
  public Graph filter(Graph originalGraph, Expression requirements) {
    // When requirements is null, the original graph itself is returned, not a filtered copy.
    Graph newGraph = new Graph();

    if (requirements == null) return (originalGraph);

    s_debug.log(2, "filter()", "Applying filter requirements: " + 
                   requirements);

    // Only nodes are visited and added; edges of the original graph are not added by this loop.
    Iterator elements = originalGraph.getNodeTraversal().iterator();
    Node element;

    while (elements.hasNext()) {
      element = (Node) elements.next();
      if (requirements.eval(element)) { // true => object passes filters
        newGraph.add(element);
      }
    }


    //set the properties for the new graph
    newGraph.setProperties(originalGraph.getProperties());
    // Runs after the original graph's properties are set on the new graph, so unsetting acts on
    // what was just taken over.
    GraphPropertyManagement.unsetGraphProperties(newGraph);

    return (newGraph);
  }
}
