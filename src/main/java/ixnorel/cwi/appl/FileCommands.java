package ixnorel.cwi.appl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;

import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.output.GraphDomMediator;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.IxnorelError;
import ixnorel.cwi.view.ViewPanel;

/** The file commands of the viewer. */
public class FileCommands implements DebugConstants {
  private static Debug s_debug = new Debug("FileCommands");

  /** Saves a graph, with the positions of its layout, as GraphML. */
  public static class SaveActionListener implements ActionListener {

    /**
     * Saves the graph shown in the RFrame the event's source (a component, or an item of a popup
     * menu) belongs to.
     */
    public void actionPerformed(ActionEvent e) {
      RFrame frame = findFrame(e.getSource());
      if (frame == null) {
        s_debug.log(0, "actionPerformed()", "no window to save from");
        return;
      }
      ViewPanel panel = frame.getView().getViewPanel();
      saveGraph(frame, panel.getGraph(), panel.getGraphLayout());
    }

    /**
     * Writes the graph to the file it was read from or last saved to; when it has none, a file
     * chooser asks for one (cancelling saves nothing).
     */
    public void saveGraph(RFrame frame, Graph graph, Layout layout) {
      if (graph == null) {
        return;
      }
      File file = GraphDomMediator.getFileForGraph(graph);
      if (file == null) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
          return;
        }
        file = chooser.getSelectedFile();
      }
      s_debug.log(2, "saveGraph()", "'" + graph + "' to " + file);
      try {
        GraphDomMediator.writeGraph(graph, layout, file);
      }
      catch (Exception exc) {
        s_debug.log(2, exc);
        IxnorelError.print("Cannot save the graph to '" + file + "': " + exc.getMessage());
      }
    }

    /** The RFrame holding the component source (through the invokers of popup menus), or null. */
    private static RFrame findFrame(Object source) {
      Component c = (source instanceof Component) ? (Component) source : null;
      while (c != null && !(c instanceof RFrame)) {
        c = (c instanceof JPopupMenu) ? ((JPopupMenu) c).getInvoker() : c.getParent();
      }
      return (RFrame) c;
    }
  }
}
