package ixnorel.cwi.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;

import ixnorel.cwi.appl.FileCommands;
import ixnorel.cwi.appl.RFrame;
import ixnorel.cwi.appl.ViewDecoration;
import ixnorel.cwi.framework.PropertyChange;
import ixnorel.cwi.framework.PropertyChangeInfo;
import ixnorel.cwi.framework.edit.AddDeleteMessage;
import ixnorel.cwi.framework.edit.EditBundleMessage;
import ixnorel.cwi.framework.edit.MoveMessage;
import ixnorel.cwi.framework.edit.OpenCloseMessage;
import ixnorel.cwi.framework.edit.SelectionMessage;
import ixnorel.cwi.framework.edit.ZoomPanMessage;
import ixnorel.cwi.layout.CompoundLayout;
import ixnorel.cwi.layout.Coordinates;
import ixnorel.cwi.layout.EnclosingBox;
import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.layout.LayoutFactory;
import ixnorel.cwi.layout.LayoutManager;
import ixnorel.cwi.output.GraphDomMediator;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.GraphPropertyManagement;
import ixnorel.cwi.structure.GraphStatistics;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.ClassVisuals;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.PickData;
import ixnorel.cwi.util.IxnorelError;
import ixnorel.cwi.util.Stopwatch;
import ixnorel.cwi.util.Vector3D;
import ixnorel.cwi.util.Visuals;
import ixnorel.cwi.view.draw.DrawingControl;
import ixnorel.cwi.view.draw.ElementDrawing;
import ixnorel.cwi.view.fisheye.FisheyeControl;
import ixnorel.cwi.view.fisheye.PartialLinear;
import ixnorel.cwi.view.interact.InteractorPanel;
import ixnorel.cwi.view.interact.ViewPanelInteractor;
import ixnorel.cwi.view.metrics.MetricVisuals;
import ixnorel.cwi.view.metrics.MetricVisualsFactory;

/**
 * The ViewPanel class is a container for the panel the graph is displayed on.
 *
 */

public abstract class ViewPanel extends JPanel implements DebugConstants {

    // Can be overridden by subclasses of ViewPanel
    // to indicate that the ordinate axis (i.e., north-south
    // axis) is mirrored.
    public boolean coordinatesMirrored() { return false; }

    public   boolean		debug				= false;
    static Debug		s_debug				= new Debug("ViewPanel");
    public static boolean	s_debugGraphics			= false;
    public static int	        s_flashTime			= 750;
    public static int	        s_flashCount			= 2;

    // Debug settings may be overridden by system properties
    static {
        String s = System.getProperty("DebugGraphics");
        if (s != null && s.equalsIgnoreCase("true")) {
            s_debugGraphics = true;
        }
        s = System.getProperty("FlashTime");
        if (s != null) {
            // A value that is not a decimal integer makes Integer.valueOf throw
            // NumberFormatException, so the class fails to initialize rather than keeping the
            // default.
            s_flashTime = Integer.valueOf(s);
        }
        s = System.getProperty("FlashCount");
        if (s != null) {
            s_flashCount = Integer.valueOf(s);
        }
    }

    /**
     * Minimum time in msec between repaints. 0 disables throttling in repaintGraph.
     */
    public long			repaintInterval			= 0;
    public long			lastRepaintGraphTime		= 0;
    /**
     * True while a deferred repaint is scheduled. Cleared by RepaintGraphTimerTask.
     */
    public boolean		repaintGraphPending		= false;

    public JPopupMenu		nodePopupMenu			= null;
    public JPopupMenu		graphPopupMenu 			= null;
    public JMenu		layoutMenu 			= null;
    public JMenu		classVisualsMenu		= null;
    public Action		popupAction 			= null;
    public Node			popupNode 			= null;
    public Graph		popupGraph 			= null;
    public boolean		isSubgraph 			= true;
    public Layout		popupLayout 			= null;
    public Coordinates		popupCoordinates		= null;
    public Graph 		pasteBufferGraph		= null;

    protected View		theView;
    protected Graph		theGraph			= null;
    protected Layout		theLayout			= null;
    protected JPanel		drawingPanel			= null;
    protected CommandLine	theCommandLine			= null;
    protected int		panelWidth			= 400;
    protected int		panelHeight			= 400;
    protected FisheyeControl	fisheyeControl			= new PartialLinear();

    protected ViewPanelInteractor	interactor;
    protected InteractorPanel		interactorPanel;
    protected DrawingControl		drawingControl;
    protected boolean		graphChanged		= false;
    protected MetricVisuals     currentColouring        = MetricVisualsFactory.createMetricVisuals("No colouring");
    protected String            currentMetric           = null;

    protected ViewPanel(View view) {
        theView = view;
        // The NodeLabels system property chooses the initial label mode.
        labels = getLabelStatus(System.getProperty("NodeLabels"));
        theCommandLine = new CommandLine(this);
        setRequestFocusEnabled(true);
    }

    protected abstract JPanel setDrawingPanel();
    protected abstract DrawingControl setDrawingControl();

    /**
     * Order matters: the drawing control comes from the subclass after the panel exists, and the
     * interactor needs that control.
     */
    protected void setDrawingArea() {
        setLayout(new BorderLayout());
        drawingPanel = setDrawingPanel();
        add(drawingPanel, BorderLayout.CENTER);

        drawingControl = setDrawingControl();

        interactor = new ViewPanelInteractor(drawingControl, this);
    }

    protected JComponent setInteractorArea() {
        interactorPanel = new InteractorPanel(drawingControl, this);
        return interactorPanel;
    }

    protected JTextField setStatusArea() {
        label = new JTextField();
        label.setEditable(false);
        return  label;
    }

    public JTextField setCommandArea() {
	final JTextField commandArea = new JTextField("<Enter command here>");
	commandArea.setEditable(true);
	commandArea.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    theCommandLine.setText(commandArea.getText());
		    // A failed command only prints its errors. The text field keeps its content.
		    if (!theCommandLine.execute()) {
			IxnorelError.print(theCommandLine.getErrors());
		    }
		}
	    });
	return commandArea;
    }

    void setUpDrawing(int width, int height) {
        panelWidth = width;
        panelHeight = height;
        setDrawingArea();
        setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    }

    public View getView() {
        return theView;
    }

    public JFrame getFrame(){
        return theView.getFrame();
    }

    public FisheyeControl getFisheye() {
        return fisheyeControl;
    }

    public JPanel getDrawingPanel() {
        return drawingPanel;
    }

    /**
     * Returns the size given to setUpDrawing, not the component's laid-out width. getHeight
     * behaves the same way.
     */
    public int getWidth() {
        return panelWidth;
    }

    public int getHeight() {
        return panelHeight;
    }

    /**
     * Fast path: during a zoom/pan with unchanged geometry the drawer redraws its cached output.
     * Otherwise geometry is re-extracted only when graphChanged is set.
     */
    public void displayGraph() {
        s_debug.log(2,"displayGraph()","View = '"+this+"', graph = '"+theGraph+"' ");

	if (theLayout != null && theGraph != null && theGraph != theLayout.getGraph()) {
		s_debug.log(2,"displayGraph()","Graph mismatch!");
	}

        ElementDrawing theDrawer = drawingControl.getElementDrawing();
        // The transformations are applied before clearing, so both the refresh and the full redraw
        // use the current zoom and pan.
        setTransformations();
        drawingControl.clear();
	if (theDrawer.canRefresh() && zoomPanFlag && !graphChanged) {
		theDrawer.refresh();
	}
	else {
		// graphChanged is cleared only after extractGeometry has consumed it.
		if (graphChanged) {
		    drawingControl.extractGeometry(theGraph, theLayout);
		    graphChanged = false;
		}
		if (theGraph != null) {
		    drawingControl.initializeVisuals(theGraph);
		    drawingControl.drawGraph();
		}
	}
        // The rubber band is drawn last so it lies on top of the graph.
        if (rubberBand) {
	    if (rubberLine) {
	      theDrawer.drawRubberLine(initialPos, pos);
	    }
	    else {
	      theDrawer.drawRubberRectangle(initialPos, pos);
	    }
        }
    }

    public void setGraphChanged(boolean graphChanged) {
        this.graphChanged = graphChanged;
    }

    public Graph getGraph() {
        return theGraph;
    }

    public Layout getGraphLayout() {
        return theLayout;
    }

    public void setGraphLayout(Layout theLayout) {
        this.theLayout = theLayout;
    }

    public void convertToUserDefinedLayout() {
        theLayout = theLayout.toUserDefined();
    }


    protected Vector3D initialPos, previousPos, pos;
    private LinkedList rubberInis = new LinkedList();
    private LinkedList rubberEnds = new LinkedList();

    /**
     * Sets the initial position for the rubber band. Stores the previous initial position and corresponding endpoint
     * in case we're undoing a zoom/pan.
     */

    public void setRubberInitialPos(Vector3D p) {
	// The first call has nothing to save. Later calls push the old start and end so popRubberPos
	// can step back.
	if (initialPos != null){
	    rubberInis.addLast(initialPos);
	    rubberEnds.addLast(pos);
	}
        initialPos = p;
	// A new band has no previous end point.
	previousPos = null;
        pos = p;
    }

    public Vector3D getRubberInitialPos() {
        return initialPos;
    }

    /**
     * Sets the current endpoint for the rubber band.
     */

    public void setRubberEndPos(Vector3D p) {
	previousPos = pos;
        pos = p;
    }

    public Vector3D getRubberEndPos() {
        return pos;
    }

    protected boolean rubberBand = false, rubberLine = false;
    public void setRubberBandFlag(boolean flag) {
        rubberBand = flag;
    }

    public void setRubberLineFlag(boolean flag) {
        rubberLine = flag;
    }

    /**
     * Called when the view is undoing a zoom/pan - sets the rubber band to the last saved start and endpoint and
     * removes them from the lists.
     */

    public void popRubberPos() {
	// The start and end points are restored from the stacks. When they are empty both positions
	// are cleared, and setZoomAndPan then resets zoom and pan.
	try {
	    pos = (Vector3D)rubberEnds.removeLast();
	    initialPos = (Vector3D)rubberInis.removeLast();
	}
	catch (NoSuchElementException e) {
	    pos = null;
	    initialPos = null;
	}
    }

    public boolean getRubberBandFlag() {
        return rubberBand;
    }

    private boolean zoomPanFlag = false;

    public void setZoomPanFlag(boolean flag) {
        zoomPanFlag = flag;
    }

    public boolean getZoomPanFlag() {
        return zoomPanFlag;
    }


    protected boolean dragInteraction = false;
    private boolean changeOccured = false;
    public void setDragFlag(boolean flag) {
	dragInteraction = flag;
	// Drawing quality is lowered only if it was on, and changeOccured records that. On drag end,
	// quality is restored only if this method turned it off.
	if (flag && drawingControl.isQuality()) {
		drawingControl.setQuality(false);
		changeOccured = true;
	}
	else if (!flag && changeOccured) {
		drawingControl.setQuality(true);
		changeOccured = false;
	}
    }

    public boolean getDragFlag() {
	return dragInteraction;
    }

    private int labels = 0;
    public static final int NO_LABELS = 0;
    public static final int ALL_LABELS = 1;
    public static final int CLICK_LABELS = 2;

    /**
     * The match is case-insensitive. A null or unrecognized value means NO_LABELS.
     */
    public int getLabelStatus(String s){
	if (s == null) {
		return NO_LABELS;
	}
	else {
		if (s.equalsIgnoreCase("ALL")) {
			return ALL_LABELS;
		}
		else if (s.equalsIgnoreCase("ON_CLICK")) {
			return CLICK_LABELS;
		}
		else {
			return NO_LABELS;
		}
	}
    }

    public int getLabelStatus(){
	return labels;
    }

    public void setLabelStatus(int i){
	labels = i;
	repaintGraph();
    }

    protected JTextField label;

    /**
     * No-op until setStatusArea has created the field. Editing is enabled only while the text is
     * replaced.
     */
    public void changeLabel(String t){
	if(label == null)
		return;
	label.setEditable(true);
	label.setCaretPosition(0);
	// The field is cleared first, then the new text is set.
	label.setText(null);
        label.setText(t);
	label.setEditable(false);
    }

    public void defaultLabel(){
	setLabel();
    }

    public void setLabel(){
        StringBuffer buf = new StringBuffer();
        if (currentMetric != null){
            buf.append("Metric: "+ currentMetric);
        }else{
            buf.append("No metric in use");
        }
        changeLabel(buf.toString());
    }

    /** The cursor that will be used when the view is not waiting. */
    protected	Cursor		defaultCursor =
            new Cursor(Cursor.DEFAULT_CURSOR);
    private JTabbedPane tabbed;

    /**
     * Returns the cursor to be used when the view is not waiting.
     */
    public Cursor getDefaultCursor() {
        return defaultCursor;
    }

    public boolean getFisheyeStatus() {
        return fisheyeControl.isFisheyeOn();
    }

    protected EnclosingBox minMax = null;
    protected double scaleX = 1d;
    protected double scaleY = 1d;
    protected double transX = 0d;
    protected double transY = 0d;
    protected double transZ = 0d;
    protected static final double ZOOMSTEP = 1.10;
    protected double zFactor = 1;

    public double getZoomFactor() {
	return zFactor;
    }

    public void setZoom(boolean up) {
        s_debug.log(3, "setZoom()");
        // A step up multiplies by 1.1 and a step down by 1/1.1, so two up and one down leave
        // zFactor at 1.1.
        double incrementalFactor = up ? ZOOMSTEP : 1d / ZOOMSTEP;
        multiplyZoomFactor(incrementalFactor);
        // Save a record of this zooming operation in the view.
        theView.getOrCreateLatestZoomPanMessage().zoom(incrementalFactor);
    }

    public void multiplyZoomFactor(double factor) {
	zFactor *= factor;
    }

    protected double panX = 0d;
    protected double panY = 0d;

    public void setPan(int dx, int dy) {
        s_debug.log(3, "setPan()");
        // Should never happen
        if (minMax == null) {
            // minMax is only set by buildView. Before that, a pan is ignored and not recorded.
            return;
        }
        // Map from screen coordinates (origin in upper-left, y increases
        // towards bottom) to Ixnorel coordinates (origin somewhere near center,
        // y increases towards top), through the drawing's own scale on each axis.
        Vector3D origin = drawingControl.toLayout(0, 0), moved = drawingControl.toLayout(dx, dy);
        double dPanX = moved.x - origin.x;
        // Screen y grows downward, so toLayout flips the sign.
        double dPanY = moved.y - origin.y;
        // For example dx = 40 pixels, zFactor 2, x extent 200 drawn 400 pixels wide gives dPanX =
        // 40/2*200/400 = 10.
        updatePanXPanY(dPanX, dPanY);
        // Save a record of this pan operation in the view
        theView.getOrCreateLatestZoomPanMessage().pan(dPanX, dPanY);
    }

    public void updatePanXPanY(double dPanX, double dPanY) {
	panX += dPanX;
	panY += dPanY;
    }

    /**
     * Fits the rubber-band rectangle to the view. With scaleX 0.005 (x extent 200) and a band 50
     * units wide, fx = 1/(0.005*50) = 4.
     */
    public void setZoomAndPan() {
	double origZFactor = zFactor;
	double origPanX = panX, origPanY = panY;
	if (initialPos != null && pos != null) {
		double dx = pos.x - initialPos.x;
		double dy = pos.y - initialPos.y;
		// A degenerate band would divide by zero below. It returns without changing zoom or
		// recording a message.
		if (dx == 0d || dy == 0d)
		    return;
		double fx = 1d/(scaleX * Math.abs(dx));
		double fy = 1d/(scaleY * Math.abs(dy));
		// The smaller factor wins, so the whole rectangle stays visible on both axes.
		zFactor = Math.min(fx,fy);
		// Pan is set so the band's center lands on the view center, after undoing the box
		// translation.
		panX = - transX -(initialPos.x + dx/2d);
		panY = - transY -(initialPos.y + dy/2d);
	}
	else {
		// With no band (for example after popRubberPos emptied the stack) the zoom and pan go back
		// to the defaults.
		zFactor = 1d;
		panY = 0d;
		panX = 0d;
	}
        // The view records the zoom as a ratio to the previous factor and the pan as a delta, then
        // the message is closed with setComplete.
        theView.getOrCreateLatestZoomPanMessage().zoom(
                zFactor / origZFactor);
        theView.getOrCreateLatestZoomPanMessage().pan(
                panX - origPanX, panY - origPanY);
        theView.getOrCreateLatestZoomPanMessage().setComplete();
    }

    protected abstract void setTransformations();

    /**
     * minMax may still be null here if buildView has not run; it is passed to the fisheye as is.
     * Both rubber-band stacks and the current band are dropped.
     */
    public void reset() {
	s_debug.log(2,"reset()");
        zFactor = 1;
        panY = 0d;
        panX = 0d;
        getFrame().setCursor(defaultCursor);
        rubberInis = new LinkedList();
	rubberEnds = new LinkedList();
	initialPos = pos = null;
        currentMetric = null; // should deregister this metric and its
                              // associated visual as well.
        if(interactorPanel != null)
                interactorPanel.reset();
        fisheyeControl.initializeFishEye(minMax);
        fisheyeControl.resetDistortions();
        fisheyeControl.resetRadiusFactors();
	defaultLabel();
        repaintGraph();
    }

    public void recenter() {
        panY = 0d;
        panX = 0d;
        repaintGraph();
    }

    /**
     * Requires setDrawingArea and setInteractorArea to have run, since drawingPanel, interactor
     * and interactorPanel must be non-null.
     */
    protected void initialize() {
        fisheyeControl.setNumberOfFoci(1);
        interactorPanel.getFisheyeOptions().changeNumOfFisheye(1);
        drawingPanel.addMouseMotionListener(interactor);
        drawingPanel.addMouseListener(interactor);
        initializeGraphPopupMenu();
        initializeNodePopupMenu();
    }

    public void initializeGraphPopupMenu() {
	graphPopupMenu = new JPopupMenu();

        // if there's no graph, don't add anything
        //
        if (popupGraph == null) {
            // The menu object is always replaced, even when no graph was clicked, so a stale menu
            // is never shown.
            return;
        }

        // if theGraph == popupGraph, then the graph clicked on is an
        // unnested graph; otherwise troublesome nested graph.
        //
        isSubgraph = (popupGraph != theGraph);

        // Refresh
	popupAction = new AbstractAction("Refresh") {
		public void actionPerformed(ActionEvent e) {
                    refresh();
		}
	    };
        graphPopupMenu.add(popupAction);

        graphPopupMenu.addSeparator();

        // Save
        popupAction = new AbstractAction("Save") {

                public void actionPerformed(ActionEvent e) {
                    Graph graph = popupGraph;
                    s_debug.log(2,"Save submenu: popup graph = ", graph);
                    File saveToFile = GraphDomMediator.getFileForGraph(graph);

                    // Search up the hierarchy, past all of the graphs that we
                    // might be a subgraph in, as long as each containing graph
                    // was loaded from the same file as this graph, and select
                    // the topmost such graph for saving.
                    while (graph.getContainingGroups().hasNext()) {
                        // Only the first containing group is examined at each level. The climb
                        // stops at the first parent saved to a different file, or when either
                        // graph has no file.
                        Graph parentGraph = (Graph)graph.getContainingGroups().next();
                        File parentSaveToFile = GraphDomMediator.getFileForGraph(parentGraph);
                        if (parentSaveToFile != null && saveToFile != null &&
                            parentSaveToFile.getAbsolutePath().equals(saveToFile.getAbsolutePath())) {
                            graph = parentGraph;
                        } else {
                            break;
                        }
                    }
                    // OK, now that we've searched up as far as we should,
                    // select 'graph' for saving
                    s_debug.log(2,"Save submenu: actual graph = ", graph);
                    // The layout passed is the one the drawing control holds for the chosen graph,
                    // which may be an ancestor of popupGraph.
                    new FileCommands.SaveActionListener().
                        saveGraph((RFrame) getFrame(),
                                  graph,
                                  drawingControl.getLayout(graph));
                }
            };
        graphPopupMenu.add(popupAction);


        graphPopupMenu.addSeparator();

        // Close the graph
        popupAction = new AbstractAction("Close") {
                public void actionPerformed(ActionEvent e) {
                    PickData data = PickData.fromElementArray(
                        new Element[] { popupGraph });
                    OpenCloseMessage ocm =
                        new OpenCloseMessage(getView(), data, OpenCloseMessage.CLOSE);
                    ocm.setGraph(theGraph);
                    getView().handleEditMessage(ocm);
                }
            };
        graphPopupMenu.add(popupAction);

        // separator
        graphPopupMenu.addSeparator();

        // Layout submenu
        initializeLayoutSubMenu();
        graphPopupMenu.add(layoutMenu);

        // separator
        graphPopupMenu.addSeparator();

         // Class Visuals submenu
        initializeClassVisualsSubMenu();
        graphPopupMenu.add(classVisualsMenu);

        // Show/Hide Bounding Box
        String name = popupLayout.isPropertyTrue("HideBox", popupGraph) ? "Show" : "Hide";
        // The caption reflects HideBox at the time the menu is built, not at the time it is
        // clicked.
        name = name + " Bounding Box";
	popupAction = new AbstractAction(name) {
                public void actionPerformed(ActionEvent e) {
                    boolean hide = ! popupLayout.isPropertyTrue("HideBox", popupGraph);
                    popupLayout.setProperty("HideBox", popupGraph, new Boolean(hide));
                    refresh(theGraph);
                }
            };
        graphPopupMenu.add(popupAction);

        // Show/Hide Bounding Box & Label
        name = popupLayout.isPropertyTrue("HideBox", popupGraph) ? "Show" : "Hide";
        // The toggle reads only HideBox and writes the same value to both HideBox and HideLabel.
        name = name + " Bounding Box And Label";
	popupAction = new AbstractAction(name) {
                public void actionPerformed(ActionEvent e) {
                    boolean hide = ! popupLayout.isPropertyTrue("HideBox", popupGraph);
                    popupLayout.setProperty("HideBox", popupGraph, new Boolean(hide));
                    popupLayout.setProperty("HideLabel", popupGraph, new Boolean(hide));
                    refresh(theGraph);
                }
            };
        graphPopupMenu.add(popupAction);

        // separator
        graphPopupMenu.addSeparator();

        // Add new node
	popupAction = new AbstractAction("Add Node") {
                public void actionPerformed(ActionEvent e) {
                    Node newNode = new Node();
                    addNode(newNode);

                    setGraphChanged(true);
                    displayGraph();     // perhaps not necessary?
                    refresh();
                }
            };
        graphPopupMenu.add(popupAction);

        // Add new metanode
	popupAction = new AbstractAction("Add Metanode") {
                public void actionPerformed(ActionEvent e) {
                    Graph newNode = new Graph();
                    newNode.setProperty("isMetanode", Boolean.TRUE);
                    newNode.setProperty("preferredLayout","UserDefined");
                    addNode(newNode);

                    setGraphChanged(true);
                    displayGraph();     // perhaps not necessary?
                    refresh();
                }
            };
        graphPopupMenu.add(popupAction);

        // Add new open metanode
	popupAction = new AbstractAction("Add Open Metanode") {
                public void actionPerformed(ActionEvent e) {
                    Graph newNode = new Graph();
                    newNode.setProperty("isMetanode", Boolean.TRUE);

                    // Mark as open
                    // @todo fix temporary cast
                    if (theLayout instanceof CompoundLayout) {
                        // For a compound layout the Opened flag is set recursively. Other layouts
                        // get a plain property.
                        boolean recursive = true;
                        ((CompoundLayout)theLayout).setProperty("Opened", newNode, Boolean.TRUE, recursive);
                    } else {
                        theLayout.setProperty("Opened", newNode, Boolean.TRUE);
                    }

                    // Set as UserDefined
                    newNode.setProperty("preferredLayout","UserDefined");

                    addNode(newNode);

                    setGraphChanged(true);
                    displayGraph();     // perhaps not necessary?
                    refresh();
                }
            };
        graphPopupMenu.add(popupAction);

        // separator
        graphPopupMenu.addSeparator();

        // properties for this graph
        popupAction = new AbstractAction("Properties") {
                public void actionPerformed(ActionEvent e) {
                    ElementEditor editor
                           = new ElementEditor(popupGraph, getView(),
                                               popupGraph);
                    editor.setVisible(true);
                    editor.toFront();
                }
            };
        graphPopupMenu.add(popupAction);
    }

    /**
     * The layout is first made user-defined so the node can be placed at the clicked point.
     */
    final void addNode(Node newNode) {
        // if theLayout is not already user-defined, we should make it so
        // -- we can add nodes anywhere.  I suspect that this can be
        // simplified or eliminated as we move to more compound graphs.
        //
        convertToUserDefinedLayout();

        // set its name and label:
        // the name "New Node" or "New Graph" appended by the time
        String type = newNode instanceof Graph ? "Graph" : "Node";
        // The name carries the current time in milliseconds. The label, built below, is what is
        // made unique within popupGraph.
        newNode.setName("New " + type + " " + System.currentTimeMillis());

        // the label is the type (or the subgraph's label and a dot)
        // followed by the first number not yet used in the popup graph
        //
        String label = null;        // Label we will ultimately assign the node
        // Top-level labels look like "Node0", while nested ones use the subgraph label and a dot,
        // for example "G.0".
        String prefix = (popupGraph != theGraph) ?
                        popupGraph.getLabel() + "." : type;
        int counter = 0;            // Number used to uniqueify label
        // Picks the first free number. If Node0 and Node1 exist, the new label is Node2.
        do {
            label = prefix + counter;
            counter += 1;
        } while (popupGraph.getNodeWithLabel(label) != null);
        newNode.setLabel(label);

        // add the node to the graph
        PickData data = PickData.fromElementArray( new Element[]{newNode} );
        int action = AddDeleteMessage.ADD;
        AddDeleteMessage adm = new AddDeleteMessage(getView(), data, action);

        // set which graph to add the node to
        HashSet addTo = new HashSet();
        addTo.add(popupGraph);
        adm.setApplicableGraphs(addTo);

        adm.setGraph(theGraph);
        // The add is marked non-final because the move message below completes the operation.
        adm.setFinal(false);
        getView().handleEditMessage(adm);

        // Get the layout to update its traversal to include the node
        theLayout.refreshTraversals();

        // position the node at the clicked point
        MoveMessage mm = new MoveMessage(getView(), null);
        // The layout's traversals must be refreshed before this, or the new node has no
        // coordinates to snapshot.
        mm.setLayout(theLayout);
        // The current coordinates are recorded before the new ones, so the move carries both old
        // and new positions.
        mm.currentCoordinateSnapshot(newNode);
        mm.newCoordinates(newNode, popupCoordinates);
        getView().handleEditMessage(mm, false);
    }

    protected void initializeLayoutSubMenu() {

        // Layout
        layoutMenu = new JMenu("Layout");

        // if it's not a top-level graph, and the top-level layout
        // is NOT a compound layout, then return without building
        // this menu.  BUT if the top-level layout is compound, then
        // build this graph -- we'll be re-laying out the subgraphs.
        if (isSubgraph && !(theLayout instanceof CompoundLayout)) {
            // The empty menu is still added to the popup by the caller.
            return;
        }

        // get the applicable layouts
        final ArrayList applicableLayouts = ViewDecoration.setApplicableLayouts(popupGraph);

        // Now add which ever layouts exist
        if (applicableLayouts != null) {

            Iterator iterator = applicableLayouts.iterator();

            while (iterator.hasNext()) {
                final String name = (String)iterator.next();
                // For a top-level graph, only the new layout's name is used; redoLayout builds the
                // layout itself.
                popupAction = new AbstractAction(name) {
                        public void actionPerformed(ActionEvent e) {
                            s_debug.log(2,"Layout submenu",
                                        "Laying out graph "+ popupGraph +
                                        " with " + name);

                            // Create the layout using the factory
                            Layout newLayout = LayoutFactory.createLayout(name);

                            // If it's nested, relay out the subgraph using that layout
                            if (isSubgraph) {
                                // Nested case: the subgraph's current layout is copied into the
                                // new one before it replaces it, then the whole graph is laid out
                                // again with the existing top-level layout.
                                s_debug.log(2,"Layout submenu", popupLayout);

                                // copy old layout to new one
                                ((CompoundLayout)popupLayout)
                                    .getAssignedLayout(popupGraph)
                                    .copyTo(newLayout);
                                s_debug.log(2,"Layout submenu",
                                            newLayout.getEnclosingBox(popupGraph));

                                // Assign newly laid-out subgraph
                                ((CompoundLayout)popupLayout)
                                    .assignSuperLayout(popupGraph, newLayout);

                                // redo the whole layout
                                getView().redoLayout(theGraph,
                                                     theLayout.getName());

                            } else {
                                // redo the layout on the current graph
                                getView().redoLayout(theGraph,
                                                     newLayout.getName());
                            }
                        }
                    };
                layoutMenu.add(popupAction);
            }

        }

    }

    protected void initializeClassVisualsSubMenu() {
        // @todo should check if a graph is open; in fact, not quite
        //         (there is that special nested thing)

        classVisualsMenu = new JMenu("Class Visuals");

        // for all of the predefined colourings, add a pop-up menu item
        final HashMap classVisualsColors = ElementDrawing.getPredefinedColours();
        // HashMap key order is unspecified, so the menu item order is too.
        Iterator iterator = classVisualsColors.keySet().iterator();
        while (iterator.hasNext()) {
            final String name = (String)iterator.next();
            final Color color = (Color)classVisualsColors.get(name);

            popupAction = new AbstractAction(name) {
                    public void actionPerformed(ActionEvent e) {
                        s_debug.log(2,"Class Visuals submenu",
                                    "Laying out graph "+ popupGraph +
                                    " with color scheme '" + name + "'");

                        // get the current class visuals for this graph
                        ClassVisuals graphVisuals = (ClassVisuals)
                            popupGraph.getProperty("class visuals");
                        // A graph without class visuals gets a new set, stored back into the graph
                        // below.
                        if (graphVisuals == null) {
                            graphVisuals = new ClassVisuals();
                        }

                        // assign the node visuals
                        if (graphVisuals.defaultNodeVisuals == null) {
                            graphVisuals.defaultNodeVisuals = new Visuals();
                        }
                        // Nodes get both fill and outline in the chosen colour. Edges get only
                        // line colour.
                        graphVisuals.defaultNodeVisuals.fillColour =
                            color.getRGBComponents(null);
                        graphVisuals.defaultNodeVisuals.lineColours =
                            new float[][] { color.getRGBComponents(null) };

                        // assign the edge visuals as well
                        if (graphVisuals.defaultEdgeVisuals == null) {
                            graphVisuals.defaultEdgeVisuals = new Visuals();
                        }
                        graphVisuals.defaultEdgeVisuals.lineColours =
                            new float[][] { color.getRGBComponents(null) };


                        // copy the new class visuals to the selected graph
                        popupGraph.setProperty("class visuals", graphVisuals);

                        // redo the display
                        refresh(theGraph);
                    }
                };

            classVisualsMenu.add(popupAction);
        }
    }


    public void initializeNodePopupMenu() {
        nodePopupMenu = new JPopupMenu();
        // As with the graph menu, the menu is always replaced, and stays empty when no node was
        // clicked.
        if (popupNode == null) {
            return;
        }
        // Add open, properties etc.
        if (popupNode.isPropertyTrue("isMetanode")) {
            String name =
                theLayout.isPropertyTrue("Opened", popupNode) ?
                "Close" : "Open";
            // Uses the same Opened test as the caption.
            final int action =
                theLayout.isPropertyTrue("Opened", popupNode) ?
                OpenCloseMessage.CLOSE : OpenCloseMessage.OPEN;
            popupAction = new AbstractAction(name) {
                    public void actionPerformed(ActionEvent e) {
                        PickData data = PickData.fromElementArray(
                            new Element[] { popupNode });
                        OpenCloseMessage ocm =
                            new OpenCloseMessage(getView(), data, action);
                        ocm.setGraph(theGraph);
                        getView().handleEditMessage(ocm);
                    }
                };
            nodePopupMenu.add(popupAction);
            nodePopupMenu.addSeparator();
        }

	// delete node
        popupAction = new AbstractAction("Delete") {
                public void actionPerformed(ActionEvent e) {

                    // get the pickdata from the popupNode
                    PickData data = PickData.fromElementArray(
                        new Element[] { popupNode });

                    // delete node
                    int action = AddDeleteMessage.DELETE;
                    AddDeleteMessage adm =
                        new AddDeleteMessage(getView(), data, action);

                    // Set the flag for application graphs:
                    //
                    HashSet deleteFrom = new HashSet();
                    // The node is deleted from every graph in the layout that it belongs to, not
                    // just popupGraph.
                    HashSet scopes = theLayout.getGraphs();
                    Iterator graphIter = scopes.iterator();

                    while (graphIter.hasNext()) {
                        Graph scope = (Graph) graphIter.next();
                        if (popupNode.isMember(scope)) {
                            deleteFrom.add(scope);
                        }
                    }

                    adm.setApplicableGraphs(deleteFrom);
                    adm.setGraph(theGraph);

                    // @todo why not remove the node from the layout?

                    getView().handleEditMessage(adm);
                }
            };
        nodePopupMenu.add(popupAction);
        nodePopupMenu.addSeparator();

	popupAction = new AbstractAction("Select node and edges") {
                public void actionPerformed(ActionEvent e) {
		    PickData data = getIncidentEdges(popupNode);
		    // append false replaces the current selection with the node and its edges.
		    boolean selecting = true, append = false;
                    SelectionMessage sm =
                        new SelectionMessage(getView(), data, selecting, append);
                    sm.setGraph(theGraph);
                    getView().handleEditMessage(sm);
		}
            };
        nodePopupMenu.add(popupAction);

	popupAction = new AbstractAction("Unselect node and edges") {
                public void actionPerformed(ActionEvent e) {
		    PickData data = getIncidentEdges(popupNode);
		    boolean selecting = false;
                    SelectionMessage sm =
                        new SelectionMessage(getView(),data, selecting);
                    sm.setGraph(theGraph);
                    getView().handleEditMessage(sm);
		}
            };
        nodePopupMenu.add(popupAction);

        // if collapse-expand, then make the subtree-specific menu options
        //
        // (POPUPNODE must be a descendent of THEGRAPH)
        //
        nodePopupMenu.addSeparator();
        // The subtree items are offered only for a compound layout over a graph flagged or
        // detected as a tree.
        if ((theLayout instanceof CompoundLayout) &&
            (theGraph.isPropertyTrue("isTree") ||
             GraphPropertyManagement.isTree(theGraph) )) {

            popupAction = new AbstractAction("Collapse subtree") {
                    public void actionPerformed(ActionEvent e) {
                        // Get the graph we're removing.  This graph will be
                        // filled in when the popupNode was right-clicked.
                        //
                        if (popupGraph == null) {
                            s_debug.log(0,"Collapse subtree","Can't identify containing graph");
                            return;
                        }

                        // figure out the collection of nodes that we're collapsing
                        Graph subtree = popupNode.getSubtree(popupGraph);

                        // base the new subgraph in its original coordinates
                        Coordinates originalCoordinates =
                            theLayout.getCoordinates(popupNode, popupGraph);

                        // coordinates for the new popup graph
                        theLayout.setCoordinates(subtree, popupGraph,
                                                 originalCoordinates);

                        // position the popup graph at these coordinates in
                        // whatever layout we're currently laying it out in

                        Layout superLayout = popupLayout;
                        // The subtree's position is written to the main layout, the popup layout,
                        // and any registered layout of the same name, so all three agree.
                        superLayout.setCoordinates(subtree, popupGraph,
                                                   originalCoordinates);

                        // If we can't get the layout by name, then it's a
                        // user-defined layout and we needn't bother
                        // setting coordinates in that layout
                        Layout layout = (Layout)LayoutManager.layouts.get(superLayout.getName());
                        if (layout != null) {
                            layout.setCoordinates(subtree, popupGraph,
                                                  originalCoordinates);
                        }

                        // tag it as an isMetanode and tree
                        subtree.setProperty("isMetanode", Boolean.TRUE);
                        subtree.setProperty("isDirected", Boolean.TRUE);
                        subtree.setProperty("isAcyclic", Boolean.TRUE);
                        subtree.setProperty("preferredLayout","UserDefined");

                        // lay it out the nodes
                        Layout subtreeLayout =
                            LayoutFactory.selectLayout(subtree, "UserDefined");
                        ((CompoundLayout)theLayout)
                            .assignSubLayout(subtree, subtreeLayout);

                        // lay out the nodes
                        for (Iterator iter = subtree.getNodeTraversal().iterator(); iter.hasNext(); ) {
                            // Each node keeps its current position inside the new user-defined
                            // sublayout.
                            Node node = (Node)iter.next();
                            subtreeLayout.setCoordinates(node, subtree,
                                theLayout.getCoordinates(node, popupGraph));
                            Coordinates coords = subtreeLayout.getCoordinates(node, subtree);

                            s_debug.log(2,
                                        "ViewPanel: Node '" + node + "' " +
                                        "positioned at " + coords.toString());
                        }

                        // Perform the two editing tasks of adding the subgraph
                        // and removing the nodes.  The Edit Bundle will
                        // take all messages and only publish them as a group
                        // once they're all understood.  This is important here
                        // because if one of the edits fails, we all want
                        // all of the edits to fail.
                        //
                        EditBundleMessage ebm =
                            new EditBundleMessage(getView(), theGraph);
                        ebm.setGraph(theGraph);

                        // delete the nodes "below" the new collapsed
                        // metagraph.  This should include the popupNode.
                        //
                        Element[] subtreeElts = subtree.toElementArray();
                        PickData data = PickData.fromElementArray(subtreeElts);
                        int action = AddDeleteMessage.DELETE;
                        AddDeleteMessage adm =
                            new AddDeleteMessage(getView(), data, action);
                        HashSet deleteFrom = new HashSet();
                        deleteFrom.add(popupGraph);
                        adm.setApplicableGraphs(deleteFrom);
                        adm.setGraph(theGraph);
                        ebm.addMessage(adm);

                        // add the new subgraph in the popup graph,
                        // and add edges from the parent to the subgraph.

                        Element[] elts =
                            new Element[popupNode.getIncomingEdgeSet(popupGraph).size() + 1 ];
                        // The array has one slot for the subtree and one per incoming edge of
                        // popupNode. Each incoming edge is re-pointed at the subtree.
                        int index = 0;
                        elts[index++] = subtree;
                        for (Iterator iter = popupNode.getIncomingEdges(popupGraph); iter.hasNext(); ) {
                            Edge edge = (Edge)iter.next();
                            Edge replacementEdge = new Edge(edge.getSource(), subtree);
                            replacementEdge.setProperty("isDirected", Boolean.TRUE);
                            elts[index++] = replacementEdge;
                        }
                        data = PickData.fromElementArray(elts);
                        action = AddDeleteMessage.ADD;
                        AddDeleteMessage adm2 =
                            new AddDeleteMessage(getView(), data, action);
                        HashSet addTo = new HashSet();
                        addTo.add(popupGraph);
                        adm2.setApplicableGraphs(addTo);
                        adm2.setGraph(theGraph);
                        ebm.addMessage(adm2);

                        // Perform the edit. If it fails, nothing happens (and
                        // even any notifications to the user happen later,
                        // about when the whole bundle finally publishes)
                        //
                        getView().handleEditMessage(ebm);
                    }
		};
            nodePopupMenu.add(popupAction);

            popupAction = new AbstractAction("Cut subtree") {
                    public void actionPerformed(ActionEvent e) {
                        // Get the graph we're removing.  This graph will be
                        // filled in when the popupNode was right-clicked.
                        //
                        if (popupGraph == null) {
                            s_debug.log(0,"Cut subtree","Can't identify containing graph");
                            return;
                        }

                        // We want the descendants of the node,
                        // but not the node itself.

                        // figure out the collection of nodes that we're cutting
                        Graph subtree = popupNode.getSubtree(popupGraph);

                        // The buffer holds the whole subtree including its root. Only the
                        // descendants are deleted below.
                        pasteBufferGraph = subtree;

                        // first, delete the nodes "below" this node.
                        //
                        // The node itself stays in the graph.
                        //
                        Graph subtreeMinusRoot = (Graph) subtree.clone();
                        subtreeMinusRoot.remove(popupNode);

                        // get the pickdata
                        PickData data = PickData.fromElementArray(
                                                subtreeMinusRoot.toElementArray());
                        int action = AddDeleteMessage.DELETE;
                        AddDeleteMessage adm =
                            new AddDeleteMessage(getView(), data, action);

                        // Set the flag for application graphs:
                        //
                        HashSet deleteFrom = new HashSet();
                        HashSet scopes = theLayout.getGraphs();
                        Iterator graphIter = scopes.iterator();

                        while (graphIter.hasNext()) {
                            Graph scope = (Graph) graphIter.next();
                            if (popupNode.isMember(scope)) {
                                deleteFrom.add(scope);
                            }
                        }

                        adm.setApplicableGraphs(deleteFrom);
                        adm.setGraph(theGraph);

                        getView().handleEditMessage(adm);
                    }
		};
            nodePopupMenu.add(popupAction);

            // The paste item exists only if something was cut before this menu was built.
            if (pasteBufferGraph != null) {
                popupAction = new AbstractAction("Paste subtree") {
                        public void actionPerformed(ActionEvent e) {
                            // Get the graph we're adding to.  This graph will be
                            // filled in when the popupNode was right-clicked.
                            //
                            if (popupGraph == null) {
                                s_debug.log(0,"Paste subtree","Can't identify containing graph");
                                return;
                            }

                            // get the graph copied into the pastebuffergraph
                            // find the root task and (assume it's unique!) attach it to the
                            // popupgraph.
                            Node root = (Node) pasteBufferGraph.getEntryNodes().next();
                            // Only the first entry node is taken as the root. It is replaced by
                            // the target node so the pasted descendants hang from it.
                            pasteBufferGraph.replace(root, popupNode);

                            // then, add the nodes "below" this node.
                            //
                            // The node itself stays in the graph.  by
                            // making the subtree use the node that's already
                            // in the graph.
                            //
                            Graph subtreeMinusRoot = (Graph) pasteBufferGraph.clone();
                            // The target node is already in the graph and must not be added again.
                            subtreeMinusRoot.remove(popupNode, new HashSet(), false);

                            // get the pickdata
                            PickData data = PickData.fromElementArray(
                                                    subtreeMinusRoot.toElementArray());

                            // Clearing the buffer makes each cut pasteable once.
                            pasteBufferGraph = null;

                            int action = AddDeleteMessage.ADD;
                            AddDeleteMessage adm =
                                new AddDeleteMessage(getView(), data, action);

                            // Set the flag for application graphs:
                            //
                            HashSet addTo = new HashSet();
                            addTo.add(popupGraph);
                            adm.setApplicableGraphs(addTo);
                            adm.setGraph(theGraph);

                            getView().handleEditMessage(adm);
                        }
                    };
                nodePopupMenu.add(popupAction);
            }

            nodePopupMenu.addSeparator();
        }
        // properties for this node
        popupAction = new AbstractAction("Properties") {
                public void actionPerformed(ActionEvent e) {
                    ElementEditor editor
                           = new ElementEditor(popupNode, getView(), theGraph);
                    editor.setVisible(true);
                    editor.toFront();
                }
            };
        nodePopupMenu.add(popupAction);
    }

    protected PickData getIncidentEdges(Node node) {
	// The node comes first, followed by its edges in theGraph.
	ArrayList eltList = new ArrayList();
	eltList.add(node);
        for (Iterator iter = node.getEdges(theGraph); iter.hasNext(); ) {
		Edge edge = (Edge)iter.next();
		eltList.add(edge);
	}
	Element[] elts = new Element[eltList.size()];
	elts = (Element[])eltList.toArray(elts);
	PickData data = PickData.fromElementArray(elts);
	return data;
    }

    protected void destroy() {}

    /**
     * buildView is called with the unchanged graph and layout, so its reset flag is false and
     * reset() does not run a second time.
     */
    public void regenerate() {
        reset();
        buildView(theGraph, theLayout);
        highlightSelection();
        repaintGraph();
    }

    public void changeFisheye(String name) {
        try {
            // The class needs a public no-argument constructor. On any failure the old control is
            // kept and nothing is repainted.
            FisheyeControl newOne = (FisheyeControl) Class.forName(name).newInstance();
            if(fisheyeControl != null) {
                FisheyeControl.copyAttributes(fisheyeControl, newOne);
            }
            // The previous control's settings carry over before the new control replaces it.
            fisheyeControl = newOne;
        } catch (Exception e) {
		s_debug.log(0, "This should not happen (ViewPanel#changeFisheye): " + name);
		s_debug.log(0, e);
                return;
        }
        // Re-initialized from the current enclosing box, which is null before buildView.
        fisheyeControl.initializeFishEye(minMax);

        repaintGraph();
    }

    private void initMetricAndVisualPair() {
        // Without a graph there is nothing to compute statistics for.
        if (theGraph == null) {
            s_debug.log(2, "initMetricAndVisualPair()", "graph is null");
            s_debug.log(0, "initMetricAndVisualPair()", "graph is null");
            return;
        }

        // get (or create) the statistics for the current metric
        GraphStatistics stats = theGraph.getOrMakeGraphStatistics(currentMetric);
        // initialize this visual with the metric statistics
        currentColouring.setStatistics(stats);

        // now add the pair to the drawer
        drawingControl.setMetricVisuals(currentColouring, currentMetric);
    }

    private void changeMetric(String name) {
        // The reset runs for a new name, and also on every call where either the new or the
        // current name is null.
        if ((name == null) || (currentMetric == null) || (!(name.equals(currentMetric)))) {
            currentMetric = name;
	    drawingControl.resetMetricVisuals();

            // An empty name counts as "no metric".
            if ((name == null) || (name.equals(""))) {
                currentMetric = null;
            } else if ((currentColouring != null) &&
                       (currentMetric != null)) { // having both metric/visual conditions

                initMetricAndVisualPair();
            }
           setLabel();
        }
    }

    public void changeMetricColouring(MetricVisuals visuals) {
        // The colouring is stored even if null. The drawer is only updated when a metric is active
        // and the colouring is non-null.
        currentColouring = visuals;

        // only reset metrics when a metric is in use.  Color-only
        // changes are handled elsewhere
        if ((currentMetric != null) && (!currentMetric.equals(""))) {
	    drawingControl.resetMetricVisuals();

            if (visuals != null) {
                initMetricAndVisualPair();
            }
        }
	setLabel();
    }


    public void refresh() {
	s_debug.log(2,"refresh()");
	drawingControl.initializeVisuals(theGraph);
	repaintGraph();
	setLabel();
    }

    public void refresh(Graph g) {
	s_debug.log(2,"refresh()","graph = '"+g+"'");
	// A non-null graph forces graphChanged so displayGraph re-extracts geometry. A null graph only
	// refreshes visuals.
	if (g != null) {
	s_debug.log(2,"refresh()","graph = ["+g.hashCode()+"]");
	theGraph = g;
        theLayout.setGraph(theGraph); // @todo is this supposed to be here?
	graphChanged = true;
	highlightSelection();
        displayGraph();
	}
	else {
		refresh();
	}
    }

    protected void highlightSelection() {
        boolean repaint = true;
        highlightSelection(repaint);
    }

    protected void highlightSelection(boolean repaint) {
	// No-op without a graph or without a selection graph in the view.
	if(theGraph != null && theView.getSelection().getGraph() != null) {
		s_debug.log(2,"highlightSelection()");
		drawingControl.select(theView.getSelection().getGraph().toElementArray());
                if (repaint) {
                    repaintGraph();
                }
	}
    }

    protected void unhighlightSelection() {
        boolean repaint = true;
        unhighlightSelection(repaint);
    }

    protected void unhighlightSelection(boolean repaint) {
	if(theGraph != null && theView.getSelection().getGraph() != null) {
		s_debug.log(2,"unhighlightSelection()");
		drawingControl.unselect(theView.getSelection().getGraph().toElementArray());
                if (repaint) {
                    repaintGraph();
                }
	}
    }

    public abstract void repaintGraphImplementationSpecific();

    public void repaintGraph() {
        s_debug.log(2, "repaintGraph()",
                    "zFactor = " + zFactor + "," +
                    " panX = " + panX + "," +
                    " panY = " + panY);

        // If we've already got a pending repaint, ignore this one;
        // that repaint will happen asap.  (Its achieve-goal is to
        // repaint the graph anyway, so all requests for repainting
        // are essentially equivalent, while that repaint is pending.)
        //
        if (repaintGraphPending) {
            s_debug.log(4, "repaintGraph()", "Skipping repaint...");

        } else {
            // Determine if this is an immediate or a scheduled repaint.
            //
            long now = System.currentTimeMillis();
            // Throttle: a request arriving sooner than repaintInterval after the last repaint is
            // deferred for the remaining time. For example, an interval of 100 with 30 msec
            // elapsed waits 70 msec. With the default interval of 0 every repaint is immediate.
            if ((now - lastRepaintGraphTime) < repaintInterval) {
                // Schedule the repaint
                s_debug.log(4, "repaintGraph()",
                            "Scheduling repaint for " +
                            repaintInterval + " msec from now...");
                // Set before scheduling so that later requests are dropped until the timer task
                // clears it. Only one deferred repaint is ever outstanding.
                repaintGraphPending = true;
                // Each deferred repaint gets its own Timer thread. It is a daemon so a pending
                // repaint never keeps the JVM alive.
                boolean daemon = true;
                (new Timer(daemon)).schedule(new RepaintGraphTimerTask(this, this),
                                             (repaintInterval -
                                              (now - lastRepaintGraphTime)));
            } else {
                // Repaint this one, now
                s_debug.log(4, "repaintGraph()", "Immediate repaint...");

                    // The immediate path stamps lastRepaintGraphTime with the time taken before
                    // painting. The timer task stamps it after painting.
                    Stopwatch stopwatch = new Stopwatch(this, "repaintGraph", s_debug);
                    stopwatch.start();
                    repaintGraphImplementationSpecific();
                    stopwatch.stop();

                // and update the last-repainted time
                lastRepaintGraphTime = now;
            }
        }
        s_debug.log(2, "repaintGraph()", "complete");
    }

    protected void cleanScreen() {
        theGraph = null;
        graphChanged = true;
        repaintGraph();
    }


    public void print(){
	    IxnorelError.print("Printing is not available for this view.");
    }

    public void export(String filename) {
	    IxnorelError.print("Export is not available for this view.");
    }

    protected void buildView(Graph graph, Layout layout) {
        // Compared by identity before buildView overwrites the fields. A different graph or layout
        // object triggers a full reset().
        boolean reset = theGraph != graph || theLayout != layout;
        buildView(graph, layout, reset);

    }

    protected void buildView(Graph graph, Layout layout, boolean reset) {

        s_debug.log(2,"buildView()",
                    "[" + theView +"]" +
                    " '" + graph +"' = '" + theGraph + "' [" + (theGraph == graph) +  "]," +
                    " '" + layout + "' = '" + theLayout + "' [" + (theLayout == layout) +  "]"
                    );

	// Must be decided before theGraph is reassigned below.
	boolean resetCursor = false;
	if(theGraph != graph) {
		resetCursor = true;
	}

	// keep variables up to date
	theGraph = graph;
	// The fields are overwritten even if the new values are null, so a null graph still clears the
	// view's graph and sets graphChanged.
	theLayout = layout;
        graphChanged = true;

	if(theGraph == null) {
		s_debug.log(0,"buildView()","Graph is null!");
		return;
	}

	if(theLayout == null) {
		s_debug.log(0,"buildView()","Layout is null!");
		return;
	}

	if(theLayout != null && theGraph != null && theGraph != theLayout.getGraph()) {
		s_debug.log(0,"buildView()","Graph mismatch!");
	}

	s_debug.log(2,"buildView()",
                    "[" + theView +"]" +
                    " graph = '" + theGraph + "' [" + theGraph.hashCode() + "]");

	// The popup menus are rebuilt from the current popupGraph/popupNode, which may still be null
	// here; they are then empty.
	initializeGraphPopupMenu();
	initializeNodePopupMenu();

	theView.properties.setProperty("view filter", null);
	theView.properties.setProperty("context filter", null);
	// scaleX/scaleY map the layout extent onto a unit range, and transX/transY move the box center
	// to the origin. For example, x from 10 to 30 gives scaleX 0.05 and transX -20.
	minMax = theLayout.getEnclosingBox(theGraph);
        scaleX = minMax.getXmax() - minMax.getXmin();
	// A zero-width or zero-height box keeps a scale of 1, avoiding division by zero.
	if(scaleX == 0d) scaleX = 1d; else scaleX = 1/scaleX;
        scaleY = minMax.getYmax() - minMax.getYmin();
	if(scaleY == 0d) scaleY = 1d; else scaleY = 1/scaleY;
        transX = -(minMax.getXmin() + (minMax.getXmax() - minMax.getXmin()) / 2d);
        transY = -(minMax.getYmin() + (minMax.getYmax() - minMax.getYmin()) / 2d);

	highlightSelection();

        drawingControl.extractGeometry(theGraph, theLayout);

	if(resetCursor){
            // any reason not to setcursor to getDefaultCursor instead???
	    getView().getFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
        // reset() initializes the fisheye from minMax, so it must follow the enclosing-box
        // computation above.
        if (reset) {
            reset();
        }
	refresh();
    }

    /**
     * notify() requires holding this object's monitor, hence synchronized.
     */
    protected synchronized void notifyViewPanelReady() {
	notify();
    }

    public boolean catchPropertyChange(PropertyChange event) {
        s_debug.log(2,"catchPropertyChange()","event = '"+event+"'");
        boolean retval = false;

        PropertyChangeInfo info = (PropertyChangeInfo) event.getData();
        String name = info.getName();

        s_debug.log(2,"catchPropertyChange()","property name = '"+name+"'");

        // Log the reaction time
        // @todo should nest stopwatches within themselves to
        //       really be sure.
            Stopwatch stopwatch = new Stopwatch(this,
                "catchPropertyChange(" + name + ")", s_debug);
            stopwatch.start();

	// The property changed is the current metric
        if (name.equals("Metric_Visual")) {
            String Mname = (String) info.getNewValue();
            changeMetric(Mname);
            retval = true;
        }
	// The property changed is a view filter
        else if (name.equals("view filter")) {
            Object o = info.getNewValue();
            if (o == null) {
                drawingControl.resetFilter();
            } else {
                drawingControl.setFilter();
            }
            retval = true;
        }
	else if (name.equals("context filter")) {
            Object o = info.getNewValue();
            if (o == null) {
                drawingControl.resetContextFilter();
            } else {
                drawingControl.setContextFilter();
            }
            retval = true;
        }
        else {
		// reset the defaults for all others
		drawingControl.setDefaultVisuals();
        }

        // repaint the graph
        s_debug.log(2,"catchPropertyChange()","repainting graph...");
        // Every property change ends in a highlight and repaint, whether or not the name is
        // recognized.
        highlightSelection();
        repaintGraph();

        // Stop timing the reaction to a propchange
        stopwatch.stop();

        // True only for "Metric_Visual", "view filter" and "context filter". Other names reset the
        // default visuals and return false.
        return retval;
    }

    public void select(PickData data) {
        if (drawingControl != null && data != null) {
            drawingControl.select(data.toElementArray());
            repaintGraph();
        }
    }

    public void unselect(PickData data) {
        if (drawingControl != null && data != null) {
            drawingControl.unselect(data.toElementArray());
            repaintGraph();
        }
    }

    public void center(Node node) {
        Coordinates coords = theLayout.getCoordinates(node, theGraph);

        double xMin = getMinMax().getXmin();
        double xMax = getMinMax().getXmax();
        double yMin = getMinMax().getYmin();
        double yMax = getMinMax().getYmax();
        // The offset runs from the node to the box center. With x from 0 to 100 and the node at
        // 80, dx is -30, and with panX 0 the message carries -30.
        double dx = (xMax + xMin)/2.0 - coords.getX();
        double dy = (yMax + yMin)/2.0 - coords.getY();

        // Set absolute pan, not increment pan
        ZoomPanMessage zpm = new ZoomPanMessage(this,
                                                -panX + dx,
                                                -panY + dy);
        zpm.setComplete();
        getView().handleEditMessage(zpm);
    }

    public EnclosingBox getMinMax() {
        return minMax;
    }

    public String getCurrentMetric() {
        return currentMetric;
    }

    public MetricVisuals getCurrentColouring() {
        return currentColouring;
    }


    /**
     * Timer task that performs a deferred repaint of the owning panel.
     */
    public static class RepaintGraphTimerTask extends TimerTask {
        /**
         * Only used to label the Stopwatch. The repaint itself always goes to owner.
         */
        ViewPanel       panel;
        private final ViewPanel owner;

        /**
         * @param owner Panel whose repaint is performed.
         * @param panel Panel used for timing the repaint.
         */
        public RepaintGraphTimerTask(ViewPanel owner, ViewPanel panel) {
            this.owner  = owner;
            this.panel  = panel;
        }

        /**
         * Runs on the Timer's background thread, not the Swing event thread. The pending flag is
         * cleared before painting, so a request made during this repaint schedules another rather
         * than being lost.
         */
        public void run() {
            // Indicate that we're about to do a repaint
            owner.repaintGraphPending = false;

            // Repaint, now
            Stopwatch stopwatch = new Stopwatch(this.panel, "repaintGraph", s_debug);
            stopwatch.start();
            owner.repaintGraphImplementationSpecific();
            stopwatch.stop();

            // Update the last-repainted time
            owner.lastRepaintGraphTime = System.currentTimeMillis();
        }
    }


} // class ViewPanel
