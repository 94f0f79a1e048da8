package ixnorel.cwi.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixnorel.cwi.framework.Module;
import ixnorel.cwi.framework.PropertyChange;
import ixnorel.cwi.framework.PropertyChangeListener;
import ixnorel.cwi.framework.PropertyInfo;
import ixnorel.cwi.framework.edit.AddDeleteMessage;
import ixnorel.cwi.framework.edit.EditBundleMessage;
import ixnorel.cwi.framework.edit.EditMessage;
import ixnorel.cwi.framework.edit.MoveMessage;
import ixnorel.cwi.framework.edit.OpenCloseMessage;
import ixnorel.cwi.framework.edit.SelectionMessage;
import ixnorel.cwi.framework.edit.ZoomPanMessage;
import ixnorel.cwi.layout.CompoundLayout;
import ixnorel.cwi.layout.Coordinates;
import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.layout.LayoutFactory;
import ixnorel.cwi.layout.LayoutManager;
import ixnorel.cwi.layout.LayoutMessage;
import ixnorel.cwi.layout.LayoutMessageHandler;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.PickData;

/**
 * A view of a graph in a frame: the frame shows a ViewPanel (the drawing, the interactor panel,
 * the status line and the command line).
 */
public class View extends Module
    implements ViewMessageHandler, PropertyChangeListener, DebugConstants {

    private static Debug s_debug = new Debug("View");

    /** The size of the drawing, in pixels. */
    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 600;

    /**
     * The properties of the view: "Metric_Visual" (the metric shown), "view filter" and "context
     * filter" (Expressions).
     */
    public PropertyInfo properties;

    private JFrame frame;
    private ViewPanel viewPanel;
    private Selection selection = new Selection();
    // The open record of the zoom/pan operations, null once none is open
    private ZoomPanMessage latestZoomPan = null;
    // The file of the graph shown, passed on when the graph is laid out again
    private String fileName = null;

    /**
     * Builds the panel into the frame's content pane: the drawing in the centre, the interactor
     * panel on the right, the command line and the status line below.
     */
    public View(JFrame frame) {
        this.frame = frame;
        properties = new PropertyInfo(this);
        properties.addPropertyChangeListener(this);

        viewPanel = new Java2DViewPanel(this);
        viewPanel.setUpDrawing(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        viewPanel.setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        JComponent interactorArea = viewPanel.setInteractorArea();
        JTextField statusArea = viewPanel.setStatusArea();
        JTextField commandArea = viewPanel.setCommandArea();
        viewPanel.initialize();

        JPanel bottom = new JPanel(new GridLayout(2, 1));
        bottom.add(commandArea);
        bottom.add(statusArea);

        Container pane = frame.getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(viewPanel, BorderLayout.CENTER);
        pane.add(interactorArea, BorderLayout.EAST);
        pane.add(bottom, BorderLayout.SOUTH);
    }

    /** Returns the frame that shows this view. */
    public JFrame getFrame() {
        return frame;
    }

    /** Returns the panel that draws the graph. */
    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    /** Returns the selected elements. */
    public Selection getSelection() {
        return selection;
    }

    /** Registers the handler that redoLayout asks for a new layout (the LayoutManager). */
    public void addLayoutMessageHandler(LayoutMessageHandler handler) {
        addMessageHandler(handler, LayoutMessage.class.getName());
    }

    /**
     * Returns the record of the zoom and pan operations in progress: the open one, or a new one
     * (no zoom, no pan) when the last was completed.
     */
    public ZoomPanMessage getOrCreateLatestZoomPanMessage() {
        if (latestZoomPan == null || latestZoomPan.isComplete()) {
            latestZoomPan = new ZoomPanMessage(this, 0d, 0d);
        }
        return latestZoomPan;
    }

    /** The view's property changes go to the panel. */
    public void catchPropertyChange(PropertyChange event) {
        viewPanel.catchPropertyChange(event);
    }

    /** Shows the message's graph with its layout (a message without graph empties the view). */
    public void handleViewMessage(ViewMessage m) {
        Graph graph = m.getGraph();
        Layout layout = m.getLayout();
        s_debug.log(2, "handleViewMessage()", "graph = '" + graph + "', layout = '"
                    + (layout == null ? null : layout.getName()) + "'");
        if (m.getFileName() != null) {
            fileName = m.getFileName();
        }
        selection.setSearchScope(graph);

        viewPanel.setGraphChanged(true);
        viewPanel.buildView(graph, layout);
        viewPanel.displayGraph();
        viewPanel.repaintGraph();
    }

    /** Asks the layout handler to lay the graph out again with the named layout. */
    public void redoLayout(Graph graph, String layoutName) {
        Layout layout = viewPanel.getGraphLayout();
        if (layout == null || layout.getGraph() != graph || !layout.getName().equals(layoutName)) {
            layout = (Layout) LayoutManager.layouts.get(layoutName);
        }
        if (layout == null || layout.getGraph() != graph) {
            layout = LayoutFactory.createLayout(layoutName);
        }
        s_debug.log(2, "redoLayout()", "graph = '" + graph + "' with '" + layoutName + "'");
        boolean dontRelayout = false;
        LayoutMessage lm = new LayoutMessage(this, graph, layout, dontRelayout);
        lm.setFileName(fileName);
        sendMessage(lm);
    }

    /** Applies an edit and redisplays the graph when the edit is final. */
    public void handleEditMessage(EditMessage m) {
        handleEditMessage(m, m.isFinal());
    }

    /** Applies an edit to the graph, the layout, the selection or the panel. */
    public void handleEditMessage(EditMessage m, boolean redisplay) {
        s_debug.log(2, "handleEditMessage()", m.getClass().getName());

        if (m instanceof EditBundleMessage) {
            // Each message is applied, the graph is redisplayed once
            for (Iterator iter = ((EditBundleMessage) m).getMessages().iterator(); iter.hasNext(); ) {
                handleEditMessage((EditMessage) iter.next(), false);
            }
        } else if (m instanceof AddDeleteMessage) {
            applyAddDelete((AddDeleteMessage) m);
        } else if (m instanceof OpenCloseMessage) {
            applyOpenClose((OpenCloseMessage) m);
        } else if (m instanceof SelectionMessage) {
            applySelection((SelectionMessage) m);
        } else if (m instanceof MoveMessage) {
            applyMove((MoveMessage) m);
        } else if (m instanceof ZoomPanMessage) {
            applyZoomPan((ZoomPanMessage) m);
        } else {
            s_debug.log(0, "handleEditMessage()", "unknown edit " + m.getClass().getName());
        }

        if (redisplay) {
            redisplay();
        }
    }

    /**
     * Adds the elements to, or deletes them from, each applicable graph (the message's graph when
     * none is named).
     */
    private void applyAddDelete(AddDeleteMessage m) {
        Element[] elements = m.getPickData().toElementArray();
        HashSet graphs = m.getApplicableGraphs();
        if (graphs == null || graphs.isEmpty()) {
            graphs = new HashSet();
            graphs.add(m.getGraph());
        }
        for (Iterator iter = graphs.iterator(); iter.hasNext(); ) {
            Graph g = (Graph) iter.next();
            for (int i = 0; i < elements.length; i++) {
                if (m.getAction() == AddDeleteMessage.ADD) {
                    g.add(elements[i]);
                } else {
                    g.remove(elements[i]);
                }
            }
        }
        viewPanel.setGraphChanged(true);
    }

    /** Opens or closes metanodes (the layout flag "Opened"). */
    private void applyOpenClose(OpenCloseMessage m) {
        Element[] elements = m.getPickData().toElementArray();
        boolean open = m.getAction() == OpenCloseMessage.OPEN;
        Layout layout = viewPanel.getGraphLayout();
        for (int i = 0; i < elements.length; i++) {
            Element e = elements[i];
            if (!open && e == viewPanel.getGraph()) {
                s_debug.log(2, "applyOpenClose()", "closing the view's graph");
                viewPanel.unhighlightSelection(false);
                selection.unselectAll();
                viewPanel.cleanScreen();
                return;
            }
            if (layout instanceof CompoundLayout) {
                boolean recursive = true;
                ((CompoundLayout) layout).setProperty("Opened", e, Boolean.valueOf(open), recursive);
            } else if (layout != null) {
                layout.setProperty("Opened", e, Boolean.valueOf(open));
            }
        }
        viewPanel.setGraphChanged(true);
    }

    /** Selects or unselects the elements, and highlights the new selection. */
    private void applySelection(SelectionMessage m) {
        PickData data = m.getPickData();
        viewPanel.unhighlightSelection(false);
        if (m.isSelecting()) {
            selection.select(data, m.isAppend());
        } else {
            selection.unselect(data);
        }
        viewPanel.highlightSelection(false);
    }

    /**
     * Puts the moved nodes at their new coordinates in the message's layout (the panel's when it
     * names none), in the graph each is positioned in.
     */
    private void applyMove(MoveMessage m) {
        Layout layout = m.getLayout();
        if (layout == null) {
            layout = viewPanel.getGraphLayout();
            m.setLayout(layout);
        }
        Map moves = m.getMoves();
        for (Iterator iter = moves.keySet().iterator(); iter.hasNext(); ) {
            Node node = (Node) iter.next();
            Graph g = m.getGraphOf(node);
            if (g != null) {
                layout.setCoordinates(node, g, (Coordinates) moves.get(node));
            }
        }
        viewPanel.setGraphChanged(true);
    }

    /** Multiplies the panel's zoom and adds to its pan. */
    private void applyZoomPan(ZoomPanMessage m) {
        viewPanel.multiplyZoomFactor(m.getZoomFactor());
        viewPanel.updatePanXPanY(m.getPanX(), m.getPanY());
    }

    /** Draws the graph again, with the selection highlighted. */
    private void redisplay() {
        if (viewPanel.getGraph() == null) {
            return;
        }
        viewPanel.highlightSelection(false);
        viewPanel.repaintGraph();
    }
}
