package ixnorel.cwi.framework;

/** Base of the message handler interfaces. */
public interface IxnorelMessageHandler {
}
