package ixnorel.cwi.structure;

import java.util.Arrays;

/** A metric value that is a vector of numbers. */
public class MetricVector extends MetricValue {
  private double[] value;

  /** A zero vector. */
  public MetricVector(int n) {
    value = new double[n];
  }

  public MetricVector(double[] values) {
    value = values;
  }

  public Object getValue() {
    return value;
  }

  /** Copies the entries of v (a MetricVector) into this vector. */
  public void setValue(MetricValue v) {
    double[] source = (double[]) v.getValue();
    if (source.length != value.length) {
      value = new double[source.length];
    }
    System.arraycopy(source, 0, value, 0, source.length);
  }

  /** Adds the entries of v (a MetricVector of at least this length) entry by entry. */
  public void add(MetricValue v) {
    double[] other = (double[]) v.getValue();
    for (int i = 0; i < value.length; i++) {
      value[i] += other[i];
    }
  }

  /** Multiplies every entry by factor. */
  public void multiply(double factor) {
    for (int i = 0; i < value.length; i++) {
      value[i] *= factor;
    }
  }

  public boolean greaterThan(MetricValue v) {
    return magnitude() > v.magnitude();
  }

  public double magnitude() {
    double sum = 0.0;
    for (int i = 0; i < value.length; i++) {
      sum += value[i] * value[i];
    }
    return Math.sqrt(sum);
  }

  public String toString() {
    return Arrays.toString(value);
  }
}
