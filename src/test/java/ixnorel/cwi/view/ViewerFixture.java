/*
 * Base class for the viewer GUI tests. Before each test it starts the application through
 * RFrame.main on exampleFile and finds the showing RFrame and its ViewPanel; after each test it
 * disposes the frame on the event thread. Helpers find buttons and text fields by text, click
 * buttons, map node labels to screen pixels, and dispatch mouse events straight to the drawing
 * panel. Each helper that acts on the GUI goes through invokeAndWait, and settle lets the queue
 * drain before pixels are read.
 */
package ixnorel.cwi.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import ixnorel.cwi.appl.RFrame;
import ixnorel.cwi.layout.Coordinates;
import ixnorel.cwi.structure.Node;

/** Starts the viewer as a user does, on the example file, and drives its own window. */
public abstract class ViewerFixture {
  static final String EXAMPLE = "examples/tree.graphml";

  RFrame frame;
  ViewPanel panel;

  /** The file the viewer starts on. */
  String exampleFile() throws Exception {
    return EXAMPLE;
  }

  @Before
  public void start() throws Exception {
    // If several showing RFrames exist, the last one in the list wins; subclasses may override
    // exampleFile to start on another file.
    RFrame.main(new String[] {exampleFile()});
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i] instanceof RFrame && frames[i].isShowing()) {
        frame = (RFrame) frames[i];
      }
    }
    panel = frame.getView().getViewPanel();
    settle();
  }

  @After
  public void stop() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { frame.dispose(); }
    });
  }

  /** Lets the event queue run dry, so that the window is painted. */
  static void settle() throws Exception {
    // Three rounds of an empty invokeAndWait, each followed by a 100 ms sleep, let repaints queued
    // by earlier events run as well.
    for (int i = 0; i < 3; i++) {
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
      Thread.sleep(100);
    }
  }

  static Component find(Container c, Class type, String text) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      Component child = children[i];
      // The search is depth-first in component order. Text is compared with a button's text, else
      // with a text field's, so a non-null text needs type to be one of those kinds or the cast
      // fails.
      if (type.isInstance(child) && (text == null
          || text.equals(child instanceof AbstractButton ? ((AbstractButton) child).getText()
                         : ((JTextField) child).getText()))) {
        return child;
      }
      if (child instanceof Container) {
        Component found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  void click(String button) throws Exception {
    final AbstractButton b = (AbstractButton) find(frame, AbstractButton.class, button);
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });
    settle();
  }

  Node node(String label) {
    return panel.getGraph().getNodeWithLabel(label);
  }

  Point2D pixel(String label) {
    // The node's layout coordinates in the top graph, turned into drawing-panel pixels.
    Coordinates c = panel.getGraphLayout().getCoordinates(node(label), panel.getGraph());
    return panel.drawingControl.getElementDrawing().toScreen(c.getX(), c.getY());
  }

  void mouse(final int id, final Point2D p, final int modifiers, final int clicks) throws Exception {
    final JComponent target = panel.getDrawingPanel();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The button comes from the modifier mask, right before middle, with left as the default;
        // coordinates are truncated to int.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers,
            (int) p.getX(), (int) p.getY(), clicks, false,
            (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3
            : (modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0 ? MouseEvent.BUTTON2 : MouseEvent.BUTTON1));
      }
    });
  }
}
