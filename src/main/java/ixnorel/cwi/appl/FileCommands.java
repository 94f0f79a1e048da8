package ixnorel.cwi.appl;

import java.io.File;

import javax.swing.JFileChooser;

import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.output.GraphDomMediator;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.IxnorelError;

/** The file commands of the viewer. */
public class FileCommands implements DebugConstants {
  private static Debug s_debug = new Debug("FileCommands");

  /** Saves a graph, with the positions of its layout, as GraphML. */
  public static class SaveActionListener {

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
  }
}
