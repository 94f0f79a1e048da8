package ixnorel.cwi.structure;

import ixnorel.cwi.framework.AsynchronousMessage;
import ixnorel.cwi.framework.Expression;

/**
 * A message to inform the "system" of a request for
 * filter.
 *
 * @see FilterMessageHandler
 */
public class FilterMessage extends AsynchronousMessage {
  /**
   * Kept in a field instead of the data array, whose layout is fixed by the constructor.
   */
  private boolean precludeLayout = false;	 // Should we relayout the graph?

  /**
   * Constructor. A filter message created this way does not preclude
   * layout.
   *
   * @param source        the object that generated this FilterMessage
   * @param graph         the graph to which this filter should
   * be applied.
   * @param requirements  an Expression describing the requirements that each
   * node must meet in order to be included in the filtered graph
   *
   * @see Expression
   */
  public FilterMessage(Object source, Graph graph, Expression requirements) {
    this(source, graph, requirements, false);
  }

  /**
   * Constructor. Setting precludeLayout true will cause the
   * LayoutManager to ignore any instructions to lay out the graph.
   *
   * @param source         the object that generated this FilterMessage
   * @param graph          the graph to which this filter should be applied.
   * @param requirements   an Expression describing the requirements that each
   * node must meet in order to be included in the filtered graph.
   * @param precludeLayout whether we should turn layout off for this message
   *
   * @see Expression
   */
  public FilterMessage(Object source, Graph graph, 
                       Expression requirements, boolean precludeLayout) {
    // Data layout: index 0 holds the graph, index 1 the requirements and index 2 the file name,
    // which stays null until setFileName is called.
    super(source, new Object[] {graph, requirements, null});
    this.precludeLayout = precludeLayout;
  }

  public Graph getGraph() {
    return ((Graph)((Object[])data)[0]);
  }

  public Expression getRequirements() {
    return ((Expression)((Object[])data)[1]);
  }

  public String getFileName() {
    return ((String)((Object[])data)[2]);
  }

  /**
   * Writes into the data array, so getFileName on this same message returns the new value.
   */
  public void setFileName(String fileName) {
    ((Object[])data)[2] = fileName;
  }

  public boolean getPrecludeLayout() {
    return precludeLayout;
  }
}
