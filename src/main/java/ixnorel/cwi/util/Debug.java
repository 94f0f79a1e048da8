package ixnorel.cwi.util;

/** Debug output for one class. */
public class Debug {
  /** Name of the system property that lists the classes to debug. */
  public static final String PROPERTY = "Debug";

  private String name;
  // Cache of the last property value seen and the answer computed for it, so that a log call
  // costs one property lookup and a reference compare.
  private String lastList = null;
  private boolean enabled = false;

  public Debug(String name) {
    this.name = name;
  }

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

  /** Logs the entry to (or passage through) a method. */
  public void log(int level, String method) {
    if (level == 0 || getEnabled()) {
      print(name + "." + method);
    }
  }

  /** Logs a message from a method. */
  public void log(int level, String method, String msg) {
    if (level == 0 || getEnabled()) {
      print(name + "." + method + ": " + msg);
    }
  }

  /** Logs an object (its toString) from a method. */
  public void log(int level, String method, Object o) {
    if (level == 0 || getEnabled()) {
      print(name + "." + method + ": " + String.valueOf(o));
    }
  }

  /** Logs a Throwable with its stack trace. */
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
