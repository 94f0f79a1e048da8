package ixnorel.cwi.framework;

import java.util.ArrayList;

import ixnorel.cwi.structure.Element;

/**
 * Requirements on the properties of an element (or a graph): a conjunction of "property key has
 * value".
 */
public class Expression {
  // parallel lists of the required keys and values
  private ArrayList keys = new ArrayList();
  private ArrayList values = new ArrayList();

  /** An Expression without requirements. */
  public Expression() { }

  /** Adds the requirement "property key has value" to e. */
  public static Expression addRequirement(Expression e, String key, Object value) {
    if (e == null) {
      e = new Expression();
    }
    e.keys.add(key);
    e.values.add(value);
    return e;
  }

  public boolean eval(Element element) {
    for (int i = 0; i < keys.size(); i++) {
      Object actual = element.getProperty(keys.get(i));
      if (actual == null) {
        return false;
      }
      if (!String.valueOf(actual).equals(String.valueOf(values.get(i)))) {
        return false;
      }
    }
    return true;
  }

  public String toString() {
    if (keys.isEmpty()) {
      return "(no requirements)";
    }
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < keys.size(); i++) {
      if (i > 0) {
        buf.append(" and ");
      }
      buf.append(keys.get(i)).append(" = ").append(values.get(i));
    }
    return buf.toString();
  }
}
