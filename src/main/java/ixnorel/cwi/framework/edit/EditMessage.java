package ixnorel.cwi.framework.edit;

import ixnorel.cwi.framework.AsynchronousMessage;
import ixnorel.cwi.structure.Graph;

/**
 * A request to change what a view shows: its graph, its layout, its selection or its zoom and pan.
 */
public class EditMessage extends AsynchronousMessage {
  /** The graph shown by the view the edit applies to. */
  private Graph graph = null;
  /** Whether the view should redisplay after applying this message. */
  private boolean isFinal = true;

  public EditMessage(Object source, Object data) {
    super(source, data);
  }

  /** Sets the graph shown by the view this edit applies to. */
  public void setGraph(Graph graph) {
    this.graph = graph;
  }

  /** Returns the graph shown by the view this edit applies to (null until setGraph). */
  public Graph getGraph() {
    return graph;
  }

  /** Sets whether this message completes an operation (true: redisplay after it). */
  public void setFinal(boolean isFinal) {
    this.isFinal = isFinal;
  }

  /**
   * Returns true when the receiver should redisplay after applying this message; true unless
   * setFinal(false) was called.
   */
  public boolean isFinal() {
    return isFinal;
  }
}
