package ixnorel.cwi.framework;

import ixnorel.cwi.structure.BiHashMap;

/**
 * Properties stored under two keys together, for instance a graph and a property name (an
 * element's graph-specific properties).
 */
public class DualKeyPropertyInfo {
  // the object these properties belong to
  private Object owner;
  private BiHashMap store = new BiHashMap();

  public DualKeyPropertyInfo(Object owner) {
    this.owner = owner;
  }

  /** Stores value under the pair (key1, key2). */
  public void setProperty(Object key1, Object key2, Object value) {
    store.put(key1, key2, value);
  }

  public Object getProperty(Object key1, Object key2) {
    return store.get(key1, key2);
  }

  public String toString() {
    return store.toString();
  }
}
