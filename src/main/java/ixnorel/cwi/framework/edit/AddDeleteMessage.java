package ixnorel.cwi.framework.edit;

import java.util.HashSet;

import ixnorel.cwi.util.PickData;

/** Adds elements to, or deletes them from, graphs. */
public class AddDeleteMessage extends EditMessage {
  /** The action that adds the elements. */
  public static final int ADD = 0;
  /** The action that deletes the elements. */
  public static final int DELETE = 1;

  private int action;
  private HashSet applicableGraphs = null;

  public AddDeleteMessage(Object source, PickData data, int action) {
    super(source, data);
    this.action = action;
  }

  /** Returns the elements to add or delete. */
  public PickData getPickData() {
    return (PickData) data;
  }

  /** Returns {@link #ADD} (0) or {@link #DELETE} (1). */
  public int getAction() {
    return action;
  }

  /** Sets the graphs (a HashSet of Graph) the elements are added to or deleted from. */
  public void setApplicableGraphs(HashSet graphs) {
    applicableGraphs = graphs;
  }

  /**
   * Returns the graphs (a HashSet of Graph) the elements are added to or deleted from; null until
   * setApplicableGraphs (then the receiver uses getGraph()).
   */
  public HashSet getApplicableGraphs() {
    return applicableGraphs;
  }
}
