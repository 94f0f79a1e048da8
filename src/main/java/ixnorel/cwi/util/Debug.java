package ixnorel.cwi.util;

/**
 * Debug output for one class. Output goes to System.err. A message of
 * level 0 is always printed; a message of any other level only when
 * debugging is enabled for the class, that is when the system property
 * <code>Debug</code> lists the class's name (comma-separated) or says
 * <code>all</code>.
 * <p>
 * Usually held as <code>private static Debug s_debug = new
 * Debug("ClassName")</code>.
 */
public class Debug {
  /** Name of the system property that lists the classes to debug. */
  public static final String PROPERTY = "Debug";

  private String name;
  // Cache of the last property value seen and the answer computed for it, so that a log call
  // costs one property lookup and a reference compare.
  private String lastList = null;
  private boolean enabled = false;

  /**
   * @param name  the name of the class this Debug speaks for, as it
   * is listed in the <code>Debug</code> system property
   */
  public Debug(String name) {
    this.name = name;
  }

  /**
   * @return true when the <code>Debug</code> system property lists this
   * Debug's name or says <code>all</code>. The property is read at each
   * call, so it may be changed while running.
   */
  public boolean getEnabled() {
    String list = System.getProperty(PROPERTY);
    if (list != lastList) {
      enabled = isListed(list);
      lastList = list;
    }
    return enabled;
  }

  private boolean isListed(String list) {
    if (list == null) {
      return false;
    }
    String[] names = list.split(",");
    for (int i = 0; i < names.length; i++) {
      String n = names[i].trim();
      if (n.equalsIgnoreCase("all") || n.equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Logs the entry to (or passage through) a method.
   *
   * @param level   0 always prints; other levels print only when enabled
   * @param method  the name of the calling method
   */
  public void log(int level, String method) {
    if (level == 0 || getEnabled()) {
      print(name + "." + method);
    }
  }

  /**
   * Logs a message from a method.
   *
   * @param level   0 always prints; other levels print only when enabled
   * @param method  the name of the calling method
   * @param msg     the message
   */
  public void log(int level, String method, String msg) {
    if (level == 0 || getEnabled()) {
      print(name + "." + method + ": " + msg);
    }
  }

  /**
   * Logs an object (its toString) from a method. The object is only
   * converted to a String when the message is printed.
   *
   * @param level   0 always prints; other levels print only when enabled
   * @param method  the name of the calling method
   * @param o       the object to log
   */
  public void log(int level, String method, Object o) {
    if (level == 0 || getEnabled()) {
      print(name + "." + method + ": " + String.valueOf(o));
    }
  }

  /**
   * Logs a Throwable with its stack trace.
   *
   * @param level  0 always prints; other levels print only when enabled
   * @param t      the Throwable to log
   */
  public void log(int level, Throwable t) {
    if (level == 0 || getEnabled()) {
      print(name + ": " + t);
      t.printStackTrace(System.err);
    }
  }

  private void print(String s) {
    System.err.println("[" + PROPERTY + "] " + s);
  }
}
