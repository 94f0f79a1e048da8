/*
 * Maps a colouring name to a MetricVisuals: "No colouring" gives null rather than an object,
 * "Theoretical distribution" gives a new StatisticalEmphasis, and any other name, null included,
 * throws UnknownMetricVisuals.
 */
package ixnorel.cwi.view.metrics;

/** Creates metric colouring methods by name. */
public class MetricVisualsFactory {

  public static MetricVisuals createMetricVisuals(String name) {
    if ("No colouring".equals(name)) {
      return null;
    }
    if ("Theoretical distribution".equals(name)) {
      return new StatisticalEmphasis();
    }
    throw new UnknownMetricVisuals("Unknown metric colouring '" + name + "'");
  }
}
