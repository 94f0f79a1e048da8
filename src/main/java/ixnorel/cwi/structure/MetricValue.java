package ixnorel.cwi.structure;

/** The value of a Metric. */
public abstract class MetricValue {

  public abstract Object getValue();

  /** Copies the value of another MetricValue into this one. */
  public abstract void setValue(MetricValue v);

  /** Adds another value to this one. */
  public abstract void add(MetricValue v);

  /** Multiplies this value by a factor. */
  public abstract void multiply(double factor);

  public abstract boolean greaterThan(MetricValue v);

  public abstract double magnitude();
}
