package ixnorel.cwi.structure;

/** A metric value that is one number, held as a Double. */
public class MetricDouble extends MetricValue {
  private Double value;

  /** A value of 0.0. */
  public MetricDouble() {
    this(0.0);
  }

  public MetricDouble(double d) {
    value = new Double(d);
  }

  public Object getValue() {
    return value;
  }

  /** Takes over v's number (a non-scalar value gives its magnitude). */
  public void setValue(MetricValue v) {
    value = new Double(scalar(v));
  }

  /** Adds v's number (a non-scalar value adds its magnitude). */
  public void add(MetricValue v) {
    value = new Double(value.doubleValue() + scalar(v));
  }

  /** Multiplies the value by factor. */
  public void multiply(double factor) {
    value = new Double(value.doubleValue() * factor);
  }

  public boolean greaterThan(MetricValue v) {
    return value.doubleValue() > scalar(v);
  }

  public double magnitude() {
    return Math.abs(value.doubleValue());
  }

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
