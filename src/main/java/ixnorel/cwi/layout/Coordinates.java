package ixnorel.cwi.layout;

/** A position in the (two-dimensional) layout space. */
public class Coordinates {
  private double x;
  private double y;

  public Coordinates(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** Returns the horizontal position. */
  public double getX() {
    return x;
  }

  /** Returns the vertical position. */
  public double getY() {
    return y;
  }

  /** Returns "(x, y)". */
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
