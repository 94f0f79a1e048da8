package ixnorel.cwi.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.view.draw.DrawingControl;
import ixnorel.cwi.view.draw.ElementDrawing;

/**
 * The ViewPanel that draws with Java2D: its drawing panel is a JPanel whose paint runs
 * displayGraph() with the panel's Graphics handed to the ElementDrawing.
 */
public class Java2DViewPanel extends ViewPanel implements DebugConstants {
  private static Debug s_debug = new Debug("Java2DViewPanel");

  /** Pixels kept free around the layout's box at zoom 1. */
  public static final int MARGIN = 25;

  private ElementDrawing elementDrawing = null;

  public Java2DViewPanel(View view) {
    super(view);
  }

  /** Makes the drawing panel (white, of the size given to setUpDrawing) and its ElementDrawing. */
  protected JPanel setDrawingPanel() {
    JPanel panel = new JPanel() {
        protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          paintDrawing(g);
        }
      };
    panel.setBackground(Color.white);
    panel.setPreferredSize(new Dimension(panelWidth, panelHeight));
    elementDrawing = new ElementDrawing(this, panel);
    return panel;
  }

  /** Makes the DrawingControl over the ElementDrawing of setDrawingPanel(). */
  protected DrawingControl setDrawingControl() {
    return new DrawingControl(this, elementDrawing);
  }

  /** Draws the graph with the Graphics of a paint. */
  private void paintDrawing(Graphics g) {
    if (drawingControl == null) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    elementDrawing.setGraphics(g2);
    try {
      displayGraph();
    }
    finally {
      elementDrawing.setGraphics(null);
      g2.dispose();
    }
  }

  /** Hands the map from layout space to pixels (see the class comment) to the drawing. */
  protected void setTransformations() {
    Dimension own = getSize();
    if (own.width > 0 && own.height > 0) {
      panelWidth = own.width;
      panelHeight = own.height;
    }
    int w = panelWidth, h = panelHeight;
    if (drawingPanel != null && drawingPanel.getWidth() > 0 && drawingPanel.getHeight() > 0) {
      w = drawingPanel.getWidth();
      h = drawingPanel.getHeight();
    }
    double usableW = Math.max(1, w - 2 * MARGIN);
    double usableH = Math.max(1, h - 2 * MARGIN);
    elementDrawing.setTransform(transX + panX, transY + panY,
                                scaleX * zFactor * usableW, scaleY * zFactor * usableH,
                                w / 2d, h / 2d);
    s_debug.log(3, "setTransformations()", "zFactor = " + zFactor + ", size = " + w + "x" + h);
  }

  /** Asks Swing to repaint the drawing panel (the paint runs displayGraph()). */
  public void repaintGraphImplementationSpecific() {
    if (drawingPanel != null) {
      drawingPanel.repaint();
    }
  }
}
