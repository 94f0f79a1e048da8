/*
 * On each property change it re-tests whether the owning graph is a free forest and stores the
 * result as the graph's "isFreeForest" property.
 */
package ixnorel.cwi.structure;

import ixnorel.cwi.framework.Module;
import ixnorel.cwi.framework.PropertyChange;
import ixnorel.cwi.framework.PropertyChangeInfo;
import ixnorel.cwi.framework.PropertyChangeListener;

public class FreeForestChecker extends Module
	implements PropertyChangeListener {

	public void catchPropertyChange(PropertyChange event) {
		PropertyChangeInfo info = (PropertyChangeInfo) event.getData();
		Graph graph = (Graph) info.getOwner();
		boolean checkedValue = GraphPropertyManagement.isFreeForest(graph);
		graph.setProperty("isFreeForest", new Boolean(checkedValue));
	}
}
