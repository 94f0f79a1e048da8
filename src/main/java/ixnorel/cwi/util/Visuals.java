package ixnorel.cwi.util;

/** Drawing attributes of one element. */
public class Visuals {
  /** Fill colour (RGBA components, 0..1). */
  public float[] fillColour;
  /** Line colours (each RGBA components, 0..1). */
  public float[][] lineColours;
  /** Emphasis of the element. */
  public Float emphasis;
  /** Emphasis at an edge's source end. */
  public Float emphasis_source;
  /** Emphasis at an edge's target end. */
  public Float emphasis_target;

  public Visuals() { }
}
