package ixnorel.cwi.appl;

import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ixnorel.cwi.layout.LayoutManager;
import ixnorel.cwi.output.GraphDomMediator;
import ixnorel.cwi.structure.FilterManager;
import ixnorel.cwi.structure.FilterMessage;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.IxnorelError;
import ixnorel.cwi.view.View;

/**
 * The main window of the graph viewer, and its start: <code>RFrame file.graphml</code> reads the
 * graph and shows it.
 */
public class RFrame extends JFrame implements DebugConstants {
  private static Debug s_debug = new Debug("RFrame");

  /** The size of the window. */
  private static final int WIDTH = 800;
  private static final int HEIGHT = 600;

  private View view;
  private FilterManager filterManager = new FilterManager();
  private LayoutManager layoutManager = new LayoutManager();

  /** A window (not yet visible) holding a View, with the pipeline that feeds it. */
  public RFrame(String title) {
    super(title);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    view = new View(this);
    filterManager.addLayoutMessageHandler(layoutManager);
    layoutManager.addViewMessageHandler(view);
    view.addLayoutMessageHandler(layoutManager);
    setSize(WIDTH, HEIGHT);
  }

  /** Returns the View shown in this window. */
  public View getView() {
    return view;
  }

  /** Sends the graph through the pipeline: filtered (without requirements), laid out, shown. */
  private void showGraph(Graph graph, File file) {
    FilterMessage fm = new FilterMessage(this, graph, null);
    fm.setFileName(file.getPath());
    filterManager.handleFilterMessage(fm);
  }

  /** Starts the viewer on a GraphML file. */
  public static void main(String[] args) {
    if (args.length != 1) {
      System.err.println("Usage: java ixnorel.cwi.appl.RFrame <graph.graphml>");
      System.exit(1);
    }
    final File file = new File(args[0]);
    if (!file.isFile() || !file.canRead()) {
      IxnorelError.print("Cannot read the graph file '" + args[0] + "': no such readable file");
      System.exit(1);
    }
    Graph read = null;
    try {
      read = GraphDomMediator.readGraph(file);
    }
    catch (Exception exc) {
      s_debug.log(2, exc);
      IxnorelError.print("Cannot read the graph file '" + args[0] + "': " + exc.getMessage());
      System.exit(1);
    }
    final Graph graph = read;

    try {
      SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            RFrame frame = new RFrame("Ixnorel: " + file.getName());
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
            frame.showGraph(graph, file);
          }
        });
    }
    catch (InvocationTargetException exc) {
      if (exc.getCause() instanceof HeadlessException) {
        IxnorelError.print("Cannot open a window: no display");
      }
      else {
        s_debug.log(0, exc.getCause());
      }
      System.exit(1);
    }
    catch (InterruptedException exc) {
      s_debug.log(0, exc);
      System.exit(1);
    }
  }
}
