package ixnorel.cwi.util;

/**
 * Base of the exceptions of this program. Unchecked, so that factories
 * and property getters can throw its subtypes without declaring them.
 */
public class IxnorelException extends RuntimeException {
  public IxnorelException() { }
  public IxnorelException(String s) { super(s); }
}
