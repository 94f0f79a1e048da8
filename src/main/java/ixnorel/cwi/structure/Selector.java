package ixnorel.cwi.structure;

/**
 * Criteria that an Element must meet to be returned by a
 * FilteredIterator.
 *
 * @see FilteredIterator
 */
public interface Selector {

  /**
   * @return true when the element is to be returned
   */
  public boolean meetsCriteria(Element element);
}
