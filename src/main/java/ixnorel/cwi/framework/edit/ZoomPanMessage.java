package ixnorel.cwi.framework.edit;

/** A change of zoom and pan. */
public class ZoomPanMessage extends EditMessage {
  private double zoomFactor = 1d;
  private double panX = 0d;
  private double panY = 0d;
  private boolean complete = false;

  /** An empty record: factor 1, no pan. */
  public ZoomPanMessage(Object source) {
    this(source, 0d, 0d);
  }

  /** A pan, in layout units, with an unchanged zoom (factor 1). */
  public ZoomPanMessage(Object source, double panX, double panY) {
    super(source, null);
    this.panX = panX;
    this.panY = panY;
  }

  /** Multiplies the zoom factor of this message by factor. */
  public void zoom(double factor) {
    zoomFactor *= factor;
  }

  /** Adds (dx, dy) to the pan of this message. */
  public void pan(double dx, double dy) {
    panX += dx;
    panY += dy;
  }

  /** Closes this message: it takes no more zooming or panning. */
  public void setComplete() {
    complete = true;
  }

  /** Returns true once setComplete was called. */
  public boolean isComplete() {
    return complete;
  }

  /** Returns the factor the view's zoom factor is multiplied by. */
  public double getZoomFactor() {
    return zoomFactor;
  }

  /** Returns the horizontal shift, in layout units. */
  public double getPanX() {
    return panX;
  }

  /** Returns the vertical shift, in layout units. */
  public double getPanY() {
    return panY;
  }
}
