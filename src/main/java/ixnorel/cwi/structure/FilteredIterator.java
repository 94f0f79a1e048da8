package ixnorel.cwi.structure;

/**
 * Iterator that only returns the elements of a traversal which meet
 * the criteria of a Selector.
 *
 * @see ElementIterator
 * @see Selector
 */
public class FilteredIterator extends ElementIterator {
  private Selector selector;

  public FilteredIterator(Traversal theTraversal, Element entryPoint, Selector selector) {
    super(theTraversal, entryPoint);
    this.selector = selector;
  }

  /**
   * Only hasNext and next apply the selector; the inherited nextNode and similar methods still
   * filter by class alone.
   */
  public boolean hasNext() {
    return(super.hasNextHelper(selector));
  }

  public Object next() {
    return(super.nextHelper(selector));
  }
}
