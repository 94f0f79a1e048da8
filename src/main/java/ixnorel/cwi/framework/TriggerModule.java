package ixnorel.cwi.framework;

/**
 * A {@link Module} that acts on (is triggered by) the messages it receives and passes its results
 * on in messages of its own.
 */
public class TriggerModule extends Module {
  public TriggerModule() {
    super();
  }
}
