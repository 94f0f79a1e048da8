package ixnorel.cwi.structure;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A general purpose iterator used for data-structure
 * traversals. This class is the base of the element iterators
 * in ixnorel.cwi.structure.
 *
 * @see FilteredIterator
 */
public class ElementIterator implements Iterator {
  private Element previousItem;
  private Element nextItem;
  /**
   * Starts at -1 so that the first returned element has index 0.
   */
  private int currentIndex = -1;
  private Traversal theTraversal;

  /**
   * Constructor. Use this method to provide access to a traversal.
   *
   * @param   theTraversal    an existing traversal object
   * @param   entryPoint      the first element in the traversal
   */
  public ElementIterator(Traversal theTraversal, Element entryPoint) {
    // A null entryPoint gives an iterator with no elements.
    this.nextItem = entryPoint;
    this.theTraversal = theTraversal;
  }

  /**
   * Implemented, but throws UnsupportedOperationException
   */
  public void remove() 
    throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
    }

  /**
   * Have we reached the end of the Traversal?
   * @see      #hasNextNode
   * @see      #hasNextEdge
   */
  public boolean hasNext() {
    return hasNextElement();
  }

  /**
   * Method called by principle hasNext() method.
   *
   * @return   <b>true</b> if we have not reached the end of the traversal
   * @see      #hasNextNode
   * @see      #hasNextEdge
   */
  protected boolean hasNextElement() {
    if ( nextItem != null) 
      return(true);
    return(false);
  }

  /**
   * Have we reached the end of the traversal's node population?
   *
   * @return   <b>true</b> if not at the end of the traversal or of the last
   * node has already been returned by the last invocation of the nextNode()
   * method, <b>false</b> otherwise.
   * @see      #nextNode
   * @see      #hasNextElement
   */
  public boolean hasNextNode() {
    return(hasNextHelper(Node.class));
  }

  /**
   * Have we reached the end of the traversal's edge population?
   *
   * @return   <b>true</b> if not at the end of the traversal or of the last
   * node has already been returned by the last invocation of the nextEdge()
   * method, <b>false</b> otherwise.
   * @see      #nextEdge
   * @see      #hasNextElement
   */
  public boolean hasNextEdge() {
    return(hasNextHelper(Edge.class));
  }

  /**
   * Have we reached the end of the traversal's graph population?
   *
   * @return   <b>true</b> if not at the end of the traversal or of the last
   * node has already been returned by the last invocation of the nextGraph()
   * method, <b>false</b> otherwise.
   * @see      #nextGraph
   * @see      #hasNextElement
   */
  public boolean hasNextGraph() {
    return(hasNextHelper(Graph.class));
  }

  /**
   * Method called by {@link #hasNextNode()} and other
   * <code>hasXXXX()</code> methods to verify availability of a
   * particular data type.
   *
   * @param theClass  the class of the {@link Element} that is the
   * subject verification
   *
   * @return   <b>true</b> if not at the end of the traversal or of the last
   * node has already been returned by the last invocation of the nextEdge()
   * method and the traversal contains an object of class theClass, <b>false</b> otherwise.
   * @see      #hasNextNode
   * @see      #hasNextEdge
   * @see      #hasNextGraph
   * @see      #hasNextElement
   */
  protected boolean hasNextHelper(Class theClass) {
    // Looks ahead along the traversal links without moving the cursor. Each call may walk to the
    // end, so its cost grows with the number of remaining elements.
    Element tmpNextItem = nextItem;
    if (nextItem == null) {
      return(false);
    }
    while ((tmpNextItem != null) && !theClass.isInstance(tmpNextItem)) {
      tmpNextItem = tmpNextItem.getNextInTraversal(theTraversal);
    }
    if (tmpNextItem == null) {
      return(false);
    }
    return(true);
  }

  /**
   * Checks whether the rest of the traversal contains an element that
   * meets the criteria of selector.
   */
  protected boolean hasNextHelper(Selector selector) {
    Element tmpNextItem = nextItem;
    if (nextItem == null) {
      return(false);
    }
    while ((tmpNextItem != null) && !selector.meetsCriteria(tmpNextItem)) {
      tmpNextItem = tmpNextItem.getNextInTraversal(theTraversal);
    }
    if (tmpNextItem == null) {
      return(false);
    }
    return(true);
  }

  /**
   * Have we reached the beginning of the traversal?
   */
  public boolean hasPrevious() {
    if (previousItem != null) {
      return(true);
    }
    return(false);
  }

  /**
   * Returns the next node in the traversal.
   *
   * @return   an Element object that may be turned into a Node object by
   * casting.
   *
   * @see      #nextEdge
   * @see      #nextGraph
   *
   */
  public Element nextNode() {
    return nextHelper(Node.class);
  }

  /**
   * Returns the next edge in the traversal.
   *
   * @return   an Element object that may be turned into a Edge object by
   * casting.
   *
   * @see      #nextNode
   * @see      #nextGraph
   */
  public Element nextEdge() {
    return nextHelper(Edge.class);
  }

  /**
   * Returns the next graph in the traversal.
   *
   * @return   an Element object that may be turned into a Graph object by
   * casting.
   *
   * @see      #nextNode
   * @see      #nextEdge
   */
  public Element nextGraph() {
    return nextHelper(Graph.class);
  }

  protected Element nextHelper(Class theClass) {
    // nextElement never returns null; at the end it throws. When no matching element remains, this
    // loop ends in NoSuchElementException rather than returning null. Skipped elements are
    // consumed, so check hasNextNode and the like first.
    Element tmpNext = nextElement();
    while ((tmpNext != null) && !(theClass.isInstance(tmpNext))) {
      tmpNext = nextElement();
    }
    return tmpNext;
  }

  protected Element nextHelper(Selector selector) {
    Element tmpNext = nextElement();
    while ((tmpNext != null) && !selector.meetsCriteria(tmpNext)) {
      tmpNext = nextElement();
    }
    return tmpNext;
  }

  protected Element nextElement() 
      throws NoSuchElementException {
    Element oldnextItem = nextItem;

    if (nextItem == null) {
      throw new NoSuchElementException("No next element in Traversal");
    }
    // Only one step of history is kept: previousItem is the element just returned.
    nextItem = nextItem.getNextInTraversal(theTraversal);
    currentIndex++;
    previousItem = oldnextItem;
    return oldnextItem;
  }

  public Object next()
      throws NoSuchElementException {
    return nextElement();
  }

  public int nextIndex() {
    // Example: after all 3 elements of a 3-element traversal are returned, currentIndex is 2 and
    // hasNext is false, so the result is 2.
    if (hasNext()) {
      return(currentIndex + 1);
    }
    return(currentIndex);
  }

  public Element previous()
      throws NoSuchElementException {
    Element oldpreviousItem = previousItem;

    if (previousItem == null) {
      throw new NoSuchElementException("No previous element in Traversal");
    }
    // Goes back one step only. previousItem is cleared, so a second previous() in a row throws,
    // and the next next() returns the same element again.
    nextItem = previousItem;
    currentIndex--;
    previousItem = null;
    return oldpreviousItem;
  }

}
