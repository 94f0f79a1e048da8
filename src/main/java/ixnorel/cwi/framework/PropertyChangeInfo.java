package ixnorel.cwi.framework;

/**
 * What changed in a {@link PropertyChange}: the property's name, the
 * owner of the PropertyInfo that holds it and its new value.
 */
public class PropertyChangeInfo {
  private String name;
  private Object owner;
  private Object newValue;

  /**
   * @param name      the key of the property that changed
   * @param owner     the owner of the PropertyInfo (an Element, a View...)
   * @param newValue  the value the property now has
   */
  public PropertyChangeInfo(String name, Object owner, Object newValue) {
    this.name = name;
    this.owner = owner;
    this.newValue = newValue;
  }

  /**
   * @return the key of the property that changed
   */
  public String getName() {
    return name;
  }

  /**
   * @return the owner of the PropertyInfo that changed
   */
  public Object getOwner() {
    return owner;
  }

  /**
   * @return the new value of the property
   */
  public Object getNewValue() {
    return newValue;
  }
}
