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
 * A 1-1 (bijective) heuristic mapping algorithm.
 */
public class OneToOneMapper extends Mapper implements
    DebugConstants {

    /** debugging instrument. */
    private static Debug s_debug = new Debug("OneToOneMapper");

    /**
     * Find all possible 1-1 mappings of the nodes of 'left' onto the
     * nodes of 'right'.
     *
     * -> The input graphs must contain isomorphic structures.
     */
    public static Graph[] map(Graph left, Graph right) {
        //  Can there be a 1-1 map between 'left' and 'right'?
        if (left.getNumberOfNodes() != right.getNumberOfNodes()) {
            // A bijection needs equal node counts.
            throw new NoMapFoundException();
        }

        int numNodes = left.getNumberOfNodes();
        HashMap theMap = new HashMap();

        HashMap  degreeToNodesLeft = new HashMap();
        HashMap  degreeToNodesRight = new HashMap();

        // Degrees are boxed as Double keys, so two nodes fall in the same class only when their
        // degree values are exactly equal.
        computeDegrees(left, degreeToNodesLeft);
        computeDegrees(right, degreeToNodesRight);

        //  Do both graphs have the same number of distinct degrees?
        if (degreeToNodesLeft.size() != degreeToNodesRight.size()) {
            // Equal node counts can still split into different degree classes, which rules out a
            // degree-preserving bijection.
            throw new NoMapFoundException();
        }

        Iterator iterator = degreeToNodesLeft.keySet().iterator();

        while (iterator.hasNext()) {
            Double degree = (Double) iterator.next();

            HashSet nodesLeft = (HashSet) degreeToNodesLeft.get(degree);

            s_debug.log(2, "map()", "Graph '" + left + "' has " +
                        nodesLeft.size() +
                        " nodes of degree " + degree);

            HashSet nodesRight = (HashSet) degreeToNodesRight.get(degree);

            // 'right' has no node of this degree.
            if (nodesRight == null) {
                throw new NoMapFoundException();
            }

            s_debug.log(2, "map()", "Graph '" + right + "' has " +
                        nodesRight.size() +
                        " nodes of degree " + degree);

            // A class of one degree can only map onto a class of the same size.
            if (nodesLeft.size() != nodesRight.size()) {
                throw new NoMapFoundException();
            }

            // This pins every left node whose in/out degree pair matches exactly one right node in
            // its class. It throws when a left node matches none.
            mapUniqueNodes(left, right, nodesLeft, nodesRight, theMap);
        }

        //  Expand the perimeter around uniquely mapped nodes as long
        //  as it can be expanded non-ambiguously.
        if (theMap.size() < numNodes) {
            // Each pass that returns true adds at least one new left node to theMap. The loop
            // therefore ends after at most numNodes passes.
            while (expandPerimeter(left, right, theMap)) {
            }
        }

        HashSet cumulativePerms = null;

        //  Compute the possible maps between 'left' and 'right'
        //  modulo nodes of like degree.
        iterator = degreeToNodesLeft.keySet().iterator();

        while (iterator.hasNext()) {
            Double degree = (Double) iterator.next();

            HashSet nodesLeft = (HashSet) degreeToNodesLeft.get(degree);
            HashSet nodesRight = (HashSet) degreeToNodesRight.get(degree);

            // Only the nodes that were left unpinned are enumerated here. Pinned pairs are merged
            // back in below.
            HashSet perms = getPermutations(nodesLeft, nodesRight, theMap);

            //  This is the first set of permuations.
            if (cumulativePerms == null) {
                cumulativePerms = perms;
            } else {
                // Classes combine as a cross product, so the count of maps is the product of the
                // per-class counts.
                cumulativePerms = cross(cumulativePerms, perms);
            }
        }

        // Two empty graphs have no degree class, hence no map.
        if (cumulativePerms == null) {
            throw new NoMapFoundException();
        }

        //  Add the HashMap formed by mapping unique nodes found above
        //  to each resulting HashMap.
        Iterator permIter = cumulativePerms.iterator();
        HashSet completeMaps = new HashSet();

        while (permIter.hasNext()) {
            HashMap map = (HashMap) permIter.next();

            map.putAll(theMap);

            // Maps smaller than numNodes left some node unmapped and are dropped.
            if (map.size() == numNodes) {
                s_debug.log(2, "map()", "FOUND A MAP");
                display("map()", map);
                completeMaps.add(map);
            }
        }

        Graph[] retval = hashSetToMappings(completeMaps);

        if (retval.length == 0) {
            // Callers never see an empty array; a failed search always ends in
            // NoMapFoundException.
            throw new NoMapFoundException();
        }

        return retval;
    }

    /**
     * Compute the set of degrees for a Graph and map each degree
     * to the set of nodes that have that degree.
     * @param graph The Graph to compute the set of degrees for.
     * @param degreeToNodes This Map is assumed to be empty.  On return
     *                      it will map Doubles of degrees to sets
     *                      of nodes (elements in 'graph').
     */
    public static void computeDegrees(Graph graph,
                                      HashMap degreeToNodes) {
        Iterator iterator = graph.getNodeTraversal().iterator();

        while (iterator.hasNext()) {
            Node node = (Node) iterator.next();

            Double degree = new Double(node.getDegree(graph));

            HashSet nodes = (HashSet) degreeToNodes.get(degree);

            if (nodes == null) {
                nodes = new HashSet();
            }

            nodes.add(node);

            // Re-putting an existing set is harmless. The put is needed only the first time a
            // degree is seen.
            degreeToNodes.put(degree, nodes);
        }
    }

    /**
     * Map each node of 'nodesLeft' for which exactly one node of
     * 'nodesRight' has the same incoming and outgoing degrees.
     * @param left A Graph containing the nodes of 'nodesLeft'.
     * @param right A Graph containing the nodes of 'nodesRight'.
     * @param nodesLeft A Set of nodes from 'left'.
     * @param nodesRight A Set of nodes from 'right'.
     * @param theMap The HashMap containing the incremental mapping that
     *               this method is supposed to insert unique mapped nodes
     *               into.
     */
    public static void mapUniqueNodes(Graph left, Graph right,
                                      HashSet nodesLeft,
                                      HashSet nodesRight,
                                      HashMap theMap) {
        Iterator iteratorL = nodesLeft.iterator();

        while (iteratorL.hasNext()) {
            Node leftNode = (Node) iteratorL.next();

            // Nodes pinned by an earlier degree class are not matched again.
            if (theMap.containsKey(leftNode)) {
                continue;
            }

            double inDegreeL = leftNode.getIncomingDegree(left);
            double outDegreeL = leftNode.getOutgoingDegree(left);

            int matchCount = 0;

            Node match = null;

            Iterator iteratorR = nodesRight.iterator();

            while (iteratorR.hasNext()) {
                Node rightNode = (Node) iteratorR.next();

                double inDegreeR = rightNode.getIncomingDegree(right);
                double outDegreeR = rightNode.getOutgoingDegree(right);

                if ((inDegreeL == inDegreeR) &&
                    (outDegreeL == outDegreeR)) {
                    match = rightNode;
                    ++matchCount;

                    //  Unique if only one match.
                    if (matchCount >= 2) {
                        // A second match already makes the node ambiguous, so there is no need to
                        // scan further. It stays unmapped and is left for enumeration.
                        break;
                    }
                }
            }

            //  No node in 'nodesRight' has the incoming and outgoing
            //  degrees of 'leftNode'.
            //  -> Cannot be an isomorphic subgraph.
            if (matchCount == 0) {
                // An exception here aborts the whole map() call, not just this degree class.
                throw new NoMapFoundException();
            } else if (matchCount == 1) {
                // Another left node already holds the only right node with
                // these degrees: no bijection keeps them.
                if (theMap.containsValue(match)) {
                    throw new NoMapFoundException();
                }

                s_debug.log(2, "mapUniqueNodes()", "Map '" + leftNode +
                            "' to '" + match + "'");

                theMap.put(leftNode, match);
            }
        }
    }

    /**
     * Expand the perimeter around nodes that uniquely map from 'left'
     * to 'right': a node with exactly one incoming (or outgoing)
     * neighbor in 'left' gets that neighbor mapped to the single
     * incoming (or outgoing) neighbor of its counterpart in 'right'.
     *
     * -> If the counterpart does not have exactly one such neighbor,
     *    throw NoMapFoundException.
     * @param left A Graph containing nodes from 'theMap'.
     * @param right A Graph containing nodes from 'theMap'.
     * @param theMap A HashMap representing the incremental mapping of
     *               unique nodes.  When the method is done, it should
     *               be uniquely expanded.
     * @return False if no new map could be found.
     */
    public static boolean expandPerimeter(Graph left, Graph right,
                                          HashMap theMap) {
        s_debug.log(3, "expandPerimeter()");

        display("expandPerimeter()", theMap);

        boolean expanded = false;

        // New pairs are gathered separately because putting into theMap while iterating its key
        // set would break that iteration.
        HashMap expansion = new HashMap();

        Iterator iteratorL = theMap.keySet().iterator();

        while (iteratorL.hasNext()) {
            Node leftNode = (Node) iteratorL.next();

            Node rightNode = (Node) theMap.get(leftNode);

            //  Incoming edges.
            double inDegreeL = leftNode.getIncomingDegree(left);
            double inDegreeR = rightNode.getIncomingDegree(right);

            // Only a single incoming neighbour determines its counterpart unambiguously.
            if (inDegreeL == 1) {
                //  Get the single neighbor node.
                Node leftNeighbor = ((Edge)
                                     leftNode.getIncomingEdges(left).next()).
                    getSource();

                if (inDegreeR != 1) {
                    s_debug.log(2, "expandPerimeter()",
                                "Too many incoming neighbors for '" +
                                rightNode + "'");
                    // Mismatched in-degrees between pinned counterparts mean no map exists at all.
                    throw new NoMapFoundException();
                } else {
                    Node rightNeighbor = ((Edge)
                                          rightNode.getIncomingEdges(right).
                                          next()).getSource();

                    //  Expand if the neighbor is not already
                    //  included in the map.
                    if (!(theMap.containsKey(leftNeighbor))) {
                        s_debug.log(2, "expandPerimeter()", "Map '" +
                                    leftNeighbor + "' to '" + rightNeighbor +
                                    "'");

                        // Two pinned nodes that send one new left neighbour to different right
                        // nodes, or two left nodes to one right node, leave no bijection.
                        if (expandConflicts(theMap, expansion, leftNeighbor, rightNeighbor)) {
                            throw new NoMapFoundException();
                        }
                        expansion.put(leftNeighbor, rightNeighbor);
                        expanded = true;
                    }
                }
            }

            double outDegreeL = leftNode.getOutgoingDegree(left);
            double outDegreeR = rightNode.getOutgoingDegree(right);

            if (outDegreeL == 1) {
                //  Get the single neighbor node.
                Node leftNeighbor = ((Edge)
                                     leftNode.getOutgoingEdges(left).next()).
                    getTarget();

                if (outDegreeR != 1) {
                    s_debug.log(2, "expandPerimeter()",
                                "Too many outgoing neighbors for '" +
                                rightNode + "'");
                    throw new NoMapFoundException();
                } else {
                    Node rightNeighbor = ((Edge)
                                          rightNode.getOutgoingEdges(right).
                                          next()).getTarget();

                    //  Expand if the neighbor is not already
                    //  included in the map.
                    if (!(theMap.containsKey(leftNeighbor))) {
                        s_debug.log(2, "expandPerimeter()", "Map '" +
                                    leftNeighbor + "' to '" + rightNeighbor +
                                    "'");

                        if (expandConflicts(theMap, expansion, leftNeighbor, rightNeighbor)) {
                            throw new NoMapFoundException();
                        }
                        expansion.put(leftNeighbor, rightNeighbor);
                        expanded = true;
                    }
                }
            }
        }

        // The return value is true only if at least one left node not yet in theMap was added.
        theMap.putAll(expansion);

        return expanded;
    }

    /**
     * Tell whether mapping 'leftNeighbor' to 'rightNeighbor' breaks the
     * bijection of 'theMap' and the pairs already in 'expansion'.
     */
    private static boolean expandConflicts(HashMap theMap, HashMap expansion,
                                           Node leftNeighbor,
                                           Node rightNeighbor) {
        Object previous = expansion.get(leftNeighbor);

        return theMap.containsValue(rightNeighbor) ||
            (previous == null ? expansion.containsValue(rightNeighbor)
                              : previous != rightNeighbor);
    }

    /**
     * Compute the permutations of two given node sets.
     * @param nodesLeft A set of nodes from the left subject.
     * @param nodesRight A set of nodes from the right subject.
     * @param theMap A HashMap representing incremental mapping of
     *               unique nodes.
     * @return The set of maps between the nodes given that are not
     *         already mapped in 'theMap'.
     */
    public static HashSet getPermutations(HashSet nodesLeft,
                                          HashSet nodesRight,
                                          HashMap theMap) {
        HashSet retval = new HashSet();

        // The recursion starts from an empty partial map and collects only complete leaves into
        // retval.
        getPermutations(nodesLeft, nodesRight, theMap, new HashMap(), retval);

        return retval;
    }

    /**
     * Compute the permutations of two given node sets.
     * @param nodesLeft A set of nodes from the left subject.
     * @param nodesRight A set of nodes from the right subject.
     * @param theMap A HashMap representing incremental mapping of
     *               unique nodes.
     * @param perm A partial map from 'nodesLeft' to 'nodesRight'.
     * @param retval Set used to return the permutations.
     */
    private static void getPermutations(HashSet nodesLeft,
                                        HashSet nodesRight,
                                        HashMap theMap,
                                        HashMap perm,
                                        HashSet retval) {
        boolean permutationComplete = true;

        Iterator iteratorL = nodesLeft.iterator();

        while (iteratorL.hasNext()) {
            Node leftNode = (Node) iteratorL.next();

            //  Only map left nodes not mapped yet.
            if (theMap.containsKey(leftNode) ||
                perm.containsKey(leftNode)) {
                continue;
            }

            Iterator iteratorR = nodesRight.iterator();

            while (iteratorR.hasNext()) {
                Node rightNode = (Node) iteratorR.next();

                //  Only map to right nodes not mapped to yet.
                if (theMap.containsValue(rightNode) ||
                    perm.containsValue(rightNode)) {
                    continue;
                }

                // Any possible extension means this partial map is not a leaf, so it is not added
                // itself.
                permutationComplete = false;

                // Each branch gets its own copy, so sibling branches do not see each other's
                // choices.
                HashMap newPerm = (HashMap) perm.clone();

                newPerm.put(leftNode, rightNode);

                getPermutations(nodesLeft, nodesRight, theMap,
                                newPerm, retval);
            }
        }

        // Assignment order varies between branches. With free left nodes a,b and free right nodes
        // x,y there are 4 leaves but only 2 distinct maps, and the HashSet keeps one of each.
        if (permutationComplete) {
            display("getPermutations()", perm);

            retval.add(perm);
        }
    }

    /**
     * Convert a HashMap to a 1-1 mapping Graph.
     * @param map The map to turn into a Graph.
     */
    public static Graph hashMapToMapping(HashMap map) {
        // This adds the 1-1 label and layout hint. It is reached only when called on
        // OneToOneMapper directly.
        Graph mapping = Mapper.hashMapToMapping(map);

        mapping.setLabel("1-1");

        mapping.setProperty("preferredLayout", "OneToOneMappingLayout");

        return mapping;
    }

}
