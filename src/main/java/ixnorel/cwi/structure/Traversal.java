package ixnorel.cwi.structure;

import java.io.Serializable;

/**
 * An ordered list of Elements, kept as links on the elements themselves
 * (Element.setNextInTraversal), so that one element can sit in many traversals.
 */
public class Traversal implements Serializable {
  private Element first;
  private Element last;

  /** Adds an element at the end of this traversal. */
  public void append(Element element) {
    if (first == null) {
      first = element;
    } else {
      last.setNextInTraversal(element, this);
    }
    element.setNextInTraversal(null, this);
    last = element;
  }

  /** Removes an element from this traversal; an element that is not in it is ignored. */
  public void remove(Element element) {
    Element previous = null;
    Element current = first;
    while (current != null && current != element) {
      previous = current;
      current = current.getNextInTraversal(this);
    }
    if (current == null) {
      return;
    }
    Element next = element.getNextInTraversal(this);
    if (previous == null) {
      first = next;
    } else {
      previous.setNextInTraversal(next, this);
    }
    if (last == element) {
      last = previous;
    }
    element.removeTraversal(this);
  }

  public ElementIterator iterator() {
    return new ElementIterator(this, first);
  }

  public FilteredIterator iterator(Selector selector) {
    return new FilteredIterator(this, first, selector);
  }
}
