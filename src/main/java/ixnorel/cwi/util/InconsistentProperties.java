package ixnorel.cwi.util;

/**
 * Thrown when the properties set on a graph contradict its structure (they have been corrected by
 * the time this is thrown).
 */
public class InconsistentProperties extends IxnorelException {
  public InconsistentProperties() { }
  public InconsistentProperties(String s) { super(s); }
}
