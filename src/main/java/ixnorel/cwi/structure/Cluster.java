package ixnorel.cwi.structure;

/** A Graph made by a Clustering, at a given layer of the cluster hierarchy. */
public class Cluster extends Graph {
  public Cluster(String label, int layer) {
    super();
    setLabel(label);
    setProperty("layer", new Integer(layer));
  }
}
