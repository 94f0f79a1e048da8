package ixnorel.cwi.framework;

/** A message between modules: a source and some data, whose layout is up to the subclass. */
public class AsynchronousMessage {
  private Object source;
  /** The content of the message. */
  protected Object data;

  public AsynchronousMessage(Object source, Object data) {
    this.source = source;
    this.data = data;
  }

  public Object getSource() {
    return source;
  }

  public Object getData() {
    return data;
  }
}
