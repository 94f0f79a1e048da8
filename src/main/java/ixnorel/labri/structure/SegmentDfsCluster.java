package ixnorel.labri.structure;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Clustering;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.FactoryEntry;

/**
 * Clustering by DFS using the segment function to cut off
 */
public class SegmentDfsCluster extends Clustering implements FactoryEntry {

	static public final String Name = "Segment DFS Cluster";

	public SegmentDfsCluster() {
		super();
	}

	// creates a hierarchical graph
	public Graph cluster( Graph startGraph,
			String metricProperty,
			Graph graphContext,
			Graph resultGraph,
			Graph overviewDiagram,
			int clusterLayer ) {

		// 'S' cuts on the maximal segment length. startGraph doubles as the initial graph, so the
		// threshold dialog is shown. metricProperty and graphContext are not used.
		return TreeDfsCluster.treeDfsClustering(startGraph,
				startGraph,
				resultGraph,
				overviewDiagram,
				clusterLayer,
				'S', //use Segment Function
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
