package ixnorel.cwi.view.interact;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.view.ViewPanel;
import ixnorel.cwi.view.draw.DrawingControl;
import ixnorel.cwi.view.fisheye.FisheyeControl;

/**
 * The panel beside the drawing: buttons to zoom in and out, undo a zoom, recenter and reset the
 * view, and the fisheye options.
 */
public class InteractorPanel extends JPanel implements DebugConstants {
    private static Debug s_debug = new Debug("InteractorPanel");

    private ViewPanel panel;
    private FisheyeOptions fisheyeOptions;

    public InteractorPanel(DrawingControl drawingControl, ViewPanel panel) {
        this.panel = panel;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
        buttons.setBorder(BorderFactory.createTitledBorder("View"));
        buttons.add(button("Zoom in", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    zoom(true);
                }
            }));
        buttons.add(button("Zoom out", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    zoom(false);
                }
            }));
        buttons.add(button("Undo zoom", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    undoZoom();
                }
            }));
        buttons.add(button("Recenter", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    InteractorPanel.this.panel.recenter();
                }
            }));
        buttons.add(button("Reset", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    InteractorPanel.this.panel.regenerate();
                }
            }));
        add(buttons);

        fisheyeOptions = new FisheyeOptions();
        add(fisheyeOptions);
    }

    /** Returns the fisheye options. */
    public FisheyeOptions getFisheyeOptions() {
        return fisheyeOptions;
    }

    /** Brings the controls back to their defaults (fisheye off). */
    public void reset() {
        fisheyeOptions.reset();
    }

    private static JButton button(String name, ActionListener listener) {
        JButton b = new JButton(name);
        b.addActionListener(listener);
        return b;
    }

    /** One zoom step in or out, redrawn from the drawing already made. */
    private void zoom(boolean in) {
        s_debug.log(2, "zoom()", in ? "in" : "out");
        if (panel.getGraph() == null) {
            return;
        }
        panel.setZoom(in);
        panel.repaintGraph();
    }

    /**
     * Goes back to the zoom and pan before the last rubber-band zoom (the defaults when there is
     * none).
     */
    private void undoZoom() {
        s_debug.log(2, "undoZoom()");
        if (panel.getGraph() == null) {
            return;
        }
        panel.popRubberPos();
        panel.setZoomAndPan();
        panel.repaintGraph();
    }

    /**
     * The fisheye options: the switch "Fisheye" turns the panel's fisheye on and off; the number
     * of foci is passed to the fisheye.
     */
    public class FisheyeOptions extends JPanel {
        private JCheckBox fisheyeBox = new JCheckBox("Fisheye");

        FisheyeOptions() {
            setLayout(new GridLayout(0, 1, 2, 2));
            setBorder(BorderFactory.createTitledBorder("Fisheye"));
            fisheyeBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setFisheye(fisheyeBox.isSelected());
                    }
                });
            add(fisheyeBox);
        }

        /** Sets the number of foci of the panel's fisheye. */
        public void changeNumOfFisheye(int n) {
            panel.getFisheye().setNumberOfFoci(n);
        }

        /** Turns the fisheye off and clears the switch. */
        public void reset() {
            fisheyeBox.setSelected(false);
            panel.getFisheye().setFisheyeOn(false);
        }

        /** Turns the panel's fisheye on or off and redraws the graph. */
        private void setFisheye(boolean on) {
            s_debug.log(2, "setFisheye()", String.valueOf(on));
            FisheyeControl fisheye = panel.getFisheye();
            if (on) {
                fisheye.initializeFishEye(panel.getMinMax());
            }
            fisheye.setFisheyeOn(on);
            panel.setGraphChanged(true);
            panel.repaintGraph();
        }
    }
}
