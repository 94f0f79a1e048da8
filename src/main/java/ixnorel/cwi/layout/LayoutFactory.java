package ixnorel.cwi.layout;

import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/**
 * Makes layouts by name: "UserDefined" ({@link UserDefinedLayout}) and "OneToOneMappingLayout"
 * ({@link OneToOneMappingLayout}).
 */
public class LayoutFactory implements DebugConstants {
  private static Debug s_debug = new Debug("LayoutFactory");

  /** The names of the layouts this factory makes. */
  private static final String[] NAMES = {
    UserDefinedLayout.NAME, OneToOneMappingLayout.NAME
  };

  /** Returns the names of the layouts this factory makes. */
  public static String[] getLayoutNames() {
    return (String[]) NAMES.clone();
  }

  /** Returns a new layout (without graph) of the given name, or null when no layout has it. */
  public static Layout createLayout(String name) {
    if (UserDefinedLayout.NAME.equals(name)) {
      return new UserDefinedLayout();
    }
    if (OneToOneMappingLayout.NAME.equals(name)) {
      return new OneToOneMappingLayout();
    }
    s_debug.log(0, "createLayout()", "no layout called '" + name + "'");
    return null;
  }

  /**
   * Returns a new layout for g, with g as its graph: the one g's "preferredLayout" property names
   * when this factory knows it, else the one called name (null when there is none).
   */
  public static Layout selectLayout(Graph g, String name) {
    Object preferred = g.getProperty("preferredLayout");
    String chosen = name;
    if (preferred != null && isKnown(preferred.toString())) {
      chosen = preferred.toString();
    }
    s_debug.log(2, "selectLayout()", "'" + g + "': " + chosen);
    Layout layout = createLayout(chosen);
    if (layout != null) {
      layout.setGraph(g);
    }
    return layout;
  }

  private static boolean isKnown(String name) {
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equals(name)) {
        return true;
      }
    }
    return false;
  }
}
