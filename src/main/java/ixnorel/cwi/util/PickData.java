package ixnorel.cwi.util;

import ixnorel.cwi.structure.Element;

/**
 * The elements picked by the user (in a view, a menu, a selection).
 */
public class PickData {
  private Element[] elements;

  private PickData(Element[] elements) {
    this.elements = elements;
  }

  /**
   * @param elts  the picked elements; the array is kept, not copied
   * @return a PickData holding elts
   */
  public static PickData fromElementArray(Element[] elts) {
    return new PickData(elts);
  }

  /**
   * @return the picked elements (the array given to fromElementArray)
   */
  public Element[] toElementArray() {
    return elements;
  }
}
