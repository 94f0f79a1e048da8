package ixnorel.cwi.util;

/** Times an operation and logs the elapsed time through a {@link Debug} at level 2. */
public class Stopwatch {
  private Object owner;
  private String what;
  private Debug debug;
  private long startTime = 0;

  public Stopwatch(Object owner, String what, Debug debug) {
    this.owner = owner;
    this.what = what;
    this.debug = debug;
  }

  /** Starts (or restarts) timing. */
  public void start() {
    startTime = System.currentTimeMillis();
  }

  /** Logs the time since start() at level 2. */
  public void stop() {
    long elapsed = System.currentTimeMillis() - startTime;
    // Only build the message when it is printed.
    if (debug.getEnabled()) {
      debug.log(2, what, "took " + elapsed + " msec (" + owner + ")");
    }
  }
}
