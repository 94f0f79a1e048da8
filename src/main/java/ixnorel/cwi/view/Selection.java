package ixnorel.cwi.view;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.ElementFilter;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.PickData;

/**
 * This class keeps and maintains the status of selection objects
 *
 */

public class Selection implements DebugConstants {

    //maintain status information
    private Graph currentSelection = null;

    //stores result elements to search elements from
    private Graph searchScope = null;


    //a searching criteria
    private Expression searchCriteria = null;

    //a filter for searching
    private ElementFilter elementFilter = new ElementFilter();
   
    private static Debug s_debug = new Debug("Selection");

    public Selection() {
        currentSelection = new Graph();
        currentSelection.setName("CurrentSelection");
    }

    /**
     * Only the scope is set here; currentSelection stays unset until select(Expression), a
     * non-append select or unselectAll assigns one.
     */
    public Selection(Graph searchScope) {
        this.searchScope = searchScope;
    }

    public void setSearchScope(Graph searchScope) {
        this.searchScope = searchScope;
    }

    /**
     * Replaces the Selection with the elements of the search scope
     * that match expr.
     * @return An empty collection.
     */
    public ArrayList select(Expression expr) {
        searchCriteria = expr;
        // The previous selection is discarded, not merged, and the scope must already be set.
        currentSelection = elementFilter.filter(searchScope, expr);

        logStatus();

        ArrayList unchangedElements = new ArrayList();

        return unchangedElements;
    }

    public ArrayList select(PickData pd){
        return select(pd.toElementArray());
    }

    public ArrayList select(PickData pd, boolean append){
        return select(pd.toElementArray(), append);
    }

    /**
     * Replaces the internal Selection with elts
     * @return A collection of elements that were already in the Selection
     * and not affected by this method.
     */
    public ArrayList select(Element[] elts) {
        boolean append = false;
        return select(elts, append);
    }

    /**
     * Performs selection on elts and adds them to the internal Selection,
     * which is cleared first unless append is set
     * @return A collection of elements that were already in the Selection
     * and not affected by this method.
     */
    public ArrayList select(Element[] elts, boolean append) {

        ArrayList unchangedElements = new ArrayList();

        // The old selection object is replaced, not cleared, so a Graph obtained earlier from
        // getGraph keeps its old members.
        if (!append)
            currentSelection = new Graph();

        // An element already in the selection goes to the returned list and is not added again;
        // without append the selection starts fresh, so only elements repeated within elts can be
        // returned.
        for (int i = 0; i < elts.length; i++) {
            if (elts[i].isMember(currentSelection)) {
                unchangedElements.add(elts[i]);
            }
            else {
                currentSelection.add(elts[i]);

            }
        }

        logStatus();

        return unchangedElements;
    }
    
    /**
     * Selects the picked graph if it wasn't previously selected. Unselects
     * otherwise
     */
    public ArrayList toggle(PickData pd){

	return toggle(pd.toElementArray());
    }

    /**
     * Removes the selected members of elts from the internal Selection
     * and adds the others to it
     * @return An empty collection.
     */
    public ArrayList toggle(Element[] elts) {


        // Nothing is ever added here, so callers always get an empty list.
        ArrayList unchangedElements = new ArrayList();

        for (int i = 0; i < elts.length; i++) {
            // Each element flips its own membership, so listing an element twice flips it twice.
            if (elts[i].isMember(currentSelection)) {
                boolean sideEffects = false;
                currentSelection.remove(elts[i], new HashSet(), sideEffects);
            }
            else {
                currentSelection.add(elts[i]);
            }
        }

        logStatus();

        return unchangedElements;
    }

    
    /**
     * Unselects the picked graph if it was previously selected.
     */
    public ArrayList unselect(PickData pd) {
	return unselect(pd.toElementArray());
    }

    /**
     * Performs deselection operation on elts. (Excludes elts from selection)
     * @return A collection of elements that were not in the Selection
     * and not affected by this method.
     */
    public ArrayList unselect(Element[] elts) {
        
        s_debug.log(2, "unselect()");

        ArrayList unchangedElements = new ArrayList();

        for (int i = 0; i < elts.length; i++) {
            if (!elts[i].isMember(currentSelection)) {
                unchangedElements.add(elts[i]);
            }
            else {
                boolean sideEffects = false;
                currentSelection.remove(elts[i], new HashSet(), sideEffects);
            }
        }

        logStatus();

        return unchangedElements;
    }

    /**
     * Unselect All the members of CurrentSelection and clears the search scope
     * @return An empty collection.
     */
    public ArrayList unselectAll() {

        currentSelection = new Graph();
        // After this, select(Expression) needs setSearchScope again before it has a scope to
        // filter.
        searchScope = null;

        logStatus();

        ArrayList unchangedElements = new ArrayList();

        return unchangedElements;
    }

    /**
     * This is the live selection, not a copy; append selects and toggles change it, while
     * non-append selects replace it.
     */
    public Graph getGraph() {

        logStatus();

        return currentSelection;
    }
    
    /**
     * Returns the selected elements that are members of at least one
     * of the given scopes.
     */
    public Graph getVisible(HashSet scopes){
        
        Graph visibleSelection = new Graph();

        // The scope loop does not stop at the first match, so add runs once for every scope that
        // contains the element.
        Iterator eltIter = currentSelection.getElementTraversal().iterator();
        while(eltIter.hasNext()){
            
            Element e = (Element)eltIter.next();
            Iterator graphIter = scopes.iterator();
            while(graphIter.hasNext()){
                
                Graph scope = (Graph)graphIter.next();
                
                if(e.isMember(scope)) visibleSelection.add(e);

            }
        }
        
        s_debug.log(2, 
		    "getVisible()", 
		    new StringBuffer().append("visibleSelection =")
		    .append(visibleSelection).toString());

        return visibleSelection;
    }

    public boolean contains(Element elt){
        return elt.isMember(currentSelection);
    }
    
    public void logStatus(){
	// Nodes and edges are counted together, e.g. 3 nodes and 2 edges log as 5 elements.
	s_debug.log(2, "logStatus()", new StringBuffer().append("current selection contains ") .append(currentSelection.getNumberOfNodes() + currentSelection.getNumberOfEdges()) .append(" elements") .toString());
    }
}
