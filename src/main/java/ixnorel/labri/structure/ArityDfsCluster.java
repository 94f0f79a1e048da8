package ixnorel.labri.structure;

import ixnorel.cwi.framework.Expression;
import ixnorel.cwi.structure.Clustering;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.FactoryEntry;

/**
 * Clustering by DFS using the arity function to cut off
 */
public class ArityDfsCluster extends Clustering implements FactoryEntry {

	static public final String Name = "Arity DFS Cluster";

	public ArityDfsCluster() {
		super();
	}

	// creates a hierarchical graph
	public Graph cluster( Graph startGraph,
			String metricProperty,
			Graph graphContext,
			Graph resultGraph,
			Graph overviewDiagram,
			int clusterLayer ) {

		// startGraph is passed as both start and initial graph, so this top-level call shows the
		// threshold dialog and seeds the overview. metricProperty and graphContext are not used.
		return TreeDfsCluster.treeDfsClustering(startGraph,
				startGraph,
				resultGraph,
				overviewDiagram,
				clusterLayer,
				'A', //use Arity Function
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
