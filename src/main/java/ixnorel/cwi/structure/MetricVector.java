package ixnorel.cwi.structure;

import java.util.Arrays;

/**
 * A metric value that is a vector of numbers. getValue returns the array itself, so callers
 * may change the entries in place.
 */
public class MetricVector extends MetricValue {
  private double[] value;

  /**
   * A zero vector.
   *
   * @param n  the number of entries
   */
  public MetricVector(int n) {
    value = new double[n];
  }

  /**
   * @param values  the entries; the array is kept, not copied
   */
  public MetricVector(double[] values) {
    value = values;
  }

  /**
   * @return the live double[] of entries
   */
  public Object getValue() {
    return value;
  }

  /**
   * Copies the entries of v (a MetricVector) into this vector.
   */
  public void setValue(MetricValue v) {
    double[] source = (double[]) v.getValue();
    if (source.length != value.length) {
      value = new double[source.length];
    }
    System.arraycopy(source, 0, value, 0, source.length);
  }

  /**
   * Adds the entries of v (a MetricVector of at least this length) entry by entry.
   */
  public void add(MetricValue v) {
    double[] other = (double[]) v.getValue();
    for (int i = 0; i < value.length; i++) {
      value[i] += other[i];
    }
  }

  /**
   * Multiplies every entry by factor.
   */
  public void multiply(double factor) {
    for (int i = 0; i < value.length; i++) {
      value[i] *= factor;
    }
  }

  /**
   * @return true when this vector's magnitude is greater than v's
   */
  public boolean greaterThan(MetricValue v) {
    return magnitude() > v.magnitude();
  }

  /**
   * @return the Euclidean norm
   */
  public double magnitude() {
    double sum = 0.0;
    for (int i = 0; i < value.length; i++) {
      sum += value[i] * value[i];
    }
    return Math.sqrt(sum);
  }

  /**
   * @return the entries, e.g. "[2.0, 2.0]"
   */
  public String toString() {
    return Arrays.toString(value);
  }
}
