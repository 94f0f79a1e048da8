package ixnorel.cwi.structure;

/** Criteria that an Element must meet to be returned by a FilteredIterator. */
public interface Selector {

  public boolean meetsCriteria(Element element);
}
