/*
 * GUI tests that edit the graph through the viewer's popup menus, property editor, layout and
 * class-visual submenus, and Save. The viewer starts on a temporary copy of the example file, so
 * Save writes to the copy, which GraphDomMediator then reads back. Points are given in layout
 * coordinates and turned into screen pixels by at. rightClick opens the popup under a point and
 * choose clicks one of its items, settling after each step. Nodes inside the Group metanode are
 * located through the layout's coordinates for that nested graph.
 */
package ixnorel.cwi.view;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixnorel.cwi.layout.CompoundLayout;
import ixnorel.cwi.layout.Coordinates;
import ixnorel.cwi.output.GraphDomMediator;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;

/** Editing through the popup menus, Properties and Save, on a copy of the example file. */
public class EditingTest extends ViewerFixture {
  /**
   * The temporary copy the viewer was started on; the save test reads it back.
   */
  File copy;

  String exampleFile() throws Exception {
    // Overrides the fixture's start file, so each test gets its own copy, deleted when the JVM
    // exits.
    copy = File.createTempFile("tree", ".graphml");
    copy.deleteOnExit();
    Files.copy(new File(EXAMPLE).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return copy.getPath();
  }

  Point2D at(double x, double y) {
    // Maps layout coordinates to drawing-panel pixels, the same way pixel does for a node.
    return panel.drawingControl.getElementDrawing().toScreen(x, y);
  }

  /** The position of the node labelled so in g. */
  Coordinates in(Graph g, String label) {
    return panel.getGraphLayout().getCoordinates(g.getNodeWithLabel(label), g);
  }

  Node pick(Point2D p) {
    // Pixel coordinates are truncated to int before the pick; the delete and collapse tests expect
    // null where no node is.
    return panel.drawingControl.pickNode((int) p.getX(), (int) p.getY());
  }

  /** Right-clicks at p; returns the menu shown (the node's, else the graph's). */
  JPopupMenu rightClick(Point2D p) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON3_DOWN_MASK, 1);
    settle();
    // Whether popupNode is set after the press decides which menu is expected: the node menu when
    // the press hit a node, else the graph menu.
    JPopupMenu menu = panel.popupNode != null ? panel.nodePopupMenu : panel.graphPopupMenu;
    assertTrue(menu.isShowing());
    return menu;
  }

  void choose(Container menu, String item) throws Exception {
    final AbstractButton b = (AbstractButton) find(menu, AbstractButton.class, item);
    assertNotNull(item, b);
    // The item is clicked on the event thread and then settled, so its action has run before the
    // caller checks anything.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });
    settle();
  }

  void choose(Point2D p, String item) throws Exception {
    choose(rightClick(p), item);
  }

  Graph group() {
    // Group is a metanode, so its node is also a Graph that holds G1, G2 and G3.
    return (Graph) node("Group");
  }

  /** A point inside the open Group's box, between G2 and G3. */
  Point2D insideGroup() {
    // G2 and G3 coordinates are both taken in Group's own graph; the midpoint at G2's height lies
    // between them.
    return at((in(group(), "G2").getX() + in(group(), "G3").getX()) / 2, in(group(), "G2").getY());
  }

  int[] pixels() {
    JComponent d = panel.getDrawingPanel();
    BufferedImage image = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
    d.paint(image.getGraphics());
    // Packed ARGB pixels in row-major order, with getWidth entries per row.
    return image.getRGB(0, 0, d.getWidth(), d.getHeight(), null, 0, d.getWidth());
  }

  int rgb(Point2D p) {
    // Index y * width + x picks the pixel at p; the mask drops alpha so the value compares with
    // plain RGB constants.
    return pixels()[(int) p.getY() * panel.getDrawingPanel().getWidth() + (int) p.getX()] & 0xffffff;
  }

  /** The showing window (other than the frame) that is, or holds, a component of the type. */
  Component shown(Class type) {
    Window[] windows = Window.getWindows();
    Component found = null;
    for (int i = 0; i < windows.length && found == null; i++) {
      if (windows[i].isShowing() && windows[i] != frame) {
        // A window that is itself of the type is returned whole, else its first matching
        // descendant; null means no window but the frame shows one, which is how a closed editor
        // is detected.
        found = type.isInstance(windows[i]) ? windows[i] : find(windows[i], type, null);
      }
    }
    return found;
  }

  @Test
  public void addNodeAndMetanodesAtTheClickedPoint() throws Exception {
    // New nodes are named Node0, then Node1, and are placed at the clicked point to within a
    // pixel.
    choose(at(0, 0), "Add Node");
    choose(at(0, 50), "Add Node");
    assertEquals(0, at(0, 0).distance(pixel("Node0")), 1);
    assertEquals(0, at(0, 50).distance(pixel("Node1")), 1);
    // Metanodes are named Graph0, then Graph1; only the open variant is marked Opened in the
    // layout.
    choose(at(-100, 150), "Add Metanode");
    choose(at(100, 150), "Add Open Metanode");
    assertTrue(node("Graph0") instanceof Graph && node("Graph0").isPropertyTrue("isMetanode"));
    assertFalse(panel.getGraphLayout().isPropertyTrue("Opened", node("Graph0")));
    assertTrue(panel.getGraphLayout().isPropertyTrue("Opened", node("Graph1")));

    choose(pixel("Group"), "Open");
    choose(insideGroup(), "Add Node");
    // A node added inside the open Group gets a name prefixed with the group's label.
    assertNotNull(group().getNodeWithLabel("Group.0"));
  }

  @Test
  public void nodeMenuOpensClosesAndDeletes() throws Exception {
    Point2D a = pixel("A");
    choose(pixel("Group"), "Open");
    assertTrue(panel.getGraphLayout().isPropertyTrue("Opened", group()));
    // Right-clicking inside the open box makes Group the popup graph, and Close there closes
    // Group, so a pick at its spot finds Group itself again.
    choose(insideGroup(), "Close");
    assertSame(group(), panel.popupGraph);
    assertFalse(panel.getGraphLayout().isPropertyTrue("Opened", group()));
    assertSame(group(), pick(pixel("Group")));

    choose(a, "Delete");
    assertNull(node("A"));
    // Deleting A also removes the edges that touched it, which leaves three edges.
    assertEquals(3, panel.getGraph().getNumberOfEdges());
    assertNull(pick(a));

    // Close on the top-level background closes the whole graph.
    choose(at(0, 0), "Close");
    assertNull(panel.getGraph());
  }

  @Test
  public void selectAndUnselectNodeAndEdges() throws Exception {
    Point2D a = pixel("A");
    int[] plain = pixels();
    choose(a, "Select node and edges");
    Selection selection = frame.getView().getSelection();
    assertTrue(selection.contains(node("A")));
    for (Iterator iter = node("A").getEdges(panel.getGraph()); iter.hasNext(); ) {
      assertTrue(selection.contains((Edge) iter.next()));
    }
    // Selection changes the drawing, and unselecting must restore every pixel exactly.
    assertFalse(Arrays.equals(plain, pixels()));
    choose(a, "Unselect node and edges");
    assertFalse(selection.contains(node("A")));
    assertArrayEquals(plain, pixels());
  }

  @Test
  public void subtreeCollapseCutAndPaste() throws Exception {
    // inside the open Group, G1 and its children become a metanode at G1's place there
    choose(pixel("Group"), "Open");
    Point2D g1 = at(in(group(), "G1").getX(), in(group(), "G1").getY());
    Point2D g2 = at(in(group(), "G2").getX(), in(group(), "G2").getY());
    Node innerG2 = pick(g2);
    // Collapsing G1 inside Group wraps G1 and its children in a new metanode labelled G1, at G1's
    // old spot. Group is left with that one node, which holds three. G2 cannot be picked until the
    // new metanode is opened.
    choose(g1, "Collapse subtree");
    assertEquals(1, group().getNumberOfNodes());
    Graph inner = (Graph) group().getNodeWithLabel("G1");
    assertEquals(3, inner.getNumberOfNodes());
    assertEquals(g1, at(in(group(), "G1").getX(), in(group(), "G1").getY()));
    assertNull(pick(g2));
    choose(g1, "Open");
    // The picked G2 is the same object as before the collapse, so collapsing moves nodes rather
    // than copying them.
    assertSame(innerG2, pick(g2));
    // cut there and pasted back on the same node, the children come back with their edges
    choose(g1, "Cut subtree");
    assertNull(pick(g2));
    choose(g1, "Paste subtree");
    assertEquals(2, inner.getNumberOfEdges());
    assertSame(innerG2, pick(g2));

    Node b = node("B"), b1 = node("B1"), a2 = node("A2");
    // Cutting B's subtree keeps B but removes B1 and Group; pasting on A2 brings back the same B1,
    // now a child of A2, and Group with it.
    choose(pixel("B"), "Cut subtree");
    assertSame(b, node("B"));
    assertNull(node("B1"));
    assertNull(node("Group"));
    choose(pixel("A2"), "Paste subtree");
    assertSame(b1, node("B1"));
    assertEquals(a2, ((Edge) b1.getIncomingEdges(panel.getGraph()).next()).getSource());
    assertNotNull(node("Group"));

    Coordinates where = in(panel.getGraph(), "A");
    Node root = node("Root"), a = node("A");
    // Collapsing at the top level replaces A with a new metanode labelled A that holds the old A.
    // Root stays its parent, it takes in A's descendants including the pasted B1, and it sits
    // exactly where A was.
    choose(pixel("A"), "Collapse subtree");
    assertNotSame(a, node("A"));
    assertNull(node("A2"));
    assertNull(node("B1"));
    Graph subtree = (Graph) node("A");
    assertTrue(subtree.isPropertyTrue("isMetanode"));
    assertSame(root, ((Edge) subtree.getIncomingEdges(panel.getGraph()).next()).getSource());
    assertSame(a, subtree.getNodeWithLabel("A"));
    assertNotNull(subtree.getNodeWithLabel("B1"));
    assertEquals(where.getX(), in(panel.getGraph(), "A").getX(), 1e-9);
    assertEquals(where.getY(), in(panel.getGraph(), "A").getY(), 1e-9);
  }

  @Test
  public void layoutMenuRelaysTheGraphOrTheOpenMetanode() throws Exception {
    rightClick(at(0, 0));
    // The layout submenu of the graph popup switches the whole graph's layout by name.
    choose(panel.layoutMenu.getPopupMenu(), "OneToOneMappingLayout");
    assertEquals("OneToOneMappingLayout", panel.getGraphLayout().getName());
    // three columns: Root, then A and B, then the leaves
    assertEquals((pixel("A").getY() + pixel("B").getY()) / 2, pixel("Root").getY(), 1);
    assertTrue(pixel("Root").getX() < pixel("A").getX() && pixel("A").getX() < pixel("A1").getX());
    rightClick(at(50, 0));
    choose(panel.layoutMenu.getPopupMenu(), "UserDefined");
    assertEquals("UserDefined", panel.getGraphLayout().getName());
    // UserDefined puts Root back at layout point (0, 200).
    assertEquals(at(0, 200), pixel("Root"));

    // a nested graph known to be a DAG is offered the mapping layout, and only it moves
    group().setProperty("isDirected", Boolean.TRUE);
    group().setProperty("isAcyclic", Boolean.TRUE);
    choose(pixel("Group"), "Open");
    rightClick(insideGroup());
    assertSame(group(), panel.popupGraph);
    choose(panel.layoutMenu.getPopupMenu(), "OneToOneMappingLayout");
    // The mapping layout is assigned to Group alone within a CompoundLayout: Root keeps its place,
    // G2 and G3 share one column, and G1 lies left of them.
    CompoundLayout layout = (CompoundLayout) panel.getGraphLayout();
    assertEquals("OneToOneMappingLayout", layout.getAssignedLayout(group()).getName());
    assertEquals(at(0, 200), pixel("Root"));
    assertEquals(in(group(), "G2").getX(), in(group(), "G3").getX(), 1e-9);
    assertTrue(in(group(), "G1").getX() < in(group(), "G2").getX());
  }

  @Test
  public void classVisualsAndBoundingBoxToggles() throws Exception {
    choose(pixel("Group"), "Open");
    rightClick(at(0, 0));
    // Red chosen on the top-level graph paints Root red; Blue chosen inside Group paints G1 blue
    // and leaves Root red.
    choose(panel.classVisualsMenu.getPopupMenu(), "Red");
    assertEquals(0xff0000, rgb(pixel("Root")));
    Point2D g1 = at(in(group(), "G1").getX(), in(group(), "G1").getY());
    rightClick(insideGroup());
    choose(panel.classVisualsMenu.getPopupMenu(), "Blue");
    assertEquals(0x0000ff, rgb(g1));
    assertEquals(0xff0000, rgb(pixel("Root")));
    // Refresh redraws and puts the status line back
    panel.changeLabel("busy");
    choose(at(0, 100), "Refresh");
    assertNotNull(find(frame, JTextField.class, "No metric in use"));
    // Refresh keeps the class visual chosen for G1.
    assertEquals(0x0000ff, rgb(g1));

    // Each bounding-box choice sets or clears the HideBox and HideLabel layout properties on
    // Group.
    choose(insideGroup(), "Hide Bounding Box");
    assertTrue(panel.getGraphLayout().isPropertyTrue("HideBox", group()));
    choose(insideGroup(), "Show Bounding Box And Label");
    assertFalse(panel.getGraphLayout().isPropertyTrue("HideBox", group()));
    assertFalse(panel.getGraphLayout().isPropertyTrue("HideLabel", group()));
    choose(insideGroup(), "Hide Bounding Box And Label");
    assertTrue(panel.getGraphLayout().isPropertyTrue("HideLabel", group()));
  }

  /** Sets the value of a property in the shown editor's table, then closes the editor. */
  void edit(final String property, final String value) throws Exception {
    ElementEditor editor = (ElementEditor) shown(ElementEditor.class);
    // The first JTable in the editor holds names in column 0 and values in column 1; every row
    // whose name matches is set.
    final JTable table = (JTable) find(editor.getContentPane(), JTable.class, null);
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      for (int row = 0; row < table.getRowCount(); row++) {
        if (property.equals(table.getValueAt(row, 0))) {
          table.setValueAt(value, row, 1);
        }
      }
    } });
    choose(editor.getContentPane(), "Close");
    // After Close, no ElementEditor window may still be showing.
    assertNull(shown(ElementEditor.class));
  }

  @Test
  public void propertiesEditTheGraphAndTheNode() throws Exception {
    choose(at(0, 0), "Properties");
    // Properties on the background edits the graph itself; on a node it edits that node, and
    // relabelling keeps the same Node object.
    edit("label", "Forest");
    assertEquals("Forest", panel.getGraph().getLabel());
    Node a = node("A");
    choose(pixel("A"), "Properties");
    edit("label", "Alpha");
    assertSame(a, node("Alpha"));
  }

  @Test
  public void saveWritesGraphMLThatReadsBack() throws Exception {
    choose(at(0, 0), "Add Node");
    choose(at(0, 100), "Save");
    // GraphDomMediator reads back the copy written by Save, which must include the added node.
    Graph read = GraphDomMediator.readGraph(copy);
    assertEquals(panel.getGraph().getNumberOfNodes(), read.getNumberOfNodes());
    assertEquals(panel.getGraph().getNumberOfEdges(), read.getNumberOfEdges());
    String[] labels = {"Root", "A", "B", "A1", "A2", "B1", "Node0"};
    for (int i = 0; i < labels.length; i++) {
      Node n = read.getNodeWithLabel(labels[i]);
      Coordinates c = in(panel.getGraph(), labels[i]);
      // Coordinates are stored as string properties x and y that equal the layout positions.
      assertEquals(c.getX(), Double.parseDouble((String) n.getProperty("x")), 1e-9);
      assertEquals(c.getY(), Double.parseDouble((String) n.getProperty("y")), 1e-9);
    }
    assertEquals("A", ((Edge) read.getNodeWithLabel("A1").getIncomingEdges(read).next())
                 .getSource().getLabel());
    Graph g = (Graph) read.getNodeWithLabel("Group");
    assertEquals(3, g.getNumberOfNodes());
    assertEquals(2, g.getNumberOfEdges());
    // A nested node's stored y is the text -60.0.
    assertEquals("-60.0", g.getNodeWithLabel("G3").getProperty("y"));

    // a new graph has no file: a chooser asks for one
    choose(at(0, -100), "Add Open Metanode");
    // Right-clicking the new open metanode makes Graph0 the popup graph; no file is linked to it
    // yet.
    final AbstractButton save = (AbstractButton) find(rightClick(at(0, -100)), JMenuItem.class,
                                                      "Save");
    assertSame(node("Graph0"), panel.popupGraph);
    // invokeLater keeps this thread free to find and answer the file chooser that the click opens.
    SwingUtilities.invokeLater(new Runnable() { public void run() { save.doClick(); } });
    JFileChooser chooser = null;
    // Polls up to 50 times at 100 ms, five seconds in all, and stops as soon as a chooser shows.
    for (int i = 0; i < 50 && (chooser = (JFileChooser) shown(JFileChooser.class)) == null; i++) {
      Thread.sleep(100);
    }
    final File target = new File(copy.getPath() + ".new.graphml");
    target.deleteOnExit();
    final JFileChooser c = chooser;
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      c.setSelectedFile(target);
      c.approveSelection();
    } });
    settle();
    // The new metanode was empty, so the written file has no nodes, and GraphDomMediator now links
    // the graph to the chosen file.
    assertEquals(0, GraphDomMediator.readGraph(target).getNumberOfNodes());
    assertEquals(target, GraphDomMediator.getFileForGraph((Graph) node("Graph0")));
  }
}
