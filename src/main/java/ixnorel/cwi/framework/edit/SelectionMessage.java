package ixnorel.cwi.framework.edit;

import ixnorel.cwi.util.PickData;

/** Selects or unselects elements. */
public class SelectionMessage extends EditMessage {
  private boolean selecting;
  private boolean append;

  /** A message that changes the current selection by the elements (append is true). */
  public SelectionMessage(Object source, PickData data, boolean selecting) {
    this(source, data, selecting, true);
  }

  public SelectionMessage(Object source, PickData data, boolean selecting, boolean append) {
    super(source, data);
    this.selecting = selecting;
    this.append = append;
  }

  /** Returns the elements to select or unselect. */
  public PickData getPickData() {
    return (PickData) data;
  }

  /** Returns true to select the elements, false to unselect them. */
  public boolean isSelecting() {
    return selecting;
  }

  /**
   * Returns true when the current selection is kept and changed by the elements, false when it is
   * replaced.
   */
  public boolean isAppend() {
    return append;
  }
}
