package ixnorel.cwi.util;

/** A point (or vector) in three dimensions. */
public class Vector3D {
  public double x, y, z;

  public Vector3D(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
