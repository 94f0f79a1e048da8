package ixnorel.cwi.framework;

/** Is told of the property changes of the {@link PropertyInfo}s it is added to. */
public interface PropertyChangeListener {
  /** Called after a property has changed. */
  public void catchPropertyChange(PropertyChange event);
}
