package ixnorel.cwi.util;

import Jama.Matrix;

/** Comparisons of Jama matrices and their entries. */
public class MatrixHelper {
  /** Two entries closer than this are equal. */
  public static final double EPSILON = 1e-9;

  public static boolean identical(Matrix a, Matrix b) {
    int m = a.getRowDimension();
    int n = a.getColumnDimension();
    if (m != b.getRowDimension() || n != b.getColumnDimension()) {
      return false;
    }
    for (int i = 0; i < m; i++) {
      for (int j = 0; j < n; j++) {
        if (!equalEntries(a.get(i, j), b.get(i, j))) {
          return false;
        }
      }
    }
    return true;
  }

  public static boolean equalEntries(double a, double b) {
    return Math.abs(a - b) < EPSILON;
  }
}
