package ixnorel.cwi.framework;

/** Something that holds properties: values stored under keys. */
public interface Properties {
  public Object getProperty(Object key);

  /** Stores value under key. */
  public void setProperty(Object key, Object value);
}
