package ixnorel.cwi.framework;

/**
 * Base of the message handler interfaces. A handler of messages of
 * class <code>XMessage</code> has a public method
 * <code>handleXMessage(XMessage)</code>, which {@link Module#sendMessage}
 * calls.
 */
public interface IxnorelMessageHandler {
}
