package ixnorel.cwi.framework;

import java.util.HashMap;

/**
 * Properties stored under two keys together, for instance a graph and a property name (an
 * element's graph-specific properties).
 */
public class DualKeyPropertyInfo {
  // the object these properties belong to
  private Object owner;
  // key1 -> (key2 -> value)
  private HashMap store = new HashMap();

  public DualKeyPropertyInfo(Object owner) {
    this.owner = owner;
  }

  /** Stores value under the pair (key1, key2). */
  public void setProperty(Object key1, Object key2, Object value) {
    HashMap inner = (HashMap) store.get(key1);
    if (inner == null) {
      inner = new HashMap();
      store.put(key1, inner);
    }
    inner.put(key2, value);
  }

  public Object getProperty(Object key1, Object key2) {
    HashMap inner = (HashMap) store.get(key1);
    if (inner == null) {
      return null;
    }
    return inner.get(key2);
  }

  public String toString() {
    return store.toString();
  }
}
