package ixnorel.cwi.util;

/** Thrown when a property or a graph does not have the kind of value an operation needs. */
public class PropertyMismatch extends IxnorelException {
  public PropertyMismatch() { }
  public PropertyMismatch(String s) { super(s); }
}
