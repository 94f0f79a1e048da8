package ixnorel.cwi.layout;

import java.util.HashMap;

import ixnorel.cwi.framework.Module;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.view.ViewMessage;
import ixnorel.cwi.view.ViewMessageHandler;

/**
 * Lays out the graphs it receives in LayoutMessages and passes each on, with its layout, in a
 * ViewMessage to its ViewMessageHandlers.
 */
public class LayoutManager extends Module implements LayoutMessageHandler, DebugConstants {
  private static Debug s_debug = new Debug("LayoutManager");

  /** The layout used when a message names none and the graph prefers none. */
  private static final String DEFAULT_LAYOUT = UserDefinedLayout.NAME;

  /** The layouts made so far: name -> the last (Compound)Layout of that name sent on. */
  public static HashMap layouts = new HashMap();

  /** Lays out the message's graph and sends it on in a ViewMessage carrying the file name. */
  public void handleLayoutMessage(LayoutMessage lm) {
    Graph graph = lm.getGraph();
    CompoundLayout compound = null;
    if (graph != null) {
      Layout layout = lm.getLayout();
      if (layout == null) {
        layout = LayoutFactory.selectLayout(graph, DEFAULT_LAYOUT);
      }
      if (layout instanceof CompoundLayout) {
        compound = (CompoundLayout) layout;
      }
      else {
        compound = new CompoundLayout(layout);
      }
      compound.setGraph(graph);

      s_debug.log(2, "handleLayoutMessage()", "'" + graph + "' with " + compound.getName() +
                  (lm.getPrecludeLayout() ? " (no relayout)" : ""));
      if (lm.getPrecludeLayout()) {
        compound.refreshTraversals();
      }
      else {
        compound.computeLayout(graph);
      }
      layouts.put(compound.getName(), compound);
    }
    else {
      s_debug.log(2, "handleLayoutMessage()", "no graph");
    }

    ViewMessage vm = new ViewMessage(this, graph, compound);
    vm.setFileName(lm.getFileName());
    sendMessage(vm);
  }

  /** Adds a handler of the ViewMessages this manager sends. */
  public void addViewMessageHandler(ViewMessageHandler handler) {
    addMessageHandler(handler, "ixnorel.cwi.view.ViewMessage");
  }
}
