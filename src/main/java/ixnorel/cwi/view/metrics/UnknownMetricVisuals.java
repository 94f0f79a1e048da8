package ixnorel.cwi.view.metrics;

import ixnorel.cwi.util.IxnorelException;

/**
 * A IxnorelException subtype; a message is optional.
 */
public class UnknownMetricVisuals extends IxnorelException {
  public UnknownMetricVisuals() { }
  public UnknownMetricVisuals(String s) { super(s); }
}
