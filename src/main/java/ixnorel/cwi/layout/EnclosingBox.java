package ixnorel.cwi.layout;

/** The axis-parallel box that encloses a set of coordinates. */
public class EnclosingBox {
  private double xmin;
  private double xmax;
  private double ymin;
  private double ymax;

  /** Note the argument order: both x bounds first, then both y bounds. */
  public EnclosingBox(double xmin, double xmax, double ymin, double ymax) {
    this.xmin = xmin;
    this.xmax = xmax;
    this.ymin = ymin;
    this.ymax = ymax;
  }

  /** Returns the smallest x. */
  public double getXmin() {
    return xmin;
  }

  /** Returns the largest x. */
  public double getXmax() {
    return xmax;
  }

  /** Returns the smallest y. */
  public double getYmin() {
    return ymin;
  }

  /** Returns the largest y. */
  public double getYmax() {
    return ymax;
  }
}
