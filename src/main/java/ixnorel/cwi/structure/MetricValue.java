package ixnorel.cwi.structure;

/**
 * The value of a Metric. The arithmetic operations change this value in place.
 *
 * @see MetricDouble
 * @see MetricVector
 */
public abstract class MetricValue {

  /**
   * @return the value itself (a Double, a double[], ...)
   */
  public abstract Object getValue();

  /**
   * Copies the value of another MetricValue into this one.
   */
  public abstract void setValue(MetricValue v);

  /**
   * Adds another value to this one.
   */
  public abstract void add(MetricValue v);

  /**
   * Multiplies this value by a factor.
   */
  public abstract void multiply(double factor);

  /**
   * @return true when this value is greater than v
   */
  public abstract boolean greaterThan(MetricValue v);

  /**
   * @return the size of this value as one number
   */
  public abstract double magnitude();
}
