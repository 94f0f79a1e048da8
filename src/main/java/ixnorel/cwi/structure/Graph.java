package ixnorel.cwi.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ixnorel.cwi.framework.PropertyInfo;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/** A group of Nodes and Edges. */
public class Graph extends Node implements Cloneable, DebugConstants {
  private static Debug s_debug = new Debug("Graph");

  private Traversal nodeTraversal = new Traversal();
  private Traversal elementTraversal = new Traversal();
  private HashSet nodes = new HashSet();
  private HashSet edges = new HashSet();
  /** Maps a metric name to its GraphStatistics over this graph. */
  private HashMap statistics = new HashMap();

  public Graph() {
    properties = new PropertyInfo(this);
  }

  /** Adds a node, graph or edge to this graph; an edge joins its ends in this graph. */
  public void add(Element element) {
    if (nodes.contains(element) || edges.contains(element)) {
      return;
    }
    element.addGroup(this);
    elementTraversal.append(element);
    if (element instanceof Edge) {
      Edge edge = (Edge) element;
      edges.add(edge);
      edge.getSource().link(edge, this);
      edge.getTarget().link(edge, this);
    } else {
      nodes.add(element);
      nodeTraversal.append(element);
    }
  }

  /** Adds a graph under the given label. */
  public void add(Graph graph, String label) {
    graph.setLabel(label);
    add(graph);
  }

  /** Removes an element, with its side effects. */
  public void remove(Element element) {
    remove(element, new HashSet(), true);
  }

  /** Removes an element from this graph. */
  public void remove(Element element, HashSet removed, boolean sideEffects) {
    if (!nodes.contains(element) && !edges.contains(element)) {
      return;
    }
    s_debug.log(3, "remove()", element);
    elementTraversal.remove(element);
    element.removeFromGroup(this);
    removed.add(element);
    if (element instanceof Edge) {
      Edge edge = (Edge) element;
      edges.remove(edge);
      edge.getSource().unlink(edge, this);
      edge.getTarget().unlink(edge, this);
      return;
    }
    nodes.remove(element);
    nodeTraversal.remove(element);
    if (sideEffects) {
      Iterator it = ((Node) element).getEdges(this);
      while (it.hasNext()) {
        remove((Edge) it.next(), removed, sideEffects);
      }
      ((Node) element).cutLinks(this);
    }
  }

  /**
   * Puts newNode in the place of oldNode: the edges of oldNode in this graph now join newNode, and
   * oldNode leaves this graph. A node put in its own place stays as it is.
   */
  public void replace(Node oldNode, Node newNode) {
    if (oldNode == newNode) {
      return;
    }
    add(newNode);
    Iterator it = oldNode.getEdges(this);
    while (it.hasNext()) {
      Edge edge = (Edge) it.next();
      remove(edge);
      edge.setEnds(edge.getSource() == oldNode ? newNode : edge.getSource(),
                   edge.getTarget() == oldNode ? newNode : edge.getTarget());
      add(edge);
    }
    remove(oldNode);
  }

  public Object clone() {
    Graph copy = new Graph();
    copy.setLabel(getLabel());
    Element[] elements = toElementArray();
    for (int i = 0; i < elements.length; i++) {
      copy.add(elements[i]);
    }
    return copy;
  }

  public Element[] toElementArray() {
    ArrayList list = new ArrayList();
    Iterator it = nodeTraversal.iterator();
    while (it.hasNext()) {
      list.add(it.next());
    }
    it = elementTraversal.iterator();
    while (it.hasNext()) {
      Object element = it.next();
      if (element instanceof Edge) {
        list.add(element);
      }
    }
    return (Element[]) list.toArray(new Element[list.size()]);
  }

  public Traversal getNodeTraversal() {
    return nodeTraversal;
  }

  public Traversal getElementTraversal() {
    return elementTraversal;
  }

  public Iterator getEntryNodes() {
    return getEntryNodesSet().iterator();
  }

  public OrderedSet getEntryNodesSet() {
    OrderedSet entries = new OrderedSet();
    Iterator it = nodeTraversal.iterator();
    while (it.hasNext()) {
      Node node = (Node) it.next();
      if (node.getIncomingDegree(this) == 0) {
        entries.add(node);
      }
    }
    return entries;
  }

  public int getNumberOfNodes() {
    return nodes.size();
  }

  public int getNumberOfEdges() {
    return edges.size();
  }

  public Node getNodeWithLabel(String label) {
    Iterator it = nodeTraversal.iterator();
    while (it.hasNext()) {
      Node node = (Node) it.next();
      if (label.equals(node.getLabel())) {
        return node;
      }
    }
    return null;
  }

  public GraphStatistics getOrMakeGraphStatistics(String metricName) {
    GraphStatistics stats = (GraphStatistics) statistics.get(metricName);
    if (stats == null) {
      stats = new GraphStatistics(this, metricName);
      statistics.put(metricName, stats);
      stats.calculate();
    }
    return stats;
  }

  /** Records the value of a metric in this graph's statistics of it. */
  public void updateStatistics(Metric metric) {
    GraphStatistics stats = (GraphStatistics) statistics.get(metric.getName());
    if (stats == null) {
      stats = new GraphStatistics(this, metric.getName());
      statistics.put(metric.getName(), stats);
    }
    stats.updateStatistics(metric);
  }
}
