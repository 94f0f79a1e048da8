package ixnorel.cwi.util;

import ixnorel.cwi.structure.Element;

/** The elements picked by the user (in a view, a menu, a selection). */
public class PickData {
  private Element[] elements;

  private PickData(Element[] elements) {
    this.elements = elements;
  }

  public static PickData fromElementArray(Element[] elts) {
    return new PickData(elts);
  }

  public Element[] toElementArray() {
    return elements;
  }
}
