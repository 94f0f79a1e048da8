package ixnorel.cwi.util;

/** Tells the user of an error. */
public class IxnorelError {
  /** Prints an error message for the user on System.err. */
  public static void print(String message) {
    System.err.println("Error: " + message);
  }
}
