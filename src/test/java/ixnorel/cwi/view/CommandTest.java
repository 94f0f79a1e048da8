/*
 * GUI tests that type commands into the viewer's command field and check what they print to
 * System.err, the status field, and the colours and positions drawn. Colours are read in two ways:
 * colour reads the live screen through Robot, while image paints the drawing panel into an
 * off-screen buffer. emphasis compares a plain buffer with a shaded one to measure how strongly an
 * edge is drawn. settle follows each action, so painting is done before any pixel is read.
 */
package ixnorel.cwi.view;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixnorel.cwi.layout.EnclosingBox;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Vector3D;
import ixnorel.cwi.view.fisheye.FisheyeControl;
import ixnorel.cwi.view.fisheye.PartialLinear;

/** The typed commands of the viewer's command field, and the fisheye. */
public class CommandTest extends ViewerFixture {
  /**
   * Masks a packed ARGB value down to its RGB bytes, and is also the colour of the empty white
   * background.
   */
  static final int WHITE = 0xffffff;

  /** Types a command into the command field and presses Enter; returns what it printed. */
  String type(final String command) throws Exception {
    // The field is found by its prompt text, so the prompt is put back after each command for the
    // next lookup to succeed.
    final JTextField field = (JTextField) find(frame, JTextField.class, "<Enter command here>");
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    // Error output is captured only while the command runs; the finally block restores the old
    // stream even when invokeAndWait throws.
    System.setErr(new PrintStream(err, true));
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          field.setText(command);
          field.postActionEvent();
          field.setText("<Enter command here>");
        }
      });
      settle();
    } finally {
      System.setErr(old);
    }
    // Trimmed, so a command that prints nothing yields "" for the assertions.
    return err.toString().trim();
  }

  BufferedImage image() {
    JComponent drawing = panel.getDrawingPanel();
    BufferedImage image = new BufferedImage(drawing.getWidth(), drawing.getHeight(),
                                            BufferedImage.TYPE_INT_RGB);
    // Painting into a buffer does not depend on the window being uncovered, unlike colour.
    drawing.paint(image.getGraphics());
    return image;
  }

  /** The colour the window shows at the node, as the viewer itself last painted it. */
  int colour(String label) throws Exception {
    Point2D p = pixel(label);
    Point on = panel.getDrawingPanel().getLocationOnScreen();
    // Reads the real screen, so the window must be visible at that spot; the mask drops the alpha
    // byte.
    return new Robot().getPixelColor(on.x + (int) p.getX(), on.y + (int) p.getY()).getRGB() & WHITE;
  }

  /**
   * The emphasis an edge is drawn with near p: at the line's darkest pixel there when plain, the
   * share of its plain darkness left in the shaded drawing.
   */
  static double emphasis(BufferedImage plain, BufferedImage shaded, Point2D p) {
    // dark starts above any 8-bit value, so the first pixel of the 5 by 5 window always becomes
    // the candidate; only the red channel is compared.
    int px = 0, py = 0, dark = 256;
    for (int x = (int) p.getX() - 2; x <= p.getX() + 2; x++) {
      for (int y = (int) p.getY() - 2; y <= p.getY() + 2; y++) {
        if ((plain.getRGB(x, y) >> 16 & 0xff) < dark) {
          dark = plain.getRGB(x, y) >> 16 & 0xff;
          px = x;
          py = y;
        }
      }
    }
    // Example: a darkest plain red of 55 and a shaded red of 155 there give (255 - 155) / (255 -
    // 55) = 0.5, half the plain darkness.
    return (255 - (shaded.getRGB(px, py) >> 16 & 0xff)) / (255d - dark);
  }

  /**
   * Linear interpolation: t = 0 gives a, t = 1 gives b, and t = 0.5 gives the midpoint.
   */
  static Point2D between(Point2D a, Point2D b, double t) {
    return new Point2D.Double(a.getX() + (b.getX() - a.getX()) * t, a.getY() + (b.getY() - a.getY()) * t);
  }

  @Test
  public void metricAndColouringShadeNodesAndEdgesByEmphasis() throws Exception {
    Graph g = panel.getGraph();
    // The flow metric checks below rely on the example graph being directed and acyclic.
    assertTrue(g.isPropertyTrue("isAcyclic") && g.isPropertyTrue("isDirected"));
    int plain = colour("A");
    BufferedImage before = image();
    // An unknown metric is reported, and the status stays at no metric.
    assertEquals("Error: Unknown metric 'Size'", type("metric Size"));
    assertNotNull(find(frame, JTextField.class, "No metric in use"));

    assertEquals("", type("metric Flow Metric"));
    assertNotNull(find(frame, JTextField.class, "Metric: Flow Metric"));
    // Choosing a metric alone does not recolour anything; that waits for a colouring.
    assertEquals(plain, colour("A"));

    assertEquals("Error: Unknown metric colouring 'Rainbow'", type("colouring Rainbow"));
    assertEquals("", type("colouring Theoretical distribution"));
    // each node's fill fades to white as its emphasis (its metric density) falls
    String[] labels = {"Root", "A", "A1"};
    for (int i = 0; i < labels.length; i++) {
      double e = node(labels[i]).getMetric("Flow Metric", g).density(g, null);
      // plain >> 16 is the red channel, because colour has masked off alpha. Example: a plain red
      // of 100 and a density of 0.4 expect 255 - 155 * 0.4 = 193, within 1.
      assertEquals(labels[i], Math.round(255 - (255 - (plain >> 16)) * e), colour(labels[i]) >> 16, 1);
    }
    // an edge with a flow of its own is drawn at that emphasis from end to end, not from
    // Root's to A's
    Edge edge = (Edge) node("A").getIncomingEdges(g).next();
    double e = edge.getMetric("Flow Metric", g).density(g, null);
    BufferedImage shaded = image();
    Point2D root = pixel("Root"), a = pixel("A");
    // Both the quarter point and the three-quarter point measure the edge's own density within
    // 0.02, so the shade is even along the edge.
    assertEquals(e, emphasis(before, shaded, between(root, a, 0.25)), 0.02);
    assertEquals(e, emphasis(before, shaded, between(root, a, 0.75)), 0.02);
    // with a metric of nodes only, the edge A -> A1 goes from A's emphasis to A1's
    assertEquals("", type("metric LeafMetric"));
    shaded = image();
    double ea = node("A").getMetric("LeafMetric", g).density(g, null);
    double ea1 = node("A1").getMetric("LeafMetric", g).density(g, null);
    Point2D a1 = pixel("A1");
    double nearA = emphasis(before, shaded, between(a, a1, 0.25));
    double nearA1 = emphasis(before, shaded, between(a, a1, 0.75));
    // With a node-only metric, the shade along A to A1 must fall strictly from A's emphasis to
    // A1's, which presumes ea is above ea1.
    assertTrue(ea > nearA && nearA > nearA1 && nearA1 > ea1);

    assertEquals("", type("colouring No colouring"));
    assertEquals(plain, colour("A"));
    assertEquals(plain, colour("A1"));
    assertEquals("", type("colouring Theoretical distribution"));
    // metric with no name clears the metric, so A returns to its plain colour even though the
    // colouring is still set.
    assertEquals("", type("metric"));
    assertNotNull(find(frame, JTextField.class, "No metric in use"));
    assertEquals(plain, colour("A"));
  }

  @Test
  public void viewFilterHidesAndContextFilterGreys() throws Exception {
    int plain = colour("B");
    assertEquals("Error: Usage: filter KEY=VALUE", type("filter label"));
    assertEquals(plain, colour("B"));
    assertEquals("", type("filter label=A"));
    // A node hidden by the view filter is not drawn at all, which leaves the white background at
    // its spot.
    assertEquals(WHITE, colour("B"));
    assertEquals(plain, colour("A"));
    assertEquals("", type("filter"));
    assertEquals(plain, colour("B"));

    assertEquals("", type("context label=A"));
    // The context filter keeps B on screen but draws it in light grey.
    assertEquals(0xe1e1e1, colour("B"));
    assertEquals(plain, colour("A"));
    assertEquals("", type("context"));
    assertEquals(plain, colour("B"));
  }

  /** The pixels right below and beside A, where its label goes. */
  int[] labelArea() {
    Point2D a = pixel("A");
    // A 12 by 9 block that starts 8 pixels right of and below A, read row by row with a scan width
    // of 12.
    return image().getRGB((int) a.getX() + 8, (int) a.getY() + 8, 12, 9, null, 0, 12);
  }

  @Test
  public void labelsAllOnClickOrNone() throws Exception {
    assertEquals("Error: Unknown command 'label'", type("label all"));
    assertEquals("", type("labels none"));
    int[] none = labelArea();
    assertEquals("Error: Usage: labels all|on_click|none", type("labels some"));
    // A bad option is refused and leaves the label mode set by the previous command.
    assertEquals(ViewPanel.NO_LABELS, panel.getLabelStatus());
    assertEquals("", type("labels all"));
    assertFalse(Arrays.equals(none, labelArea()));
    assertEquals("", type("labels on_click"));
    assertArrayEquals(none, labelArea());
    Point2D a = pixel("A");
    // In on_click mode, a left click on A makes its label appear.
    mouse(MouseEvent.MOUSE_CLICKED, a, InputEvent.BUTTON1_DOWN_MASK, 1);
    settle();
    assertFalse(Arrays.equals(none, labelArea()));
  }

  @Test
  public void fisheyeSpreadsTheFocusNeighbourhood() throws Exception {
    Point2D a = pixel("A"), a2 = pixel("A2"), b = pixel("B");
    click("Fisheye");
    assertTrue(panel.getFisheyeStatus());
    // the focus follows the mouse to halfway between A and A2
    Point2D m = between(a, a2, 0.5);
    mouse(MouseEvent.MOUSE_MOVED, m, 0, 0);
    settle();
    // PartialLinear, distortion 3, radius 0.35 of the box: r beyond 0.35/4 goes to
    // 0.2625 + (r - 0.0875) / 3; A and A2 lie 75 by 100 apart
    EnclosingBox box = panel.getMinMax();
    // m is the midpoint, so each node lies half the A to A2 distance from the focus; each axis is
    // measured as a share of the layout box's width or height.
    double r = Math.hypot(75 / (box.getXmax() - box.getXmin()), 100 / (box.getYmax() - box.getYmin())) / 2;
    // f is the ratio of new to old distance from the focus. Example: r = 0.1 maps to 0.2625 +
    // 0.0125 / 3 ≈ 0.2667, so f ≈ 2.67 and each node moves 2.67 times as far from m.
    double f = (0.2625 + (r - 0.0875) / 3) / r;
    Point2D[] from = {a, a2}, to = {pixel("A"), pixel("A2")};
    for (int i = 0; i < 2; i++) {
      assertEquals(m.getX() + (from[i].getX() - m.getX()) * f, to[i].getX(), 1.5);
      assertEquals(m.getY() + (from[i].getY() - m.getY()) * f, to[i].getY(), 1.5);
      // The moved node must still be painted, so the pixel at its new spot is not white.
      assertTrue((image().getRGB((int) to[i].getX(), (int) to[i].getY()) & WHITE) != WHITE);
    }
    // With one focus, B stays where it was; adding a second focus moves it.
    assertEquals(b, pixel("B"));
    panel.interactorPanel.getFisheyeOptions().changeNumOfFisheye(2);
    assertEquals(2, panel.getFisheye().getNumberOfFoci());
    assertFalse(b.equals(pixel("B")));

    FisheyeControl old = panel.getFisheye();
    // The fisheye command takes a class name and refuses both a non-FisheyeControl class and
    // FisheyeControl itself, keeping the current instance.
    assertEquals("Error: 'java.lang.String' is not a concrete FisheyeControl", type("fisheye java.lang.String"));
    assertEquals("Error: '" + FisheyeControl.class.getName() + "' is not a concrete FisheyeControl",
                 type("fisheye " + FisheyeControl.class.getName()));
    assertSame(old, panel.getFisheye());
    assertEquals("", type("fisheye " + PartialLinear.class.getName()));
    assertNotSame(old, panel.getFisheye());
    assertTrue(panel.getFisheyeStatus());
    // The replacement keeps the fisheye on and keeps two foci.
    assertEquals(2, panel.getFisheye().getNumberOfFoci());

    // Reset switches the fisheye off, unselects its toggle button, and puts A back where it
    // started.
    click("Reset");
    assertFalse(panel.getFisheyeStatus());
    assertFalse(((AbstractButton) find(frame, AbstractButton.class, "Fisheye")).isSelected());
    assertEquals(a, pixel("A"));
  }

  @Test
  public void partialLinearMagnifiesThenCompressesToTheRadius() {
    FisheyeControl fisheye = new PartialLinear();
    fisheye.initializeFishEye(null);
    // focus (0.5, 0.5), R = 0.35, d = 3: r = 0.05 -> 0.15; 0.2 -> 0.2625 + 0.1125 / 3 = 0.3;
    // 0.35 -> 0.35; beyond R unchanged
    double[] r = {0.05, 0.2, 0.35, 0.4}, expected = {0.15, 0.3, 0.35, 0.4};
    for (int i = 0; i < r.length; i++) {
      // The x check goes right of the focus and the y check goes below it, so both axes and both
      // signs are covered.
      assertEquals(0.5 + expected[i], fisheye.transform(new Vector3D(0.5 + r[i], 0.5, 0)).x, 1e-9);
      assertEquals(0.5 - expected[i], fisheye.transform(new Vector3D(0.5, 0.5 - r[i], 0)).y, 1e-9);
    }
  }
}
