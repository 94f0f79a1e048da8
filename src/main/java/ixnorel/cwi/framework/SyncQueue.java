package ixnorel.cwi.framework;

import java.util.HashMap;

/**
 * Monitors that let one thread wait until the handling of a kind of message (by its class) has
 * finished.
 */
public class SyncQueue {
  // Class -> QueueMonitor
  private static HashMap monitors = new HashMap();

  public static synchronized QueueMonitor getMonitor(Class c) {
    QueueMonitor qm = (QueueMonitor) monitors.get(c);
    if (qm == null) {
      qm = new QueueMonitor();
      monitors.put(c, qm);
    }
    return qm;
  }

  /** A reference count; waiters on it are notified when it drops to 0. */
  public static class QueueMonitor {
    private int refCount = 0;

    /** One more message is being handled. */
    public synchronized void incrementRefCount() {
      refCount++;
    }

    /** One message less is being handled; at 0 all waiters are notified. */
    public synchronized void decrementRefCount() {
      refCount--;
      if (refCount == 0) {
        notifyAll();
      }
    }

    public synchronized int getRefCount() {
      return refCount;
    }
  }
}
