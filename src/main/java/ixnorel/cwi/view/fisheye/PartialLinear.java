package ixnorel.cwi.view.fisheye;

import ixnorel.cwi.util.DebugConstants;

/**
 * A piecewise linear fisheye: inside radius R of a focus, with distortion d, a distance r maps to
 * d&middot;r up to r = R/(d+1) (that part is magnified d times), then linearly on to R at r = R
 * (that ring is compressed).
 */
public class PartialLinear extends FisheyeControl implements DebugConstants {

  /** A fisheye that is off, with one focus. */
  public PartialLinear() {
  }

  /** The piecewise linear radial map (see the class comment). */
  protected double distort(double r, double radius, double distortion) {
    if (distortion <= 0d) {
      return r;
    }
    double knee = radius / (distortion + 1d);
    if (r <= knee) {
      return distortion * r;
    }
    // From (knee, d*knee) to (R, R): the slope is (R - d*knee) / (R - knee) = 1/d.
    return distortion * knee + (r - knee) / distortion;
  }
}
