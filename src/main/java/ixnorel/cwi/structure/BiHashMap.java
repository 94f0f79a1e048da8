package ixnorel.cwi.structure;

import java.io.Serializable;
import java.util.HashMap;

/** A map whose values are stored under a pair of keys. */
public class BiHashMap implements Serializable {
  private HashMap map = new HashMap();

  public Object get(Object key1, Object key2) {
    HashMap inner = (HashMap) map.get(key1);
    return (inner == null) ? null : inner.get(key2);
  }

  /** Stores value under (key1, key2), replacing any earlier one. */
  public void put(Object key1, Object key2, Object value) {
    HashMap inner = (HashMap) map.get(key1);
    if (inner == null) {
      inner = new HashMap();
      map.put(key1, inner);
    }
    inner.put(key2, value);
  }

  /** Removes the value stored under (key1, key2), if any. */
  public void remove(Object key1, Object key2) {
    HashMap inner = (HashMap) map.get(key1);
    if (inner != null) {
      inner.remove(key2);
    }
  }

  public String toString() {
    return map.toString();
  }
}
