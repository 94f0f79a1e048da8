package ixnorel.cwi.structure;

/** A directed link from a source Node to a target Node. */
public class Edge extends Element {
  private Node source;
  private Node target;

  public Edge(Node source, Node target) {
    this.source = source;
    this.target = target;
  }

  public Node getSource() {
    return source;
  }

  public Node getTarget() {
    return target;
  }

  /** Used by Graph.replace to move an end onto another node. */
  void setEnds(Node source, Node target) {
    this.source = source;
    this.target = target;
  }
}
