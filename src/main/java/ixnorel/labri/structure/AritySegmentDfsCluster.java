package ixnorel.labri.structure;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Clustering;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.FactoryEntry;

/**
 * Clustering by DFS using both the arity and the segment function to cut off
 */
public class AritySegmentDfsCluster extends Clustering implements FactoryEntry {

	static public final String Name = "AritySegment DFS Cluster";

	public AritySegmentDfsCluster() {
		super();
	}

	// creates a hierarchical graph
	public Graph cluster( Graph startGraph,
			String metricProperty,
			Graph graphContext,
			Graph resultGraph,
			Graph overviewDiagram,
			int clusterLayer ) {

		// 'B' tests arity and segment length together. startGraph doubles as the initial graph, so
		// the threshold dialog is shown. metricProperty and graphContext are not used.
		return TreeDfsCluster.treeDfsClustering(startGraph,
				startGraph,
				resultGraph,
				overviewDiagram,
				clusterLayer,
				'B', //use Arity & Segment Function
				true );

	}
	
	public String getName() {
    return Name;
  }
	
	/**
	 * Matches the acyclic, directed requirements of the tree metrics it relies on.
	 */
	public Expression setRequirements() {
		
		Expression requirements = null;
	
    // graph is acyclic
    requirements = Expression.addRequirement(requirements, "isAcyclic", Boolean.TRUE);
    // graph is directed
    requirements = Expression.addRequirement(requirements, "isDirected", Boolean.TRUE);
		
    return requirements;
	}


}
