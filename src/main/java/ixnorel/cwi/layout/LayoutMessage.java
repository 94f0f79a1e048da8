package ixnorel.cwi.layout;

import ixnorel.cwi.framework.AsynchronousMessage;
import ixnorel.cwi.structure.Graph;

/** A message asking for a graph to be laid out. */
public class LayoutMessage extends AsynchronousMessage {
  /** Kept in a field instead of the data array, whose layout is fixed by the constructor. */
  private boolean precludeLayout = false;	 // Should we relayout the graph?

  /** Constructor. */
  public LayoutMessage(Object source, Graph graph, Layout layout, boolean dontRelayout) {
    super(source, new Object[] {graph, layout, null});
    this.precludeLayout = dontRelayout;
  }

  /** Returns the Graph bound to the receiver. */
  public Graph getGraph() {
    return ((Graph)((Object[])data)[0]);
  }

  /** Returns the Layout bound to the receiver (may be null). */
  public Layout getLayout() {
    return ((Layout)((Object[])data)[1]);
  }

  /** Returns true when the graph should not be laid out again. */
  public boolean getPrecludeLayout() {
    return precludeLayout;
  }

  /** Returns the name of the file the graph came from, or null. */
  public String getFileName() {
    return ((String)((Object[])data)[2]);
  }

  /** Writes into the data array, so getFileName on this same message returns the new value. */
  public void setFileName(String fileName) {
    ((Object[])data)[2] = fileName;
  }
}
