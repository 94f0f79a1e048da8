package ixnorel.cwi.framework;

/** Sent by a {@link PropertyInfo} to its listeners when a property's value changes. */
public class PropertyChange extends AsynchronousMessage {
  public PropertyChange(Object source, PropertyChangeInfo info) {
    super(source, info);
  }
}
