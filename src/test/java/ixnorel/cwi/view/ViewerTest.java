/*
 * Tests the graph viewer through the frame and panel that ViewerFixture provides: where nodes are
 * drawn and painted, button and rubber-band zoom with its undo steps, node dragging versus
 * panning, and click, double-click and right-click on nodes. The node positions come from pixel,
 * which the tests compare with the drawing panel's size. Every mouse sequence ends with settle
 * before positions or zoom are read. The last test starts the application in a separate JVM to
 * check how it fails on bad command lines.
 */
package ixnorel.cwi.view;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Test;

import ixnorel.cwi.appl.RFrame;

/** The viewer's start, display and navigation. */
public class ViewerTest extends ViewerFixture {

  @Test
  public void showsTheGraphWhereItsCoordinatesSay() throws Exception {
    // At start the status field reports that no metric colours the graph.
    assertNotNull(find(frame, JTextField.class, "No metric in use"));
    Point2D root = pixel("Root"), a = pixel("A"), b = pixel("B");
    // Root lies above A and B, A left of B, Root halfway between them
    assertTrue(root.getY() < a.getY());
    // A tolerance of half a pixel allows for rounding to screen coordinates.
    assertEquals(a.getY(), b.getY(), 0.5);
    assertEquals((a.getX() + b.getX()) / 2, root.getX(), 0.5);
    JComponent drawing = panel.getDrawingPanel();
    // Painting into an off-screen RGB image lets the test read back the colour under any point.
    BufferedImage image = new BufferedImage(drawing.getWidth(), drawing.getHeight(),
                                            BufferedImage.TYPE_INT_RGB);
    drawing.paint(image.getGraphics());
    int white = 0xffffff;
    // Masking with 0xffffff drops the alpha byte, so only the colour is compared; Root's centre
    // must be drawn in a non-white colour.
    assertTrue((image.getRGB((int) root.getX(), (int) root.getY()) & white) != white);
    // A point 20 pixels right of the midpoint between A and Root lies off the line joining them,
    // so it must still be white background.
    assertEquals(white, image.getRGB((int) (a.getX() + root.getX()) / 2 + 20,
                                     (int) (a.getY() + root.getY()) / 2) & white);
    assertSame(node("Root"), panel.drawingControl.pickNode((int) root.getX(), (int) root.getY()));
  }

  @Test
  public void zoomButtonsAndRubberBandZoomWithUndo() throws Exception {
    double before = panel.getZoomFactor();
    click("Zoom in");
    // One Zoom in step multiplies the factor by 1.1, e.g. 1.0 becomes 1.1.
    assertEquals(before * 1.1, panel.getZoomFactor(), 1e-9);
    click("Reset");
    assertEquals(1.0, panel.getZoomFactor(), 1e-9);

    Point2D a = pixel("A"), root = pixel("Root");
    // The band runs from 30 px left of A and 10 px above Root to 10 px right of Root and 30 px
    // below A, so it holds A and Root but not B.
    Point2D from = new Point2D.Double(a.getX() - 30, root.getY() - 10);
    Point2D to = new Point2D.Double(root.getX() + 10, a.getY() + 30);
    // Press and release carry click count 1 and the drags carry 0, as a real drag would.
    mouse(MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK, 1);
    mouse(MouseEvent.MOUSE_DRAGGED, new Point2D.Double(from.getX() + 20, from.getY() + 20),
          InputEvent.BUTTON1_DOWN_MASK, 0);
    mouse(MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_DOWN_MASK, 0);
    mouse(MouseEvent.MOUSE_RELEASED, to, InputEvent.BUTTON1_DOWN_MASK, 1);
    settle();
    double first = panel.getZoomFactor();
    assertTrue(first > 1.5);
    // the rectangle's corners now lie near the window's edges, A and Root inside it
    Point2D zoomedA = pixel("A");
    JComponent drawing = panel.getDrawingPanel();
    // After zooming, A sits in the left half while B is pushed past the right edge.
    assertTrue(zoomedA.getX() > 0 && zoomedA.getX() < drawing.getWidth() / 2);
    assertTrue(pixel("B").getX() > drawing.getWidth());

    // after Reset the same band, then a second one: Undo steps back one band at a time
    click("Reset");
    drag(from, to, InputEvent.BUTTON1_DOWN_MASK);
    drag(new Point2D.Double(zoomedA.getX() - 20, zoomedA.getY() - 20),
         new Point2D.Double(zoomedA.getX() + 20, zoomedA.getY() + 20), InputEvent.BUTTON1_DOWN_MASK);
    // The same band after Reset gives the same factor first, and the small 40-pixel band around
    // zoomed A then more than doubles it.
    assertTrue(panel.getZoomFactor() > 2 * first);
    click("Undo zoom");
    // Each Undo restores both the factor and the exact node position of the step before.
    assertEquals(first, panel.getZoomFactor(), 1e-9);
    assertEquals(zoomedA.getX(), pixel("A").getX(), 0.5);
    click("Undo zoom");
    assertEquals(1.0, panel.getZoomFactor(), 1e-9);
    assertEquals(a.getX(), pixel("A").getX(), 0.5);
    assertEquals(a.getY(), pixel("A").getY(), 0.5);
  }

  /**
   * Sends a single-step drag with the given button mask, then settles.
   */
  void drag(Point2D from, Point2D to, int button) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, from, button, 1);
    mouse(MouseEvent.MOUSE_DRAGGED, to, button, 0);
    mouse(MouseEvent.MOUSE_RELEASED, to, button, 1);
    settle();
  }

  @Test
  public void leftDragMovesANodeMiddleDragPans() throws Exception {
    Point2D a = pixel("A"), root = pixel("Root");
    Point2D to = new Point2D.Double(a.getX() + 40, a.getY() + 20);
    // Dragging from A's pixel moves A by the pointer's offset and leaves Root in place.
    drag(a, to, InputEvent.BUTTON1_DOWN_MASK);
    assertEquals(to.getX(), pixel("A").getX(), 1.0);
    assertEquals(to.getY(), pixel("A").getY(), 1.0);
    assertEquals(root.getX(), pixel("Root").getX(), 0.5);
    // the move is no zoom: Undo after one band goes back to the start view
    drag(new Point2D.Double(root.getX() - 40, root.getY() - 10), to, InputEvent.BUTTON1_DOWN_MASK);
    assertTrue(panel.getZoomFactor() > 1.5);
    click("Undo zoom");
    assertEquals(1.0, panel.getZoomFactor(), 1e-9);
    assertEquals(root.getX(), pixel("Root").getX(), 0.5);

    // the drawing follows the pointer on both axes
    Point2D background = new Point2D.Double(root.getX() + 100, root.getY() + 100);
    // A middle-button drag on empty background shifts the whole drawing by (-50, +30).
    drag(background, new Point2D.Double(background.getX() - 50, background.getY() + 30),
         InputEvent.BUTTON2_DOWN_MASK);
    assertEquals(root.getX() - 50, pixel("Root").getX(), 1.5);
    assertEquals(root.getY() + 30, pixel("Root").getY(), 1.0);
  }

  @Test
  public void clickSelectsDoubleClickCentresRightClickOpensTheNodeMenu() throws Exception {
    Point2D a = pixel("A");
    mouse(MouseEvent.MOUSE_PRESSED, a, InputEvent.BUTTON1_DOWN_MASK, 1);
    mouse(MouseEvent.MOUSE_RELEASED, a, InputEvent.BUTTON1_DOWN_MASK, 1);
    mouse(MouseEvent.MOUSE_CLICKED, a, InputEvent.BUTTON1_DOWN_MASK, 1);
    assertTrue(frame.getView().getSelection().contains(node("A")));
    assertFalse(frame.getView().getSelection().contains(node("B")));

    // A click count of 2 centres A in the drawing panel.
    mouse(MouseEvent.MOUSE_CLICKED, a, InputEvent.BUTTON1_DOWN_MASK, 2);
    settle();
    JComponent drawing = panel.getDrawingPanel();
    assertEquals(drawing.getWidth() / 2.0, pixel("A").getX(), 1.0);
    assertEquals(drawing.getHeight() / 2.0, pixel("A").getY(), 1.0);

    // A right-button press on B records B as the popup node and shows the node menu.
    mouse(MouseEvent.MOUSE_PRESSED, pixel("B"), InputEvent.BUTTON3_DOWN_MASK, 1);
    settle();
    assertSame(node("B"), panel.popupNode);
    assertTrue(panel.nodePopupMenu.isShowing());
    assertNotNull(find(panel.nodePopupMenu, AbstractButton.class, "Delete"));
  }

  /**
   * Runs RFrame in a new JVM with the same java.home and class path, merges stderr into stdout,
   * and reads all output before waitFor, so the child cannot stall on a full pipe; returns exit
   * code, colon, output.
   */
  static String run(String[] args) throws Exception {
    String[] command = new String[args.length + 4];
    command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = RFrame.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
    StringBuffer text = new StringBuffer();
    for (String line; (line = out.readLine()) != null; ) {
      text.append(line).append('\n');
    }
    // For example, a usage message with exit code 1 gives "1:Usage...".
    return p.waitFor() + ":" + text;
  }

  @Test
  public void withoutAReadableFileItSaysWhyAndFails() throws Exception {
    String noArgument = run(new String[0]);
    assertTrue(noArgument, noArgument.startsWith("1:Usage"));
    // createTempFile leaves an empty file, which must fail to load just like a missing path.
    File bad = File.createTempFile("bad", ".graphml");
    bad.deleteOnExit();
    String[] files = {"no/such/file.graphml", bad.getPath()};
    for (int i = 0; i < files.length; i++) {
      String result = run(new String[] {files[i]});
      assertTrue(result, result.startsWith("1:Error"));
      // A line containing "\tat " would mean a stack trace was printed instead of a plain message.
      assertFalse(result, result.contains("\tat "));
    }
  }
}
