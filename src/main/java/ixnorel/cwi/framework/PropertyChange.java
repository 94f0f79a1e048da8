package ixnorel.cwi.framework;

/**
 * Sent by a {@link PropertyInfo} to its listeners when a property's value
 * changes. The source is the PropertyInfo, the data a
 * {@link PropertyChangeInfo}.
 *
 * @see PropertyChangeListener
 */
public class PropertyChange extends AsynchronousMessage {
  /**
   * @param source  the PropertyInfo whose property changed
   * @param info    what changed
   */
  public PropertyChange(Object source, PropertyChangeInfo info) {
    super(source, info);
  }
}
