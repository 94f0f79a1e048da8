package ixnorel.cwi.util;

import ixnorel.cwi.framework.Expression;

/** Something a factory can make by name: clusterings, layouts. */
public interface FactoryEntry {
  public String getName();

  public Expression setRequirements();
}
