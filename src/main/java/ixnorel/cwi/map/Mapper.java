package ixnorel.cwi.map;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/**
 * Abstract base class of the graph mapping algorithms.
 */
public abstract class Mapper implements DebugConstants {

    /** debugging instrument. */
    private static Debug s_debug = new Debug("Mapper");

    /**
     * Find the maps (if any) between 'left' and 'right'.  This base
     * version finds none.
     * @param left The graph whose nodes are mapped from.
     * @param right The graph whose nodes are mapped to.
     * @return The maps (if any) between 'left' and 'right'.
     */
    public static Graph[] map(Graph left, Graph right) {
        // This method is static, so a subclass's map() hides it rather than overriding it. A call
        // made through Mapper always gets an empty array.
        return new Graph[0];
    }

    /**
     * Convert a set of HashMaps to an array of Graphs.
     */
    public static Graph[] hashSetToMappings(HashSet maps) {
        // The array has exactly one slot per map. Its order follows the set's iteration order,
        // which a HashSet does not define.
        Graph[] retval = new Graph[maps.size()];

        int i = 0;

        Iterator iterator = maps.iterator();

        while (iterator.hasNext()) {
            HashMap map = (HashMap) iterator.next();

            // This static call binds to Mapper.hashMapToMapping at compile time, even when the
            // caller is a subclass with its own version.
            retval[i++] = hashMapToMapping(map);
        }

        return retval;
    }

    /**
     * Convert a HashMap to a Graph.
     * @param map The map to turn into a Graph.
     */
    public static Graph hashMapToMapping(HashMap map) {
        Graph mapping = new Graph();

        Iterator iteratorL = map.keySet().iterator();

        while (iteratorL.hasNext()) {
            Node leftNode = (Node) iteratorL.next();
            Node rightNode = (Node) map.get(leftNode);

            // Each pair gets a fresh "map" node, so two left nodes sent to the same right node
            // still get separate connectors.
            Node mapNode = new Node();
            mapNode.setLabel("map");

            Edge edge1 = new Edge(leftNode, mapNode);
            edge1.setProperty("isDirected", Boolean.TRUE);

            Edge edge2 = new Edge(mapNode, rightNode);
            edge2.setProperty("isDirected", Boolean.TRUE);

            //  Include map in the mapping.
            mapping.add(leftNode);
            mapping.add(mapNode);
            mapping.add(rightNode);
            mapping.add(edge1);
            mapping.add(edge2);

            //  Mark all nodes (save mapping nodes) with the 'dependent'
            //  property.
            leftNode.setProperty(mapping,  "dependent", Boolean.TRUE);
            // The property is keyed by this mapping graph. A node shared by several mappings
            // carries a separate mark in each one.
            rightNode.setProperty(mapping, "dependent", Boolean.TRUE);
        }

        return mapping;
    }

    /**
     * Compute the cross product of two sets of partial HashMaps.
     * @param cumulativePerms A set of partial HashMaps.
     * @param perms A set of partial HashMaps
     * @return The cross product of 'cumulativePerms' and 'perms', each
     *         element being the union of one HashMap from each set.
     */
    public static HashSet cross(HashSet cumulativePerms, HashSet perms) {
        HashSet retval = new HashSet();

        //  Compute the cross product of the current map permutation set with
        //  the permutations provided.
        Iterator iteratorC = cumulativePerms.iterator();

        while (iteratorC.hasNext()) {
            HashMap mapC = (HashMap) iteratorC.next();

            Iterator iteratorP = perms.iterator();

            while (iteratorP.hasNext()) {
                HashMap mapP = (HashMap) iteratorP.next();

                HashMap map = new HashMap();

                // mapP is put after mapC, so on a shared key mapP's value wins. With 2 maps in one
                // set and 3 in the other, the result has up to 6 entries; equal unions collapse in
                // the HashSet. An empty input set gives an empty result.
                map.putAll(mapC);
                map.putAll(mapP);

                retval.add(map);
            }
        }

        return retval;
    }

    /**
     * Log each entry of a node map.
     */
    public static void display(String caller, HashMap aMap) {
        Iterator iteratorL = aMap.keySet().iterator();

        while (iteratorL.hasNext()) {
            Node leftNode = (Node) iteratorL.next();
            Node rightNode = (Node) aMap.get(leftNode);

            s_debug.log(2, caller, "'" + leftNode + "' -> '" +
                        rightNode + "'");
        }
    }

}
