/*
 * On each property change it re-tests whether the owning graph is a forest and stores the answer
 * as the graph's "isForest" property. The reference count on the PropertyChange queue monitor is
 * raised on entry and lowered after the property is set, with level-2 log lines around the check.
 */
package ixnorel.cwi.structure;

import ixnorel.cwi.framework.Module;
import ixnorel.cwi.framework.PropertyChange;
import ixnorel.cwi.framework.PropertyChangeInfo;
import ixnorel.cwi.framework.PropertyChangeListener;
import ixnorel.cwi.framework.SyncQueue;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

public class ForestChecker extends Module
	implements PropertyChangeListener,
			DebugConstants {
	// Debug
	private static Debug s_debug = new Debug("ForestChecker");

	public void catchPropertyChange(PropertyChange event) {
		SyncQueue.QueueMonitor qm = SyncQueue.getMonitor(PropertyChange.class);

		qm.incrementRefCount();
		s_debug.log(2, "catchPropertyChange()", "begin");

		PropertyChangeInfo info = (PropertyChangeInfo) event.getData();
		Graph graph = (Graph) info.getOwner();
		boolean checkedValue = GraphPropertyManagement.isForest(graph);
		s_debug.log(2, "catchPropertyChange()", "'"+checkedValue+"'");
		graph.setProperty("isForest", new Boolean(checkedValue));

		s_debug.log(2, "catchPropertyChange()", "end");
		qm.decrementRefCount();
	}

}
