/*
 * Keeps, for each graph a node belongs to, its successor and predecessor nodes and its incoming
 * and outgoing edges, in an Adjacency made on first access. Edges are recorded and forgotten
 * through link and unlink, which each of the edge's two end nodes receives; cutLinks drops a whole
 * graph and takes this node out of the neighbours' node sets. Reads hand out iterators over
 * copies, and getSubtree follows outgoing edges depth first to gather the part of a graph
 * reachable from this node.
 */
package ixnorel.cwi.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/** A vertex. */
public class Node extends Element {

  /** A node's links within one graph. */
  private static class Adjacency implements Serializable {
    OrderedSet successors = new OrderedSet();
    OrderedSet predecessors = new OrderedSet();
    OrderedSet incoming = new OrderedSet();
    OrderedSet outgoing = new OrderedSet();
  }

  /** Maps each Graph to this node's Adjacency in it. */
  private HashMap adjacency = new HashMap();

  public Node() {
  }

  /**
   * Any lookup, even a degree query, stores an empty Adjacency for a graph not seen before.
   */
  private Adjacency getAdjacency(Graph graph) {
    Adjacency adj = (Adjacency) adjacency.get(graph);
    if (adj == null) {
      adj = new Adjacency();
      adjacency.put(graph, adj);
    }
    return adj;
  }

  /** Iterates over a copy, so the caller may change the graph meanwhile. */
  private static Iterator copyIterator(Set set) {
    return new ArrayList(set).iterator();
  }

  public Iterator getSuccessors(Graph graph) {
    return copyIterator(getAdjacency(graph).successors);
  }

  public void addSuccessor(Node successor, Graph graph) {
    getAdjacency(graph).successors.add(successor);
  }

  public void addPredecessor(Node predecessor, Graph graph) {
    getAdjacency(graph).predecessors.add(predecessor);
  }

  public Iterator getIncomingEdges(Graph graph) {
    return copyIterator(getAdjacency(graph).incoming);
  }

  public Iterator getOutgoingEdges(Graph graph) {
    return copyIterator(getAdjacency(graph).outgoing);
  }

  /**
   * Incoming edges come first, then outgoing ones; a self-loop sits in both sets, so it is
   * returned twice and counts 2 in getDegree.
   */
  public Iterator getEdges(Graph graph) {
    Adjacency adj = getAdjacency(graph);
    ArrayList edges = new ArrayList(adj.incoming);
    edges.addAll(adj.outgoing);
    return edges.iterator();
  }

  /**
   * The live set, not a copy, so changes made by the caller reach the node.
   */
  public Set getIncomingEdgeSet(Graph graph) {
    return getAdjacency(graph).incoming;
  }

  public int getIncomingDegree(Graph graph) {
    return getAdjacency(graph).incoming.size();
  }

  public int getOutgoingDegree(Graph graph) {
    return getAdjacency(graph).outgoing.size();
  }

  public int getDegree(Graph graph) {
    return getIncomingDegree(graph) + getOutgoingDegree(graph);
  }

  public Graph getSubtree(Graph graph) {
    Graph subtree = new Graph();
    subtree.setLabel(getLabel());
    addSubtree(graph, subtree);
    return subtree;
  }

  private void addSubtree(Graph graph, Graph subtree) {
    // Membership is checked before recursing and this node is added first, so a cycle leading back
    // here stops instead of looping.
    if (isMember(subtree)) {
      return;
    }
    subtree.add(this);
    Iterator edges = getOutgoingEdges(graph);
    while (edges.hasNext()) {
      Edge edge = (Edge) edges.next();
      edge.getTarget().addSubtree(graph, subtree);
      subtree.add(edge);
    }
  }

  /** Records an edge of graph at this node. */
  void link(Edge edge, Graph graph) {
    if (edge.getSource() == this) {
      getAdjacency(graph).outgoing.add(edge);
      addSuccessor(edge.getTarget(), graph);
    }
    if (edge.getTarget() == this) {
      getAdjacency(graph).incoming.add(edge);
      addPredecessor(edge.getSource(), graph);
    }
  }

  /**
   * Forgets an edge of graph at this node; the neighbour stays linked while another edge of graph
   * still joins them.
   */
  void unlink(Edge edge, Graph graph) {
    Adjacency adj = getAdjacency(graph);
    adj.outgoing.remove(edge);
    adj.incoming.remove(edge);
    // With two edges from A to B, unlinking one leaves the other in outgoing; joins finds it, and
    // B stays a successor.
    if (edge.getSource() == this && !joins(adj.outgoing, this, edge.getTarget())) {
      adj.successors.remove(edge.getTarget());
    }
    if (edge.getTarget() == this && !joins(adj.incoming, edge.getSource(), this)) {
      adj.predecessors.remove(edge.getSource());
    }
  }

  private static boolean joins(Set edges, Node source, Node target) {
    Iterator it = edges.iterator();
    while (it.hasNext()) {
      Edge edge = (Edge) it.next();
      if (edge.getSource() == source && edge.getTarget() == target) {
        return true;
      }
    }
    return false;
  }

  /** Cuts every link of this node in graph, in both directions. */
  void cutLinks(Graph graph) {
    // Only the neighbours' successor and predecessor sets are updated here; their incoming and
    // outgoing edge sets are left as they are.
    Adjacency adj = (Adjacency) adjacency.remove(graph);
    if (adj == null) {
      return;
    }
    Iterator it = adj.successors.iterator();
    while (it.hasNext()) {
      ((Node) it.next()).getAdjacency(graph).predecessors.remove(this);
    }
    it = adj.predecessors.iterator();
    while (it.hasNext()) {
      ((Node) it.next()).getAdjacency(graph).successors.remove(this);
    }
  }

  /** The label, so that messages name the node. */
  public String toString() {
    String label = getLabel();
    // A node without a label falls back to the inherited toString.
    return (label != null) ? label : super.toString();
  }
}
