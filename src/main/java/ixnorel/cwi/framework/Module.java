package ixnorel.cwi.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/** A part of the program that passes messages on to the handlers registered with it. */
public class Module implements DebugConstants {
  private static Debug s_debug = new Debug("Module");

  // message class name -> ArrayList of handlers
  private HashMap handlers = new HashMap();

  public Module() { }

  /** Registers a handler for the messages of a class. */
  public void addMessageHandler(IxnorelMessageHandler handler, String className) {
    ArrayList list = (ArrayList) handlers.get(className);
    if (list == null) {
      list = new ArrayList();
      handlers.put(className, list);
    }
    if (!list.contains(handler)) {
      list.add(handler);
    }
  }

  /** Unregisters a handler for the messages of a class. */
  public void removeMessageHandler(IxnorelMessageHandler handler, String className) {
    ArrayList list = (ArrayList) handlers.get(className);
    if (list != null) {
      list.remove(handler);
    }
  }

  /**
   * Hands message to each handler registered under its class name, in the order they were
   * registered, by calling the handler's method "handle" + the message's simple class name.
   */
  public void sendMessage(AsynchronousMessage message) {
    Class messageClass = message.getClass();
    ArrayList list = (ArrayList) handlers.get(messageClass.getName());
    if (list == null || list.isEmpty()) {
      s_debug.log(2, "sendMessage()", "no handler for " + messageClass.getName());
      return;
    }
    String methodName = "handle" + messageClass.getSimpleName();
    // A copy, so that a handler may (un)register handlers
    Object[] copy = list.toArray();
    for (int i = 0; i < copy.length; i++) {
      Object handler = copy[i];
      Method method = findHandlerMethod(handler.getClass(), methodName, messageClass);
      if (method == null) {
        s_debug.log(0, "sendMessage()", handler.getClass().getName() +
                    " has no method " + methodName + "(" + messageClass.getName() + ")");
        continue;
      }
      s_debug.log(2, "sendMessage()", methodName + " on " + handler.getClass().getName());
      try {
        method.invoke(handler, new Object[] {message});
      }
      catch (InvocationTargetException exc) {
        Throwable cause = exc.getCause();
        if (cause instanceof RuntimeException) {
          throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
          throw (Error) cause;
        }
        s_debug.log(0, cause);
      }
      catch (IllegalAccessException exc) {
        s_debug.log(0, exc);
      }
    }
  }

  private static Method findHandlerMethod(Class handlerClass, String name, Class messageClass) {
    Method[] methods = handlerClass.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      if (m.getName().equals(name) && m.getParameterTypes().length == 1 &&
          m.getParameterTypes()[0].isAssignableFrom(messageClass)) {
        // The handler's class need not be public (an anonymous class, say)
        m.setAccessible(true);
        return m;
      }
    }
    return null;
  }
}
