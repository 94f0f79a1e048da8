package ixnorel.labri.structure;

import java.util.Iterator;

import javax.swing.JOptionPane;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Cluster;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Metric;
import ixnorel.cwi.structure.MetricValue;
import ixnorel.cwi.structure.Node;

/**
 * Hierarchical clustering of trees by DFS, cutting off subtrees with statistical functions on tree metrics
 */
public class TreeDfsCluster {

	static public final String Name = "TreeDfsCluster";
	
	static public final String arityName = "ArityMetric";
	static public final String nodeName = "NodeMetric";
	static public final String leafName = "LeafMetric";
	static public final String segmentName = "SegmentMetric";

	public String getName() {
		return Name;
	}

	public Expression setRequirements() {

		Expression requirements = null;

		// graph is acyclic
		requirements = Expression.addRequirement(requirements, "isAcyclic", Boolean.TRUE);
		// graph is directed
		requirements = Expression.addRequirement(requirements, "isDirected", Boolean.TRUE);

		return requirements;
	}

	/**
	 * <BR> Create a hierarchical graph
	 * @param typeOfClustering use a statistic function can be 'A'(arity function), 'S'(segment function) or 'B'(bi-metric function => Arity & Segment functions). 
	 * @return the Graph with cluster(s) created.
	 */
	public static Graph treeDfsClustering(Graph startGraph,
			Graph initialGraph,
			Graph resultGraph,
			Graph overviewDiagram,
			int clusterLayer,
			char typeOfClustering, // use a statistic function
			boolean showOptionsDialog) {

		// Only the top-level call asks; recursive calls pass false. Closing the dialog (-1) or
		// choosing the first option keeps 0.05.
		if (showOptionsDialog){
			Object[] options = { " 5% ", " 10% ", " 20% " };
			double d = 0.05; // default threshold
			int n = JOptionPane.showOptionDialog(null, "choose a value ? ", "choice for threshold",
					JOptionPane.YES_NO_CANCEL_OPTION, 
					JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if (n==1) d = 0.1;
			else if (n==2) d = 0.2;
			Double valueAsDouble = new Double(d);
			// store the threshold in the initial graph property
			initialGraph.setProperty("TreeDfsThreshold", valueAsDouble);
		}

		// Every recursion level names its clusters one layer deeper. Labels always use arityName,
		// whatever the clustering type.
		clusterLayer = clusterLayer + 1;
		String goodName = "Good Clusterlayer "+clusterLayer+" : "+arityName;
		String badName = " Bad ClusterLayer "+clusterLayer+" : "+arityName;

		// Only the top-level call puts the start graph into the overview.
		if(startGraph == initialGraph) {
			overviewDiagram.add(startGraph);
		}

		// A graph without edges has no subtree left to cut.
		if (startGraph.getNumberOfEdges() == 0) return resultGraph; // all clustered

		// factory the graph created
		Cluster goodCluster = new Cluster(goodName, clusterLayer);
		goodCluster.setProperty("isDirected", Boolean.TRUE);
		// The recursive call uses goodCluster as both start graph and graph context, so the
		// threshold must be copied onto it. Without it getThreshold gives 0.0.
		setThreshold(goodCluster, getThreshold(startGraph));	
		// factory the nodes excluded from the factory 'good' graph	
		Cluster badCluster = new Cluster(badName, clusterLayer);

		// buffer for calculating the arity metric fct
		Graph buffer = new Graph();

		// Entry nodes are the tree roots. One buffer is shared by all of them.
		Iterator startIterator = startGraph.getEntryNodes();
		// factory the candidats tree clusters
		while (startIterator.hasNext()) {
			Node currentNode = (Node) startIterator.next(); // => toutes les entry node => pour créer ce buffer 
			// Must run before routing, because routing removes cut descendants from the buffer.
			duplicateTreesNodes(currentNode, startGraph, buffer);
			
			switch (typeOfClustering){
					case 'A' :	// if Arity Function
						routeAndCalculateArityFunction(currentNode, startGraph, buffer, badCluster);
						break;
					case 'B' :	// if bi-metric Function
						routeAndCalculateAritySegmentFunction(currentNode, startGraph, buffer, badCluster);
						break;
					case 'S' : // if Segment Function
						routeAndCalculateSegmentFunction(currentNode, startGraph, buffer, badCluster);
						break;
					// Any other type cuts nothing, so the bad cluster stays empty and no recursion
					// follows.
					default : 
			}			
			// factory other candidats tree clusters
			factoryResultGraph(currentNode, buffer, goodCluster);
		}
		buffer = null;

		// if there is some bad cluster added in the factory at least 1 time  => iteration with this cluster.
		// hierarchical by reccursive call			
		if (badCluster.getNumberOfNodes() != 0) {
			// Every return path gives back resultGraph, so clusteredGraph is that same object.
			Graph clusteredGraph = treeDfsClustering(goodCluster, initialGraph, resultGraph,
					overviewDiagram, clusterLayer, typeOfClustering, false);
			startGraph.add(clusteredGraph, clusteredGraph.getLabel());
			resultGraph.add(clusteredGraph);
			overviewDiagram.add(goodCluster);
			// Overview edges link the start graph to both of its clusters.
			Edge newEdge1 = new Edge(startGraph, goodCluster);
			overviewDiagram.add(newEdge1);
			overviewDiagram.add(badCluster);
			Edge newEdge2 = new Edge(startGraph, badCluster);
			overviewDiagram.add(newEdge2);
		}
		return resultGraph;				
	}

	/**
	 * Route the subtree of the node, calculate the arity function if there is necessary.
	 * @return true if there is some cluster created at subtree's level.
	 */
	private static boolean routeAndCalculateArityFunction(Node node, 
			Graph graphContext,
			Graph buffer,
			Cluster badCluster) {

		// Post-order: children are handled first, and a node is tested only if nothing below it
		// was cut. Each root-to-leaf path therefore gets at most one cut, at the lowest failing
		// node. Leaves are never tested. Metrics are taken in graphContext, which cuts do not
		// change.
		Iterator it = node.getSuccessors(graphContext);
		boolean result = false;
		if (it.hasNext()) { 
			while (it.hasNext()) {
				Node aSuccessor = (Node) it.next();
				// |= instead of || keeps visiting the remaining siblings after a cut.
				result |= routeAndCalculateArityFunction(aSuccessor, graphContext, buffer, badCluster); 	// OR on result for knowing if there is some
															// cluster created in space file.
			}
			if (result == false) { // if there is not a cluster created in space file => we must check this node.

				Metric arityMetric = node.getOrMakeMetric(arityName, graphContext);
				MetricValue arityMetricValue = arityMetric.getOrCalculateValue();
				double arityValue = ((Double)arityMetricValue.getValue()).doubleValue();

				Metric nodeMetric = node.getOrMakeMetric(nodeName, graphContext);
				MetricValue nodeMetricValue = nodeMetric.getOrCalculateValue();
				double nodeValue = ((Double)nodeMetricValue.getValue()).doubleValue();

				Metric leafMetric = node.getOrMakeMetric(leafName, graphContext);
				MetricValue leafMetricValue = leafMetric.getOrCalculateValue();
				double leafValue = ((Double)leafMetricValue.getValue()).doubleValue();

				// Statistic returning false means the subtree is cut.
				if ((!Statistic.arityFunction(arityValue, leafValue, nodeValue, getThreshold(graphContext)))) {
					// if the arity function is false => factory the node and the subtree
					addAndRemoveSuccessors(node, graphContext, buffer, badCluster);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Route the subtree of the node, calculate the segment function if there is necessary.
	 * @return true if there is some cluster created at subtree's level.
	 */
	private static boolean routeAndCalculateSegmentFunction(Node node, 
			Graph graphContext,
			Graph buffer,
			Cluster badCluster) {

		// Same scheme as the arity routing, testing the maximal segment length ([1]).
		Iterator it = node.getSuccessors(graphContext);
		boolean result = false;
		if (it.hasNext()) { 	
			while (it.hasNext()) { 
				Node aSuccessor = (Node) it.next();
				result |= routeAndCalculateSegmentFunction(aSuccessor, graphContext, buffer, badCluster); // OR on result for knowind if there is some
															   // cluster created in space file.
			}		
			if (result == false) { // if there is not a cluster created in space file => we must check this node.

				Metric segmentMetric = node.getOrMakeMetric(segmentName, graphContext);
				MetricValue segmentMetricValue = segmentMetric.getOrCalculateValue();
				double [] segmentValue = (double[])segmentMetricValue.getValue();

				Metric nodeMetric = node.getOrMakeMetric(nodeName, graphContext);
				MetricValue nodeMetricValue = nodeMetric.getOrCalculateValue();
				double nodeValue = ((Double)nodeMetricValue.getValue()).doubleValue();

				Metric leafMetric = node.getOrMakeMetric(leafName, graphContext);
				MetricValue leafMetricValue = leafMetric.getOrCalculateValue();
				double leafValue = ((Double)leafMetricValue.getValue()).doubleValue();

				if ((!Statistic.segmentFunction(segmentValue[1], leafValue, nodeValue, getThreshold(graphContext)))){
					// if the segment function is false => factory the node and the subtree
					addAndRemoveSuccessors(node, graphContext, buffer, badCluster);
					result = true;
				}
			}	
		}
		return result;
	}
	
	/**
	 * Route the subtree of the node, calculate the arity and the segment function if there is necessary.
	 * @return true if there is some cluster created at subtree's level.
	 */
	private static boolean routeAndCalculateAritySegmentFunction(Node node, 
																																			Graph graphContext, 
																																			Graph buffer,
																																			Cluster badCluster) {

		// Same scheme as the arity routing, testing arity and maximal segment length together.
		Iterator it = node.getSuccessors(graphContext);
		boolean result = false;
		if (it.hasNext()) { 
			while (it.hasNext()) { 
				Node aSuccessor = (Node) it.next();
				result |= routeAndCalculateAritySegmentFunction(aSuccessor, graphContext, buffer, badCluster); // OR on result for knowind if there is some
				   																							   // cluster created in space file.
			}	
			if (result == false) {	 // if there is not a cluster created in space file => we must check this space file in this node.
				
				Metric arityMetric = node.getOrMakeMetric(arityName, graphContext);
				MetricValue arityMetricValue = arityMetric.getOrCalculateValue();
				double arityValue = ((Double)arityMetricValue.getValue()).doubleValue();

				Metric segmentMetric = node.getOrMakeMetric(segmentName, graphContext);
				MetricValue segmentMetricValue = segmentMetric.getOrCalculateValue();
				double [] segmentValue = (double[])segmentMetricValue.getValue();

				Metric nodeMetric = node.getOrMakeMetric(nodeName, graphContext);
				MetricValue nodeMetricValue = nodeMetric.getOrCalculateValue();
				double nodeValue = ((Double)nodeMetricValue.getValue()).doubleValue();

				Metric leafMetric = node.getOrMakeMetric(leafName, graphContext);
				MetricValue leafMetricValue = leafMetric.getOrCalculateValue();
				double leafValue = ((Double)leafMetricValue.getValue()).doubleValue();

				if ((!Statistic.aritySegmentFunction(arityValue, segmentValue[1], leafValue, nodeValue, getThreshold(graphContext))) ){
					// if the bi-metric function is false => factory the node and the subtree
					addAndRemoveSuccessors(node, graphContext, buffer, badCluster);
					result = true;
				}								
			}	
		}	
		return result;
	}
	
	/**
	 * Factory the node and all his successors
	 */
	private static void addAndRemoveSuccessors(Node node, Graph graphContext, Graph buffer, Cluster badCluster) {

		// Follows successors in graphContext, so the whole original subtree lands in badCluster.
		badCluster.add(node);
		Iterator it = node.getSuccessors(graphContext);
		while (it.hasNext()) {
			Node aSuccessor = (Node) it.next();
			badCluster.add(aSuccessor);
			buffer.remove(aSuccessor);
			addAndRemoveSuccessors(aSuccessor, graphContext, buffer, badCluster);
		}
	}

	/**
	 * Create a copy of the subtree
	 */
	private static void duplicateTreesNodes(Node node, Graph graphContext, Graph buffer) {

		// Copies successor and predecessor links into the buffer context so later walks over the
		// buffer see the same tree. Needs an acyclic graph to end.
		buffer.add(node);
		Iterator it = node.getSuccessors(graphContext);
		while (it.hasNext()) {
			Node aSuccessor = (Node) it.next();
			buffer.add(aSuccessor);
			node.addSuccessor(aSuccessor, buffer);	
			aSuccessor.addPredecessor(node, buffer);
			duplicateTreesNodes(aSuccessor, graphContext, buffer);	
		}

	}


	/**
	 * Factory the tree in the Graph (graph of the future temporary cluster)
	 */
	private static void factoryResultGraph(Node node, Graph buffer, Cluster clusterContext){
		// Walks the buffer's links, so descendants removed by a cut are left out. New Edge objects
		// are created for the cluster.
		clusterContext.add(node);
		Iterator it = node.getSuccessors(buffer);	
		while (it.hasNext()) { 
			Node aSuccessor = (Node) it.next();
			clusterContext.add(aSuccessor);
			node.addSuccessor(aSuccessor, clusterContext);	
			Edge newEdge = new Edge(node, aSuccessor);
			clusterContext.add(newEdge);
			factoryResultGraph(aSuccessor, buffer, clusterContext);
		}
	}

	/**
	 * A graph without the property gives a threshold of 0.0.
	 */
	private static double getThreshold(Graph g) { 
		Double value = (Double) g.getProperty("TreeDfsThreshold");
		if (value==null) return 0.0;
		else return value.doubleValue();
	}
  
	// property must be properly set in the startGraph initialGraph
	private static void setThreshold(Graph g, double d) { 
		// Stored under the same key that getThreshold reads.
		Double valueAsDouble = new Double(d);
		g.setProperty("TreeDfsThreshold", valueAsDouble);
	}

}
