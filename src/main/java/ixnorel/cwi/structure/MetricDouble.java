package ixnorel.cwi.structure;

/**
 * A metric value that is one number, held as a Double.
 */
public class MetricDouble extends MetricValue {
  private Double value;

  /**
   * A value of 0.0.
   */
  public MetricDouble() {
    this(0.0);
  }

  /**
   * @param d  the value
   */
  public MetricDouble(double d) {
    value = new Double(d);
  }

  /**
   * @return the value as a Double
   */
  public Object getValue() {
    return value;
  }

  /**
   * Takes over v's number (a non-scalar value gives its magnitude).
   */
  public void setValue(MetricValue v) {
    value = new Double(scalar(v));
  }

  /**
   * Adds v's number (a non-scalar value adds its magnitude).
   */
  public void add(MetricValue v) {
    value = new Double(value.doubleValue() + scalar(v));
  }

  /**
   * Multiplies the value by factor.
   */
  public void multiply(double factor) {
    value = new Double(value.doubleValue() * factor);
  }

  /**
   * @return true when this number is greater than v's number (or magnitude)
   */
  public boolean greaterThan(MetricValue v) {
    return value.doubleValue() > scalar(v);
  }

  /**
   * @return the absolute value
   */
  public double magnitude() {
    return Math.abs(value.doubleValue());
  }

  /**
   * @return the number, e.g. "1.0"
   */
  public String toString() {
    return value.toString();
  }

  // The signed number of a MetricDouble, the magnitude of any other value.
  private static double scalar(MetricValue v) {
    if (v instanceof MetricDouble) {
      return ((MetricDouble) v).value.doubleValue();
    }
    return v.magnitude();
  }
}
