package ixnorel.cwi.structure;

import java.util.ArrayList;
import java.util.Iterator;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.framework.PropertyInfo;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.PropertyMismatch;

/**
 * An implementation of a Fission measure. The Fission 
 * measure is a node-centric measure. It is actually derived from
 * the NeighborValueMetric.
 *
 * @see NeighborValueMetric
 * @see EdgeCountMetric
 * @see Metric
 */
public class FissionMetric extends Metric implements DebugConstants {
  private static Debug s_debug = new Debug("FissionMetric");
  public final static String Name = "Fission Metric";
  /**
   * Key passed to getOrMakeMetric. calculateValue(ArrayList) casts the returned metric to
   * NeighborValueMetric, so another metric type under this name throws ClassCastException.
   */
  public final static String subMetricName = "NeighborValueMetric";
  /**
   * Static and shared by all instances and graphs. Each calculateGlobally call appends one entry
   * per node, and this class never clears it.
   */
  public static ArrayList metricList = new ArrayList();

  public FissionMetric() {
  }

  /**
   * Instantiate a Fission metric object using the Fission algorithm.
   *
   * @param element  the element whose value this metric represents
   * @param graph    the graph to which this element is associated
   */
  public FissionMetric(Element element, Graph graph) {
    super(element, graph);
  }

  public Expression setRequirements() {
    Expression requirements = new Expression();
    return requirements;
  }

  public String getName() {
    return Name;
  }

  public static String getLabel() {
    return Name;
  }

  /**
   * Return the value of the Metric, or null if the element is not a Node
   */

  public MetricValue calculateValue() {
    //the metric is Node centric
    if (element instanceof Node) {
      //get the metric
      MetricValue currentVal = element.getOrMakeMetric(subMetricName, graph).calculateValue();
      // The same MetricDouble is reused across calls, so earlier returned values change when this
      // metric is recalculated.
      if (metricValue == null) {
	    metricValue = new MetricDouble();
      }
      metricValue.setValue(currentVal);
      return metricValue;
    }

    return null;
  }

  public MetricValue calculateValue(ArrayList attractors) {
    //the metric is Node centric
    if (element instanceof Node) {
      //get the metric
      MetricValue currentVal = ((NeighborValueMetric)element.getOrMakeMetric(subMetricName, graph)).calculateValue(attractors);
      if (metricValue == null) {
	    metricValue = new MetricDouble();
      }
      metricValue.setValue(currentVal);
      return metricValue;
    }

    return null;
  }

  public void calculateGlobally() {
    s_debug.log(2,"Entering Fission:calculateGlobally()"+" with graph: "+ graph);
    s_debug.log(2,"Number of nodes in graph is: "+graph.getNumberOfNodes());
    // For a single-node graph, the exception is only printed, not thrown, and the calculation
    // continues.
    if (graph.getNumberOfNodes()==1){
      Exception exception = new PropertyMismatch();
      exception.printStackTrace();
    }
    Metric nodeMetric = null;
    // Eight rounds. Only in the last round (i == 7) are results logged, collected in metricList
    // and fed to the graph statistics.
    int maxPath = 8;
    for (int i=0; i < maxPath; i++) {
      Traversal nodesTrav = graph.getNodeTraversal();
      Iterator hit = nodesTrav.iterator();
      while (hit.hasNext()) {
        Node currentNode = (Node)hit.next();
        nodeMetric = currentNode.getOrMakeMetric(getName(), graph);
        nodeMetric.calculateValue();
	    if (i == maxPath -1) {
	      s_debug.log(2,"Node "+currentNode.getLabel()+" has value "+nodeMetric.getOrCalculateValue());
          metricList.add(nodeMetric);
	      graph.updateStatistics(nodeMetric);
	    }
      }
      // shift metric values
      hit = nodesTrav.iterator();
      // Shifting is a separate pass after every node of the round has been computed, so no
      // sub-metric is shifted in the middle of a round.
      while (hit.hasNext()) {
	    Node currentNode = (Node)hit.next();
        currentNode.getOrMakeMetric(subMetricName, graph).shiftValues();
      }
    }
  }

  public double density (double x, Graph graph, PropertyInfo options) {
    //placeholder value; no density calculation is done
    return (1.0);
  }

  public double inverseDensity (double prob, Graph graph, PropertyInfo options) {
    //placeholder value; no density calculation is done
    return (100.0);
  }

  public String dependentEntries(){
    // Colon-separated, fully qualified class names of the metrics this one depends on.
    String parseEntry = "ixnorel.cwi.structure.NeighborValueMetric"
    +":ixnorel.cwi.structure.EdgeCountMetric";

    return parseEntry;

  }
}
