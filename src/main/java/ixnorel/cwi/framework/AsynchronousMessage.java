package ixnorel.cwi.framework;

/**
 * A message between modules: a source and some data, whose layout is
 * up to the subclass.
 *
 * @see Module#sendMessage
 */
public class AsynchronousMessage {
  private Object source;
  /** The content of the message. */
  protected Object data;

  /**
   * @param source  the object that sent this message
   * @param data    the content of the message
   */
  public AsynchronousMessage(Object source, Object data) {
    this.source = source;
    this.data = data;
  }

  /**
   * @return the object that sent this message
   */
  public Object getSource() {
    return source;
  }

  /**
   * @return the content of this message
   */
  public Object getData() {
    return data;
  }
}
