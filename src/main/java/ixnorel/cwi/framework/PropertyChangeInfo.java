package ixnorel.cwi.framework;

/**
 * What changed in a {@link PropertyChange}: the property's name, the owner of the PropertyInfo
 * that holds it and its new value.
 */
public class PropertyChangeInfo {
  private String name;
  private Object owner;
  private Object newValue;

  public PropertyChangeInfo(String name, Object owner, Object newValue) {
    this.name = name;
    this.owner = owner;
    this.newValue = newValue;
  }

  public String getName() {
    return name;
  }

  public Object getOwner() {
    return owner;
  }

  public Object getNewValue() {
    return newValue;
  }
}
