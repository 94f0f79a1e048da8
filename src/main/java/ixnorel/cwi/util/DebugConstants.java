package ixnorel.cwi.util;

/** Marker implemented by classes that take part in debugging through {@link Debug}. */
public interface DebugConstants {
}
