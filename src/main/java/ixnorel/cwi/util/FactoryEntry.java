package ixnorel.cwi.util;

import ixnorel.cwi.framework.Expression;

/**
 * Something a factory can make by name: clusterings, layouts.
 */
public interface FactoryEntry {
  /**
   * @return the name the factory knows this entry by
   */
  public String getName();

  /**
   * @return the requirements a graph must meet for this entry to apply
   * to it (null or an empty Expression: none)
   */
  public Expression setRequirements();
}
