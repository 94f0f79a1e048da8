package ixnorel.cwi.structure;

import ixnorel.cwi.framework.IxnorelMessageHandler;

/**
 * A message handler for requests for filtered graphs
 *
 * @see IxnorelMessageHandler
 * @see FilterMessage
 */
public interface FilterMessageHandler extends IxnorelMessageHandler {

  /**
   * Method called for {@link FilterMessage}s. The {@link FilterManager}
   * is one implementation; other filtering techniques can be provided
   * by implementing this interface.
   */
  public void handleFilterMessage(FilterMessage fm);
}
