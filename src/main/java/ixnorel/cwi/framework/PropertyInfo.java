package ixnorel.cwi.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.PropertyMismatch;
import ixnorel.cwi.util.UnknownProperty;

/** The properties of an owner (an Element, a View, a MetricVisuals): values stored under keys. */
public class PropertyInfo implements DebugConstants {
  private static Debug s_debug = new Debug("PropertyInfo");

  private Object owner;
  private HashMap store = new HashMap();
  // keys that removeProperty leaves in place
  private HashSet roKeys = new HashSet();
  private ArrayList listeners = new ArrayList();

  public PropertyInfo(Object owner) {
    this.owner = owner;
  }

  public Object getOwner() {
    return owner;
  }

  public Object getProperty(Object key) {
    return store.get(key);
  }

  /** Returns the keys that hold a value. */
  public Set getKeys() {
    return store.keySet();
  }

  /** Stores value under key and tells the listeners when the value changed. */
  public void setProperty(Object key, Object value) {
    setProperty(key, value, true);
  }

  /** Stores value under key. */
  public void setProperty(Object key, Object value, boolean trigger) {
    Object old = store.get(key);
    store.put(key, value);
    boolean changed = (old == null) ? (value != null) : !old.equals(value);
    if (trigger && changed) {
      firePropertyChange(key, value);
    }
  }

  private void firePropertyChange(Object key, Object value) {
    if (listeners.isEmpty()) {
      return;
    }
    PropertyChange event = new PropertyChange(this,
        new PropertyChangeInfo(String.valueOf(key), owner, value));
    // A copy, so that a listener may add listeners
    Object[] copy = listeners.toArray();
    for (int i = 0; i < copy.length; i++) {
      ((PropertyChangeListener) copy[i]).catchPropertyChange(event);
    }
  }

  public String getPropertyAsString(Object key) throws UnknownProperty {
    return String.valueOf(getExisting(key));
  }

  public boolean getPropertyAsBoolean(Object key) throws UnknownProperty {
    Object value = getExisting(key);
    if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue();
    }
    if (value instanceof String) {
      return ((String) value).equals("true");
    }
    throw mismatch(key, value, "boolean");
  }

  public int getPropertyAsInt(Object key) throws UnknownProperty {
    return (int) getPropertyAsDouble(key);
  }

  public double getPropertyAsDouble(Object key) throws UnknownProperty {
    Object value = getExisting(key);
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof String) {
      return Double.parseDouble(((String) value).trim());
    }
    throw mismatch(key, value, "double");
  }

  private Object getExisting(Object key) {
    Object value = store.get(key);
    if (value == null) {
      throw new UnknownProperty("Property called \"" + key + "\" not found");
    }
    return value;
  }

  private PropertyMismatch mismatch(Object key, Object value, String type) {
    return new PropertyMismatch("Property \"" + key + "\" = " + value +
                                " (" + value.getClass().getName() +
                                ") is not a " + type);
  }

  public boolean hasProperty(Object key) {
    return store.get(key) != null;
  }

  /** Removes the value under key, unless key was declared read-only (then the value stays). */
  public void removeProperty(Object key) {
    if (roKeys.contains(key)) {
      s_debug.log(2, "removeProperty()", "'" + key + "' is read-only; not removed");
      return;
    }
    store.remove(key);
  }

  /** Declares key read-only: its value may be changed but not removed. */
  public void declareROKey(Object key) {
    roKeys.add(key);
  }

  /** Adds a listener, told of every later change of a value. */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    listeners.add(listener);
  }

  public String toString() {
    return store.toString();
  }
}
