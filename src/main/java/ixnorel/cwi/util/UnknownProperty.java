package ixnorel.cwi.util;

/**
 * Thrown when a property is asked for that is not there, for instance by the typed getters of
 * {@link ixnorel.cwi.framework.PropertyInfo}.
 */
public class UnknownProperty extends IxnorelException {
  public UnknownProperty() { }
  public UnknownProperty(String s) { super(s); }
}
