package ixnorel.cwi.structure;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.framework.PropertyChange;
import ixnorel.cwi.framework.SyncQueue;
import ixnorel.cwi.framework.TriggerModule;
import ixnorel.cwi.layout.LayoutMessage;
import ixnorel.cwi.layout.LayoutMessageHandler;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.InconsistentProperties;
import ixnorel.cwi.util.IxnorelError;

/**
 * Filter Manager.
 * A "hub" class for all filtering functions. This manager class is called
 * to create new graphs based on a filter parameter and a single graph
 * object.
 *
 * @see FilterMessage
 * @see FilterMessageHandler
 */
public class FilterManager extends TriggerModule implements FilterMessageHandler, DebugConstants {
  private static Debug s_debug = new Debug("FilterManager");

  /**
   * The {@link Filter} handler method. This method applies the
   * requirements of the message to create a new graph and then passes
   * this graph on in a LayoutMessage. The supplied
   * graph <i>will not</i> be affected by this operation.
   */
  public void handleFilterMessage(FilterMessage fm) {
    Graph initialGraph = null;
    Graph filteredGraph = null;
    Filter elementFilter = null;
    Expression requirements = null;
    // Property warnings are produced only when debugging is enabled for this class; otherwise
    // unset properties are filled in silently.
    boolean warnIncorrectProperties = s_debug.getEnabled(); //Warn about
                                        // incorrect property settings
                                        // only when debugging.
    boolean dontRelayout = false;

    initialGraph = fm.getGraph();      // this graph is not affected
    if (initialGraph == null) {
      s_debug.log(2, "handleFilterMessage()", 
                     "Got a null Graph object");
      // A null graph is still answered with a LayoutMessage carrying a null graph. dontRelayout is
      // still false here because the message's flag has not been read yet.
      LayoutMessage msg = new LayoutMessage(this, null, null, dontRelayout);
      msg.setFileName(fm.getFileName()); //if there's a filename associated
      sendMessage(msg);
      return;
    }
    requirements = fm.getRequirements();
    dontRelayout = fm.getPrecludeLayout();

    s_debug.log(2, "handleFilterMessage()", 
                   " Received graph: '" + initialGraph + "'" +
                   " with " + initialGraph.getNumberOfNodes() + " nodes and" +
                   " with " + initialGraph.getNumberOfEdges() + " edges and" +
                   " requirements = '" + requirements + "' and" +
                   " dontRelayout = '" + dontRelayout + "' ");

    // The original graph's properties stay locked while pending property changes are awaited,
    // while filtering runs and while the filtered graph's properties are set up.
    synchronized (initialGraph.getProperties()) {

      // Waiting first means the filter evaluates nodes after the queued PropertyChange messages
      // have been processed.
      waitOnPropertyDependencyChain();

      elementFilter = new ElementFilter();
      filteredGraph = elementFilter.filter(initialGraph, requirements);

      s_debug.log(2, "handleFilterMessage()", "Filtered graph has " + 
                  filteredGraph.getNumberOfNodes() + " nodes");

      //Synchronize the graph properties of the filtered graph, not the
      //original one.
      if (warnIncorrectProperties) {
        try {
          // With null requirements, filteredGraph is the original graph, so this call and
          // setAllUnsetProperties act on the original graph's properties.
          GraphPropertyManagement.warnAndSetAllProperties(filteredGraph);
        } 
        catch (InconsistentProperties exception) {
          s_debug.log(2, "FilterManager received graph '" + 
                         initialGraph + "' with incorrect properties");
          IxnorelError.print("One or more incorrect graph properties were supplied" +
            " to the FilterManager (see Console for details). The properties" +
            " were automatically corrected for you.");
        }
      }
      else {
        GraphPropertyManagement.setAllUnsetProperties(filteredGraph);
      }
    }

    s_debug.log(2, "handleFilterMessage()", "Value for "+ filteredGraph +
                " is "+ GraphPropertyManagement.dynamicPropertyChecking.get(filteredGraph));

    // Consistency maintenance is registered only when no entry exists yet for this graph, so a
    // graph is not registered twice.
    if (GraphPropertyManagement.dynamicPropertyChecking.get(filteredGraph) == null) {
        GraphPropertyManagement.maintainGraphPropertyConsistency(filteredGraph);      
    }

    LayoutMessage msg = new LayoutMessage(this, filteredGraph, null, dontRelayout);
    msg.setFileName(fm.getFileName()); //if there's a filename associated
    sendMessage(msg);
  }

  /**
   * Blocks until pending PropertyChange messages have been processed,
   * if there are any.
   */
  public synchronized void waitOnPropertyDependencyChain() {
    SyncQueue.QueueMonitor qm = SyncQueue.getMonitor(PropertyChange.class);
    // Waits only while the monitor reports references. wait() releases only qm's monitor, so this
    // object and the graph-properties lock held by the caller stay locked during the wait.
    if (qm.getRefCount() > 0) {
      try {
        s_debug.log(2, "waitOnPropertyDependencyChain()", 
                    "Waiting for QueueMonitor...");
        synchronized (qm) {
          // Catching InterruptedException clears the thread's interrupt status, and processing
          // continues as if notified.
          // The count may have reached 0 between the test above and this wait.
          while (qm.getRefCount() > 0) {
            qm.wait();
          }
        }
        s_debug.log(2, "waitOnPropertyDependencyChain()", 
                    "Got notify from QueueMonitor...");
      }
      catch(InterruptedException exception) {
        //We don't really care
      }
    }
  }

  /**
   * Add a LayoutMessage handler to be notified of a layout
   *
   * @param handler  the LayoutMessageHandler that will receive notification of
   * a layout
   */
  public void addLayoutMessageHandler(LayoutMessageHandler handler) {
    // Handlers are registered by the message class name as a string, so it must match
    // LayoutMessage's fully qualified name.
    addMessageHandler(handler, "ixnorel.cwi.layout.LayoutMessage");
  }

  /**
   * Remove a LayoutMessage handler
   *
   * @param handler  the LayoutMessageHandler that should not receive these
   * messages
   */
  public void removeLayoutMessageHandler(LayoutMessageHandler handler) {
    removeMessageHandler(handler, "ixnorel.cwi.layout.LayoutMessage");
  }
}
