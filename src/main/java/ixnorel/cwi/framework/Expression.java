package ixnorel.cwi.framework;

import java.util.ArrayList;

import ixnorel.cwi.structure.Element;

/**
 * Requirements on the properties of an element (or a graph): a
 * conjunction of "property key has value". An empty Expression is met by
 * every element.
 *
 * @see ixnorel.cwi.structure.ElementFilter
 */
public class Expression {
  // parallel lists of the required keys and values
  private ArrayList keys = new ArrayList();
  private ArrayList values = new ArrayList();

  /**
   * An Expression without requirements.
   */
  public Expression() { }

  /**
   * Adds the requirement "property key has value" to e.
   *
   * @param e      the Expression to add to; null for a new one
   * @param key    the property key
   * @param value  the required value
   * @return e (or the new Expression) with the requirement added
   */
  public static Expression addRequirement(Expression e, String key, Object value) {
    if (e == null) {
      e = new Expression();
    }
    e.keys.add(key);
    e.values.add(value);
    return e;
  }

  /**
   * @return true when element meets every requirement: for each key, its
   * property is there and reads the same as the value when both are
   * written as Strings (so Boolean.TRUE matches "true")
   */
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

  /**
   * @return the requirements, as "key = value and key = value"
   */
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
