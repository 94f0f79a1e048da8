package ixnorel.cwi.view;

import java.lang.reflect.Modifier;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.MetricFactory;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.view.fisheye.FisheyeControl;
import ixnorel.cwi.view.metrics.MetricVisuals;
import ixnorel.cwi.view.metrics.MetricVisualsFactory;
import ixnorel.cwi.view.metrics.UnknownMetricVisuals;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.IxnorelException;

/** The command line of a ViewPanel: a command is a word followed by its argument. */
public class CommandLine implements DebugConstants {
    private static Debug s_debug = new Debug("CommandLine");

    private ViewPanel panel;
    private String text = "";
    private StringBuffer errors = new StringBuffer();

    public CommandLine(ViewPanel panel) {
        this.panel = panel;
    }

    /** Sets the command that execute runs. */
    public void setText(String text) {
        this.text = (text == null) ? "" : text;
    }

    /** Runs the command set with setText. */
    public boolean execute() {
        errors = new StringBuffer();
        String line = text.trim();
        s_debug.log(2, "execute()", "'" + line + "'");
        if (line.length() == 0) {
            return error("No command given");
        }

        // The command is the first word, the argument the rest of the line
        String[] words = line.split("\\s+", 2);
        String command = words[0];
        String arg = (words.length > 1) ? words[1] : "";

        if (command.equalsIgnoreCase("metric")) {
            if (arg.length() > 0) {
                // The panel only logs a metric it cannot make, so the name is tried here first
                try {
                    MetricFactory.createMetric(arg, new Node(), new Graph());
                } catch (IxnorelException e) {
                    return error(e.getMessage());
                }
            }
            // null removes the property and tells the panel that no metric is shown
            panel.getView().properties.setProperty("Metric_Visual",
                                                   arg.length() == 0 ? null : arg);
            return true;
        }
        if (command.equalsIgnoreCase("colouring")) {
            if (arg.length() == 0) {
                return error("Usage: colouring NAME");
            }
            MetricVisuals visuals;
            try {
                visuals = MetricVisualsFactory.createMetricVisuals(arg);
            } catch (UnknownMetricVisuals e) {
                return error(e.getMessage());
            }
            // changeMetricColouring leaves the repaint to its caller
            panel.changeMetricColouring(visuals);
            panel.repaintGraph();
            return true;
        }
        if (command.equalsIgnoreCase("filter")) {
            return setFilter("view filter", "filter", arg);
        }
        if (command.equalsIgnoreCase("context")) {
            return setFilter("context filter", "context", arg);
        }
        if (command.equalsIgnoreCase("labels")) {
            if (!(arg.equalsIgnoreCase("all") || arg.equalsIgnoreCase("on_click")
                  || arg.equalsIgnoreCase("none"))) {
                return error("Usage: labels all|on_click|none");
            }
            panel.setLabelStatus(panel.getLabelStatus(arg));
            return true;
        }
        if (command.equalsIgnoreCase("fisheye")) {
            if (arg.length() == 0) {
                return error("Usage: fisheye CLASSNAME");
            }
            // changeFisheye only logs a bad class name, so it is checked here first
            try {
                Class c = Class.forName(arg);
                if (!FisheyeControl.class.isAssignableFrom(c)
                    || Modifier.isAbstract(c.getModifiers())) {
                    return error("'" + arg + "' is not a concrete FisheyeControl");
                }
            } catch (ClassNotFoundException e) {
                return error("No fisheye class '" + arg + "'");
            }
            panel.changeFisheye(arg);
            return true;
        }
        return error("Unknown command '" + command + "'");
    }

    /** Returns the errors of the last execute (empty when it succeeded). */
    public String getErrors() {
        return errors.toString();
    }

    /**
     * Sets the View property key to the Expression KEY=VALUE in arg, or to null when arg is empty.
     */
    private boolean setFilter(String key, String command, String arg) {
        Expression expression = null;
        if (arg.length() > 0) {
            int eq = arg.indexOf('=');
            if (eq <= 0) {
                return error("Usage: " + command + " KEY=VALUE");
            }
            expression = Expression.addRequirement(null,
                                                   arg.substring(0, eq).trim(),
                                                   arg.substring(eq + 1).trim());
        }
        panel.getView().properties.setProperty(key, expression);
        return true;
    }

    private boolean error(String message) {
        s_debug.log(2, "execute()", message);
        errors.append(message);
        return false;
    }
}
