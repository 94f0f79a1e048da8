package ixnorel.cwi.framework;

/**
 * Is told of the property changes of the {@link PropertyInfo}s it is
 * added to.
 *
 * @see PropertyInfo#addPropertyChangeListener
 */
public interface PropertyChangeListener {
  /**
   * Called after a property has changed.
   *
   * @param event  the change; its data is a {@link PropertyChangeInfo}
   */
  public void catchPropertyChange(PropertyChange event);
}
