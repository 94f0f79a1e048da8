package ixnorel.cwi.framework.edit;

import ixnorel.cwi.util.PickData;

/**
 * Opens or closes metanodes: an open metanode shows the nodes of its graph, a closed one is drawn
 * as a single node.
 */
public class OpenCloseMessage extends EditMessage {
  /** The action that opens the metanodes. */
  public static final int OPEN = 0;
  /** The action that closes the metanodes. */
  public static final int CLOSE = 1;

  private int action;

  public OpenCloseMessage(Object source, PickData data, int action) {
    super(source, data);
    this.action = action;
  }

  /** Returns the metanodes to open or close. */
  public PickData getPickData() {
    return (PickData) data;
  }

  /** Returns {@link #OPEN} (0) or {@link #CLOSE} (1). */
  public int getAction() {
    return action;
  }
}
