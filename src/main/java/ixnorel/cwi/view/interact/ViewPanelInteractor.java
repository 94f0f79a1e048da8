package ixnorel.cwi.view.interact;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import ixnorel.cwi.framework.edit.MoveMessage;
import ixnorel.cwi.framework.edit.SelectionMessage;
import ixnorel.cwi.layout.Coordinates;
import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.PickData;
import ixnorel.cwi.util.Vector3D;
import ixnorel.cwi.view.View;
import ixnorel.cwi.view.ViewPanel;
import ixnorel.cwi.view.draw.DrawingControl;

/**
 * The mouse on the drawing panel of a ViewPanel: <ul> <li>right click: the popup menu of the node
 * under the mouse, else of the graph (the open metanode whose box is under the mouse, or the
 * view's graph);</li> <li>left click on a node: selects it (replacing the selection); double
 * click: centres it;</li> <li>left drag from a node: moves it (a rubber line shows the move);</li>
 * <li>left drag on the background: zooms to the rubber rectangle drawn;</li> <li>middle drag:
 * pans;</li> <li>mouse move while the fisheye is on: the fisheye's focus follows the mouse.</li>
 * </ul>
 */
public class ViewPanelInteractor implements MouseListener, MouseMotionListener, DebugConstants {
    private static Debug s_debug = new Debug("ViewPanelInteractor");

    /** Pixels the mouse must move before a press becomes a drag. */
    private static final int DRAG_THRESHOLD = 3;

    private static final int NONE = 0;
    private static final int ZOOM_RECTANGLE = 1;
    private static final int MOVE_NODE = 2;
    private static final int PAN = 3;

    private DrawingControl drawingControl;
    private ViewPanel panel;

    // The drag in progress
    private int mode = NONE;
    private boolean dragging = false;
    private int pressX, pressY, lastX, lastY;
    private Node dragNode = null;
    private Graph dragGraph = null;

    public ViewPanelInteractor(DrawingControl drawingControl, ViewPanel panel) {
        this.drawingControl = drawingControl;
        this.panel = panel;
    }

    /** Right button: the popup menu. */
    public void mousePressed(MouseEvent e) {
        mode = NONE;
        dragging = false;
        if (panel.getGraph() == null) {
            return;
        }
        pressX = lastX = e.getX();
        pressY = lastY = e.getY();

        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
            showPopup(e);
        }
        else if (SwingUtilities.isLeftMouseButton(e)) {
            dragNode = drawingControl.pickNode(pressX, pressY);
            dragGraph = drawingControl.pickNodeGraph(pressX, pressY);
            mode = (dragNode != null) ? MOVE_NODE : ZOOM_RECTANGLE;
        }
        else if (SwingUtilities.isMiddleMouseButton(e)) {
            mode = PAN;
        }
    }

    /** Follows a drag: the rubber rectangle or line, or the pan. */
    public void mouseDragged(MouseEvent e) {
        if (mode == NONE) {
            return;
        }
        int x = e.getX(), y = e.getY();
        if (!dragging) {
            if (Math.abs(x - pressX) < DRAG_THRESHOLD && Math.abs(y - pressY) < DRAG_THRESHOLD) {
                return;
            }
            dragging = true;
            panel.setDragFlag(true);
            // The cached drawing is redrawn during the drag
            panel.setZoomPanFlag(true);
            if (mode != PAN) {
                panel.setRubberInitialPos(drawingControl.toLayout(pressX, pressY));
                panel.setRubberLineFlag(mode == MOVE_NODE);
                panel.setRubberBandFlag(true);
            }
        }

        if (mode == PAN) {
            panel.setPan(x - lastX, y - lastY);
        }
        else {
            panel.setRubberEndPos(drawingControl.toLayout(x, y));
        }
        lastX = x;
        lastY = y;
        panel.repaintGraph();
    }

    /** Ends a drag: zooms to the rectangle, moves the node, or ends the pan. */
    public void mouseReleased(MouseEvent e) {
        if (mode == NONE || !dragging) {
            mode = NONE;
            return;
        }
        int x = e.getX(), y = e.getY();
        if (mode == ZOOM_RECTANGLE) {
            panel.setRubberEndPos(drawingControl.toLayout(x, y));
            panel.setRubberBandFlag(false);
            panel.setZoomAndPan();
        }
        else if (mode == MOVE_NODE) {
            panel.setRubberBandFlag(false);
            panel.setRubberLineFlag(false);
            // The rubber line is no zoom: the band before it comes back for Undo zoom
            panel.popRubberPos();
            moveNode(dragNode, dragGraph,
                     drawingControl.toLayout(pressX, pressY), drawingControl.toLayout(x, y));
        }
        else {
            // The pans of this drag make one record
            panel.getView().getOrCreateLatestZoomPanMessage().setComplete();
        }
        mode = NONE;
        dragging = false;
        panel.setDragFlag(false);
        panel.setZoomPanFlag(false);
        panel.repaintGraph();
    }

    /** Left click on a node selects it; a double click centres it. */
    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e) || panel.getGraph() == null) {
            return;
        }
        Node node = drawingControl.pickNode(e.getX(), e.getY());
        if (node == null) {
            return;
        }
        if (e.getClickCount() >= 2) {
            // center() positions by the node's coordinates in the view's graph
            Layout layout = panel.getGraphLayout();
            if (layout != null && layout.getCoordinates(node, panel.getGraph()) != null) {
                s_debug.log(2, "mouseClicked()", "centring " + node);
                panel.center(node);
            }
            return;
        }
        s_debug.log(2, "mouseClicked()", "selecting " + node);
        View view = panel.getView();
        boolean selecting = true, append = false;
        SelectionMessage sm = new SelectionMessage(view,
            PickData.fromElementArray(new Element[] { node }), selecting, append);
        sm.setGraph(panel.getGraph());
        view.handleEditMessage(sm);
    }

    /** While the fisheye is on, its focus follows the mouse. */
    public void mouseMoved(MouseEvent e) {
        if (panel.getGraph() == null || !panel.getFisheyeStatus()) {
            return;
        }
        panel.getFisheye().setFocus(drawingControl.toLayout(e.getX(), e.getY()));
        panel.repaintGraph();
    }

    /** Nothing happens when the mouse enters the panel. */
    public void mouseEntered(MouseEvent e) {
    }

    /** Nothing happens when the mouse leaves the panel. */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Sets the popup fields of the panel for the point clicked, rebuilds the node or graph popup
     * menu and shows it.
     */
    private void showPopup(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        Vector3D p = drawingControl.toLayout(x, y);
        panel.popupCoordinates = new Coordinates(p.x, p.y);
        panel.popupLayout = panel.getGraphLayout();

        JPopupMenu menu;
        Node node = drawingControl.pickNode(x, y);
        if (node != null) {
            panel.popupNode = node;
            panel.popupGraph = drawingControl.pickNodeGraph(x, y);
            panel.initializeNodePopupMenu();
            menu = panel.nodePopupMenu;
        }
        else {
            panel.popupNode = null;
            panel.popupGraph = drawingControl.pickGraph(x, y);
            panel.initializeGraphPopupMenu();
            menu = panel.graphPopupMenu;
        }
        s_debug.log(2, "showPopup()", "node = " + panel.popupNode + ", graph = " + panel.popupGraph);
        if (menu != null && menu.getComponentCount() > 0) {
            menu.show(e.getComponent(), x, y);
        }
    }

    /** Moves a node by the drag from one layout position to another. */
    private void moveNode(Node node, Graph scope, Vector3D from, Vector3D to) {
        panel.convertToUserDefinedLayout();
        Layout layout = panel.getGraphLayout();
        Coordinates old = layout.getCoordinates(node, scope);
        Coordinates moved = (old == null)
            ? new Coordinates(to.x, to.y)
            : new Coordinates(old.getX() + to.x - from.x, old.getY() + to.y - from.y);
        s_debug.log(2, "moveNode()", node + " to " + moved);

        View view = panel.getView();
        MoveMessage mm = new MoveMessage(view, PickData.fromElementArray(new Element[] { node }));
        mm.setGraph(panel.getGraph());
        mm.setLayout(layout);
        mm.currentCoordinateSnapshot(node);
        mm.newCoordinates(node, moved);
        view.handleEditMessage(mm);
    }
}
