package ixnorel.cwi.view.fisheye;

import ixnorel.cwi.layout.EnclosingBox;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.Vector3D;

/**
 * A fisheye distortion of the layout space: around each focus, positions within a radius are
 * pushed outwards (magnifying the neighbourhood of the focus), positions outside stay put.
 */
public abstract class FisheyeControl implements DebugConstants {
  private static Debug s_debug = new Debug("FisheyeControl");

  /** Distortion of a focus after resetDistortions(). */
  public static final double DEFAULT_DISTORTION = 3d;
  /** Radius factor of a focus after resetRadiusFactors(). */
  public static final double DEFAULT_RADIUS_FACTOR = 0.35d;

  /** True while the drawing is distorted. */
  protected boolean fisheyeOn = false;
  /** The foci, in layout space. */
  protected Vector3D[] foci = new Vector3D[] { new Vector3D(0.5d, 0.5d, 0d) };
  /** The distortion of each focus. */
  protected double[] distortions = new double[] { DEFAULT_DISTORTION };
  /** The radius of each focus, as a share of the box. */
  protected double[] radiusFactors = new double[] { DEFAULT_RADIUS_FACTOR };
  /** The box the distances are normalized to. */
  protected double xmin = 0d, ymin = 0d, width = 1d, height = 1d;

  /**
   * The radial mapping: a point at distance r from a focus (r below radius) goes to the returned
   * distance, in the same direction.
   */
  protected abstract double distort(double r, double radius, double distortion);

  /** Returns true while the drawing is distorted. */
  public boolean isFisheyeOn() {
    return fisheyeOn;
  }

  /** Turns the distortion on or off. */
  public void setFisheyeOn(boolean on) {
    fisheyeOn = on;
  }

  /**
   * Takes the box of the drawing (null means the unit box) and puts the foci back at their
   * starting places: spread over the horizontal middle line of the box, one focus at its centre.
   */
  public void initializeFishEye(EnclosingBox box) {
    if (box == null) {
      xmin = 0d;
      ymin = 0d;
      width = 1d;
      height = 1d;
    }
    else {
      xmin = box.getXmin();
      ymin = box.getYmin();
      width = box.getXmax() - box.getXmin();
      height = box.getYmax() - box.getYmin();
      // A flat box takes its other extent, so distances stay finite.
      if (width == 0d) width = (height == 0d) ? 1d : height;
      if (height == 0d) height = width;
    }
    for (int i = 0; i < foci.length; i++) {
      foci[i] = new Vector3D(xmin + width * (i + 1) / (foci.length + 1),
                             ymin + height / 2d, 0d);
    }
    s_debug.log(2, "initializeFishEye()", "foci = " + foci.length);
  }

  /** Gives every focus the default distortion. */
  public void resetDistortions() {
    for (int i = 0; i < distortions.length; i++) {
      distortions[i] = DEFAULT_DISTORTION;
    }
  }

  /** Gives every focus the default radius. */
  public void resetRadiusFactors() {
    for (int i = 0; i < radiusFactors.length; i++) {
      radiusFactors[i] = DEFAULT_RADIUS_FACTOR;
    }
  }

  /** Sets the number of foci (at least one). */
  public void setNumberOfFoci(int n) {
    if (n < 1) {
      n = 1;
    }
    Vector3D[] newFoci = new Vector3D[n];
    double[] newDistortions = new double[n];
    double[] newRadiusFactors = new double[n];
    for (int i = 0; i < n; i++) {
      if (i < foci.length) {
        newFoci[i] = foci[i];
        newDistortions[i] = distortions[i];
        newRadiusFactors[i] = radiusFactors[i];
      }
      else {
        newFoci[i] = new Vector3D(xmin + width / 2d, ymin + height / 2d, 0d);
        newDistortions[i] = DEFAULT_DISTORTION;
        newRadiusFactors[i] = DEFAULT_RADIUS_FACTOR;
      }
    }
    foci = newFoci;
    distortions = newDistortions;
    radiusFactors = newRadiusFactors;
  }

  /** Returns the number of foci. */
  public int getNumberOfFoci() {
    return foci.length;
  }

  /** Moves the first focus (the one that follows the mouse) to a point in layout space. */
  public void setFocus(Vector3D p) {
    foci[0] = new Vector3D(p.x, p.y, 0d);
  }

  /** Returns the distorted position of a point (layout space). */
  public Vector3D transform(Vector3D p) {
    int best = -1;
    double bestShare = 1d;
    double bestR = 0d, bestDx = 0d, bestDy = 0d;
    for (int i = 0; i < foci.length; i++) {
      double dx = (p.x - foci[i].x) / width;
      double dy = (p.y - foci[i].y) / height;
      double r = Math.sqrt(dx * dx + dy * dy);
      double share = r / radiusFactors[i];
      if (share < bestShare) {
        best = i;
        bestShare = share;
        bestR = r;
        bestDx = dx;
        bestDy = dy;
      }
    }
    if (best < 0 || bestR == 0d) {
      return new Vector3D(p.x, p.y, p.z);
    }
    double factor = distort(bestR, radiusFactors[best], distortions[best]) / bestR;
    return new Vector3D(foci[best].x + bestDx * factor * width,
                        foci[best].y + bestDy * factor * height, p.z);
  }

  /**
   * Copies the settings of one fisheye to another (of any kind): the switch, the box, the foci and
   * their distortions and radii.
   */
  public static void copyAttributes(FisheyeControl from, FisheyeControl to) {
    to.fisheyeOn = from.fisheyeOn;
    to.xmin = from.xmin;
    to.ymin = from.ymin;
    to.width = from.width;
    to.height = from.height;
    // a focus is replaced, never changed in place, so the arrays may share them
    to.foci = (Vector3D[]) from.foci.clone();
    to.distortions = (double[]) from.distortions.clone();
    to.radiusFactors = (double[]) from.radiusFactors.clone();
  }
}
