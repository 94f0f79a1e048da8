package ixnorel.cwi.util;

/** Base of the exceptions of this program. */
public class IxnorelException extends RuntimeException {
  public IxnorelException() { }
  public IxnorelException(String s) { super(s); }
}
