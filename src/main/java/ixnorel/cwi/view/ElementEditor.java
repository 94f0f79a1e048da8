/*
 * Shows one element's properties in a non-modal dialog over the view's frame, as a two-column
 * table of names and values. The table model takes the property keys once, sorted by their text,
 * while each value is read from the element whenever a cell is drawn. An edit to a value cell goes
 * through setElementProperty, which converts the text to the old value's type, sets it on the
 * element and has the view panel redraw the graph.
 */
package ixnorel.cwi.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import ixnorel.cwi.framework.PropertyInfo;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/** A dialog listing the properties of an element, one row per property. */
public class ElementEditor extends JDialog implements DebugConstants {
    private static Debug s_debug = new Debug("ElementEditor");

    private Element element;
    private View view;
    private Graph graph;

    public ElementEditor(Element element, View view, Graph graph) {
        super(view.getFrame(), "Properties of " + element, false);
        this.element = element;
        this.view = view;
        this.graph = graph;

        JTable table = new JTable(new PropertyTableModel());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        setSize(400, 300);
        setLocationRelativeTo(view.getFrame());
    }

    /**
     * Sets a property edited in the table on the element (as a value of the old value's type when
     * the text reads as one) and refreshes the view.
     */
    protected void setElementProperty(Object key, String text) {
        // The old value chooses the conversion: with an Integer, "12" becomes Integer 12, while
        // "1.5" throws and is stored as the text "1.5"; Boolean.valueOf never throws, so any text
        // but "true" in any case gives false. Other Number kinds, such as Float, are stored as the
        // text.
        Object old = element.getProperty(key);
        Object value = text;
        try {
            if (old instanceof Boolean) {
                value = Boolean.valueOf(text.trim());
            } else if (old instanceof Integer) {
                value = new Integer(text.trim());
            } else if (old instanceof Double) {
                value = new Double(text.trim());
            }
        } catch (NumberFormatException e) {
            // kept as a String
        }
        s_debug.log(2, "setElementProperty()", element + ": " + key + " = " + value
                    + " (in '" + graph + "')");
        element.setProperty(key, value);

        // The labels and visuals are taken again from the elements
        ViewPanel panel = view.getViewPanel();
        // The refresh is skipped while the panel shows no graph; the property is set either way.
        if (panel.getGraph() != null) {
            panel.setGraphChanged(true);
            panel.refresh();
        }
    }

    /** Returns the keys of a PropertyInfo, sorted by name. */
    private static ArrayList propertyKeys(PropertyInfo info) {
        ArrayList keys = new ArrayList();
        // An element without properties gives an empty table.
        if (info == null) {
            return keys;
        }
        keys.addAll(info.getKeys());
        // Keys are compared by their text, so keys of any type can be sorted.
        Collections.sort(keys, new Comparator() {
                public int compare(Object a, Object b) {
                    return String.valueOf(a).compareTo(String.valueOf(b));
                }
            });
        return keys;
    }

    /** Two columns, "Property" and "Value"; rows follow the element's properties. */
    private class PropertyTableModel extends AbstractTableModel {
        /**
         * Built once with the model, so properties added later get no row until a new editor is
         * opened.
         */
        private ArrayList keys = propertyKeys(element.getProperties());

        public int getRowCount() {
            return keys.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Property" : "Value";
        }

        public Object getValueAt(int row, int column) {
            Object key = keys.get(row);
            if (column == 0) {
                return String.valueOf(key);
            }
            // An absent value shows as "null".
            return String.valueOf(element.getProperty(key));
        }

        public boolean isCellEditable(int row, int column) {
            if (column == 0) {
                return false;
            }
            Object value = element.getProperty(keys.get(row));
            // Only values that typed text can stand for are editable; null and other objects stay
            // read-only.
            return value instanceof String || value instanceof Number
                || value instanceof Boolean;
        }

        public void setValueAt(Object value, int row, int column) {
            setElementProperty(keys.get(row), String.valueOf(value));
            // Makes the table read the cell again, so it shows the converted value.
            fireTableCellUpdated(row, column);
        }
    }
}
