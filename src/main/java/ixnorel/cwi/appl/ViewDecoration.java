package ixnorel.cwi.appl;

import java.util.ArrayList;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.layout.LayoutFactory;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/** What the viewer offers for a graph. */
public class ViewDecoration implements DebugConstants {
  private static Debug s_debug = new Debug("ViewDecoration");

  /**
   * Returns the names (Strings) of the layouts of LayoutFactory whose requirements the graph meets
   * (a layout without requirements applies to every graph).
   */
  public static ArrayList setApplicableLayouts(Graph graph) {
    ArrayList names = new ArrayList();
    String[] all = LayoutFactory.getLayoutNames();
    for (int i = 0; i < all.length; i++) {
      Layout layout = LayoutFactory.createLayout(all[i]);
      Expression requirements = layout.setRequirements();
      if (requirements == null || requirements.eval(graph)) {
        names.add(all[i]);
      }
    }
    s_debug.log(2, "setApplicableLayouts()", "'" + graph + "': " + names);
    return names;
  }
}
