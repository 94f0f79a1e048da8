package ixnorel.cwi.layout;

import ixnorel.cwi.framework.IxnorelMessageHandler;

/** A message handler for requests to lay out a graph. */
public interface LayoutMessageHandler extends IxnorelMessageHandler {

  /** Method called for {@link LayoutMessage}s. */
  public void handleLayoutMessage(LayoutMessage lm);
}
