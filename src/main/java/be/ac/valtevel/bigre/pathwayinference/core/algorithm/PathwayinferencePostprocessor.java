package be.ac.valtevel.bigre.pathwayinference.core.algorithm;

import be.ac.ucl.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityWeak;
import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.core.ResultGraph;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Algorithm for post-processing an inferred pathway. 
 * The post-processing procedure relies on the procedure of the
 * K Shortest Paths algorithm.
 *
 */
public class PathwayinferencePostprocessor extends AbstractPathwayinference {
	
	/** the inferred pathway */
	private GraphDataLinker _inferredPathway;	
	
	/** result paths of pathway inference */
	private Vector<Vector<Data>> _resultVector;
	
	/** connected components of inferred pathway */
	private List<Graph> _connectedComponents;
	
	/** set of seed groups to which no node could be connected in the UVC */
	private HashSet<String> _orphanSuperGroups;
	
	/** parameters */
	private String _algorithm;	
	
	/** 
	 * set of edges that are finally in inferenced graph and
	 * have been introduced in post-processing
	 */
	private Set<String> _edgesIntroducedByPostprocessor;
	
	/** parameter of data used for filtering results */
	private Data _filterData;
	
	/** flag denoting whether post-processing is restricted to connections within seed groups */

	public boolean restrictToIntraGroupConnections = false;

	
	/** flag indicating whether post-processing was necessary */
	public boolean postProcessingNecessary = false;
	
	/** number of post-processing iterations required */
	public int iterationNumber = 0;
		
	
	/**
	 * Constructor
	 * @param inferredPathway
	 * @param metabolicGraphDataLinker
	 * @param seeds
	 * @param weightData
	 * @param kShortestPathsData
	 * @param configurationData
	 * @param algorithm
	 */
	public PathwayinferencePostprocessor(GraphDataLinker inferredPathway,
										 GraphDataLinker metabolicGraphDataLinker,
										 Groups seeds,
										 Data weightData,
										 Data kShortestPathsData,
										 Data configurationData,
										 String algorithm) {
		
		super.setMetabolicGraphDataLinker(metabolicGraphDataLinker);
		super.setSeeds(seeds);
		super.setKShortestPathData(kShortestPathsData);
		super.setConfigurationData(configurationData);
		super.setWeightsData(weightData);
		_algorithm = algorithm;
		_inferredPathway = inferredPathway;		
		_resultVector = new Vector<Vector<Data>>();
		init(configurationData);
	}

	
	/**
	 * Constructor
	 * @param resultVector
	 * @param metabolicGraphDataLinker
	 * @param seeds
	 * @param weightData
	 * @param kShortestPathsData
	 * @param configurationData
	 * @param algorithm
	 */
	public PathwayinferencePostprocessor(Vector<Vector<Data>> resultVector,
										 GraphDataLinker metabolicGraphDataLinker,
										 Groups seeds,
										 Data weightData,
										 Data kShortestPathsData,
										 Data configurationData,
										 String algorithm) {
		
		super.setMetabolicGraphDataLinker(metabolicGraphDataLinker);
		super.setSeeds(seeds);
		super.setKShortestPathData(kShortestPathsData);
		super.setConfigurationData(configurationData);
		super.setWeightsData(weightData);
		_algorithm = algorithm;
		// The caller's vector is kept, not copied, so paths appended in later rounds also show up
		// in the caller's vector.
		_resultVector = resultVector;		
		// The "Dummy" identifier marks that no pathway was given; execute then builds the pathway
		// from the result vector instead, and skips post-processing if that vector is empty too.
		_inferredPathway = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy")); // dummy
		init(configurationData);
	}	
		
	
	/**
	 * Initializes the object
	 */
	private void init(Data configurationData) {

		_connectedComponents = new ArrayList<Graph>();
		_orphanSuperGroups = new HashSet<String>();
		
		_subgraph = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
		// The annotation must hold a Boolean, or the cast throws.
		if(configurationData.hasAnnotation("PARAM", "intraClusterConnecting")) {
			restrictToIntraGroupConnections = (Boolean)configurationData.getAnnotation("PARAM", "intraClusterConnecting");
		}
		
	    // info to filter results
		ArrayList<String> order = new ArrayList<String>();
		order.add("rank");
		
		_filterData = Data.newData("filter data");
		// The filter keeps a rank bound of 1.0, with the rank as the only ordering key.
		_filterData.put("rank", "up", 1.0);
		_filterData.put("order", "order", order);
		
		_edgesIntroducedByPostprocessor = new HashSet<String>();
	}
	
	
	/**
	 * Checks if post-processing is necessary
	 * @param seedGroups
	 * @param inferredPathway
	 * @return True if post-processing is necessary
	 */
	private boolean checkNecessity(Groups seedGroups, GraphDataLinker inferredPathway) {
		
		boolean necessary = false;
		String superGroup = "";
		Set<String> superGroupMembers = new HashSet<String>();
		Set<Node> superGroupMemberNodeNeighbours = new HashSet<Node>();
		Node superGroupMemberNode;
		boolean oneMemberConnected = false; // keeps track of orphan supergroups
		int numberOfNonOrphanComponents = 0; // keeps track of number of components that are not orphan nodes plus corresponding orphan supergroups
		
		
		ConnectivityWeak weak = new ConnectivityWeak();
		_connectedComponents = weak.getConnectedComponents(inferredPathway.getGraph());
		_orphanSuperGroups = new HashSet<String>();
												
		// A single weakly connected component needs no further connecting.
		if(_connectedComponents.size() != 1) {
			/* check if all orphan nodes from the current inferred pathway 
			 * come from the same supergroup, correspondingly for each 
			 * connected component consisting of more than one seed group */
			necessary = true;
									
			for(Graph g : _connectedComponents) {			
				// A one-node component is an orphan node. The node must belong to at least one
				// supergroup, otherwise next() throws NoSuchElementException; only the first
				// supergroup is used.
				if(g.getNumNodes() == 1) { // one node component
					for(Node n : g.getNodes()) { // is always just one
						superGroup = seedGroups.getSuperGroupsOfMember(n.getIdentifier()).iterator().next();
					}
					// A supergroup counts as connected if any of its members in the pathway has a
					// neighbour, so its orphan node may stay unconnected.
					superGroupMembers = seedGroups.getMembersOfGivenLayerAndSuperGroup(seedGroups.getLayerNumber(), superGroup);
					for(String superGroupMember : superGroupMembers) {															
						if(inferredPathway.getGraph().hasNode(superGroupMember)) {
							superGroupMemberNode = inferredPathway.getGraph().getNode(superGroupMember); // get the equivalent node in the inferred graph data linker	
							if(inferredPathway.getGraph().hasNode(superGroupMemberNode)) {										
								superGroupMemberNodeNeighbours = inferredPathway.getGraph().getNeighbors(superGroupMemberNode);						
								if(!superGroupMemberNodeNeighbours.isEmpty()) {
									// if the current seed group has other members neighbour to one member, save this as a
									// supergroup that has connections to the pathway						
									oneMemberConnected = true;
								}
							}							
						} 
					}
					if(!oneMemberConnected) {
						_orphanSuperGroups.add(superGroup);
					}
					// Reset for each component, so one component's connected member does not mark
					// another supergroup as connected.
					oneMemberConnected = false; // reset
				}
				else {
					numberOfNonOrphanComponents += 1;
				}
			}						
		}
		else {//only if there is only one component and it is therefore fully connected, no postprocessing is necessary
			numberOfNonOrphanComponents +=1;
			necessary = false;
		}
		
		/* if there is a single non-orphan component and no orphan supergroups,
		 * post-processing is not necessary:
		 */
		if(numberOfNonOrphanComponents == 1 && _orphanSuperGroups.isEmpty())
			necessary = false;
				
		// With only orphan nodes there is no component to connect them to, so post-processing is
		// not tried.
		if(numberOfNonOrphanComponents == 0) { // only orphan nodes in the inferred graph
			necessary = false;
			LOGGER.warning("Inferred graph consists of orphan nodes only!");
		}
		
		return necessary;
	}
	
	
	/**
	 * Collects the seed node groups from the given seed nodes
	 * and the last inferred pathway
	 * @param seeds
	 * @param inferredPathway
	 * @return Groups object
	 */
	private Groups collectSeedGroups(Groups seeds, GraphDataLinker inferredPathway) {
		
		String superGroup= "";
		Groups newSeedGroups = new Groups();
		Groups filteredNewSeedGroups = new Groups();
		// The copy lets each orphan supergroup become a group only once, even if several of its
		// members are separate orphan nodes, while the original set still answers which
		// supergroups are orphan.
		Set<String> orphanSuperGroupsCopy = (Set<String>) _orphanSuperGroups.clone();
		Set<String> groupMembers = new HashSet<String>();
		Set<String> groupsToFilter = new HashSet<String>();
		String originalGroup = "";
		int componentIndex = 0;
		int memberCounter = 0;
		boolean componentContainsAllGroupMembers = false;
			
		for(Graph component : _connectedComponents) { // new seeds from components remaining in the last inferred graph
			if(component.getNumNodes() == 1) { // one node component			
				// In restricted mode orphan nodes never become groups; only multi-node components
				// do.
				if(!restrictToIntraGroupConnections) {
					/*  If two or more supergroups are orphan, new groups will be formed for
					 *  all of them in order to allow connections to outside the last inferred graph.
					 *  If a supergroup is potentially connected, no new group is created and the 
					 *  orphan nodes do not have to be connected in the last step.
					 */
					for(Node n : component.getNodes()) { // is always just one
						superGroup = seeds.getSuperGroupsOfMember(n.getIdentifier()).iterator().next();
					}
					if(_orphanSuperGroups.contains(superGroup)) { // add each orphan supergroup as new group to collected groups!
						if(orphanSuperGroupsCopy.contains(superGroup)) // in order to keep only one orphan node of each originating group
						{
							newSeedGroups.addGroup(seeds.getMembersOfGivenLayerAndSuperGroup(seeds.getLayerNumber(), superGroup), superGroup);
							orphanSuperGroupsCopy.remove(superGroup);
						}
					}	
				}
			}
			else {				
				// Only the seed members of a component form its group. The index counts only
				// multi-node components, so names run connectedComponent_0, connectedComponent_1
				// and so on.
				groupMembers = new HashSet<String>();				
				for(Node node : component.getNodes()) {					
					if(super.getSeeds().containsMember(node.getIdentifier())) {
						groupMembers.add(node.getIdentifier());
					}
				}
				newSeedGroups.addGroup(groupMembers, "connectedComponent" + "_" + componentIndex);
				componentIndex ++;
			}
		}

		// if only intra-group connections are computed, groups that cannot or need not be connected further are excluded from result seed groups:
		if(restrictToIntraGroupConnections) {
			
			// for each group, check if these group members are in the same component with all other group members
			for(String group : seeds.getLayer(0)) {
				
				memberCounter = 0; // how many group members are in the inferred graph
				
				groupMembers = seeds.getMembersOfGroup(group);				
				for(String groupMember : groupMembers) {					
					if(inferredPathway.getGraph().hasNode(groupMember)) {
						memberCounter ++;
					}
				}
				// With one member present there is nothing to connect within the group. With no
				// member present the group is not filtered.
				if(memberCounter == 1) { // group only contains one member in the inferred graph,
					// no post-processing possible with this group
					groupsToFilter.add(group);
				}
				
				else if(memberCounter > 1) { // group contains more than one member in the inferred graph
					
					for(Graph connectedComponent : _connectedComponents) {						
						// The group is filtered once every member lies in the same component. For
						// example, if members a and b are both in component {a, b, c}, the group
						// needs no more work.
						componentContainsAllGroupMembers = true;
						for(String groupMember : groupMembers) {
							if(!connectedComponent.hasNode(groupMember)) {
								componentContainsAllGroupMembers = false;
							}
						}
						if(componentContainsAllGroupMembers) {
							groupsToFilter.add(group);
							break;
						}
					}
				}
			}
				
			// removing all groups that are in groupsToFilter:
			for(String group :  newSeedGroups.getLayer(0)) {
				
				groupMembers = newSeedGroups.getMembersOfGroup(group);
				for(String groupMember : groupMembers) {
					
					// Each member is judged by its first original group. A new group whose members
					// are all dropped is never created, because only members are added.
					originalGroup = seeds.getGroupsOfMember(groupMember).iterator().next();
					if(!groupsToFilter.contains(originalGroup)) {
						filteredNewSeedGroups.addGroupMember(groupMember, group);
					}
				}
			}
			newSeedGroups = filteredNewSeedGroups;
		}		
		
		LOGGER.info("New seed groups: " + newSeedGroups);
		return newSeedGroups;
	}
	
	
	/**
	 * The pathway inference procedure with the given
	 * seed groups without post-processing
	 * @param seeds
	 * @return the inferred pathway
	 */
	private GraphDataLinker doPathwayInference(Groups seeds) {
		
		Vector<Vector<Data>> pathDataVector = new Vector<Vector<Data>>();
		GraphDataLinker inferredPathway = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy")); // dummy
		PathwayinferenceLauncher pathwayinferenceLauncher = new PathwayinferenceLauncher();
				
		// Fewer than two groups leave nothing to connect. The "Dummy" linker is returned, which
		// stops the loop in execute.
		if(seeds.isEmpty()) {
			if(restrictToIntraGroupConnections) {
				LOGGER.info("No seed groups remained after restriction to intra-group connections!");				
			}
			else {
				LOGGER.info("No seed node groups. Post-processing is stopped.");				
			}			
		}
		else if(seeds.getLayerSize(0) < 2) {
			if(restrictToIntraGroupConnections) {
				LOGGER.info("Less than two seed groups remained after restriction to intra-group connections!");				
			}
			else {
				LOGGER.info("Less than two seed node groups. Post-processing is stopped."); 				
			}			
		}
		else {
			pathwayinferenceLauncher.setAlgorithm(_algorithm);
			pathwayinferenceLauncher.setMetabolicGraphDataLinker(super.getMetabolicGraphDataLinker());
			pathwayinferenceLauncher.setConfigurationParams(super.getConfigurationData());
			pathwayinferenceLauncher.setKShortestPathParams(super.getKShortestPathData());
			pathwayinferenceLauncher.setWeightsData(super.getWeightsData());
			// The weights are already set, so the launcher does not set them again.
			pathwayinferenceLauncher.reaAndKWalksWeightsSet = true; // boolean flag to tell the launcher, that the weights are set already
			pathwayinferenceLauncher.verbose = verbose; // set verbose also for pathwayinferenceLauncher
			pathwayinferenceLauncher.overwrite = false; // don't write output from additional launchers
			pathwayinferenceLauncher.setSeedNodes(seeds);
			pathwayinferenceLauncher.launchPathwayinference();
			
			if(!pathwayinferenceLauncher.isInferenceFailed()) {
				pathDataVector = pathwayinferenceLauncher.getResultPathsVector();
				// Paths are appended only when the processor was built from a non-empty result
				// vector.
				if(!_resultVector.isEmpty()) {					
					_resultVector.addAll(pathDataVector);					
				}				
				// Only the rank-1 result becomes the new pathway.
				inferredPathway = pathwayinferenceLauncher.getInferredGraphDataLinkerOfGivenRank(1); // only the top-ranking results
				//Determine which edges are new (introduced by post-processing)
				for (Arc a : inferredPathway.getGraph().getArcs()) {
					// Arcs are compared with the starting pathway, not the previous round, so the
					// set collects the new arcs from every round.
					if (_inferredPathway.getGraph().hasArc(a.getIdentifier()) == false) {
						this.getEdgesIntroducedByPostprocessor().add(a.getIdentifier());
					}	
				}
				return inferredPathway;
			}
			else {
				return inferredPathway; // dummy graph data linker
			}			
		}
		return inferredPathway; // dummy graph data linker	
	}
		
	
	/**
	 * The union keeps every node and arc of earlier rounds, so the pathway only grows from round
	 * to round.
	 */
	private GraphDataLinker mergeResults(GraphDataLinker inferredPathway, GraphDataLinker updatedInferredPathway) {
			
		/* union of the previously inferred pathway and the updated one
		 */
		return BranoTix.unionGraphDataLinker(inferredPathway, updatedInferredPathway);
	}
	
	/*
	 * (non-Javadoc)
	 * @see be.ac.valtevel.bigre.pathwayinference.core.algorithm.AbstractPathwayinference#execute()
	 */
	@Override
	public void execute() {
		
		LOGGER.info("Start post-processing.");
		
		boolean isPreprocessing = false;
		
		if(super.getConfigurationData().hasAnnotation("PARAM", "Seed_Preproc")) {
			isPreprocessing = (Boolean)super.getConfigurationData().getAnnotation("PARAM", "Seed_Preproc");
			// Seed pre- and post-processing are switched off while the nested launchers run, so a
			// round does not recursively pre- or post-process its own seeds. Both flags are set
			// back at the end, but only if execute returns normally; Seed_Postproc is then always
			// true, whatever it was before.
			super.getConfigurationData().replace("PARAM", "Seed_Preproc", false);
		}
		super.getConfigurationData().replace("PARAM", "Seed_Postproc", false);
		int counter = 0;
		boolean success = true;
		boolean necessary = false; 
		
		if(!_resultVector.isEmpty() || !_inferredPathway.getGraph().getIdentifier().equals("Dummy")) {
		
			// compute the result graph from the pathways of the result vector:
			if(!_resultVector.isEmpty()) {
				ResultGraph resultGraph = new ResultGraph(_resultVector, super.getMetabolicGraphDataLinker(), (String)super.getKShortestPathData().getAnnotation("PARAM", "EXCLUSION_ATTRIBUTE"));
				resultGraph.filterResultTables(_filterData);
				_inferredPathway = resultGraph.getResultGraphDataLinker();
			}
			
			// post-processing procedure
			GraphDataLinker inferredPathway = BranoTix.copyGraphDataLinker(_inferredPathway);
			GraphDataLinker postprocessedPathway = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy")); // dummy graph data linker			
			necessary = checkNecessity(super.getSeeds(), inferredPathway);
			
			while(success) {			
				if(necessary) {
					LOGGER.info("Round " + counter + " of post-processing.");
					postprocessedPathway = doPathwayInference(collectSeedGroups(super.getSeeds(), inferredPathway));
						
					// The launcher returns the "Dummy" graph when it was not run or failed, which
					// ends the loop after this round.
					if(postprocessedPathway.getGraph().getIdentifier().equals("Dummy")) {
						success = false;
					}				
					 
					/* if post-processing was successful, merge the result of previous post-processing
					 * step with new results and continue post-processing if necessary
					 */
					if(success) {					
						inferredPathway = mergeResults(inferredPathway, postprocessedPathway);
					}
					necessary = checkNecessity(super.getSeeds(), inferredPathway);
					counter++;						
				}
				else {
					// A counter of zero means the very first check found the pathway already
					// connected.
					if(counter == 0) {
						postProcessingNecessary = false;
						LOGGER.info("Post-processing is not necessary!");						
					}
					else {
						postProcessingNecessary = true;
					}
					break;
				}
			}
			_subgraph = inferredPathway;
		}	
		else {
			LOGGER.warning("Empty inferred pathway provided! No post-processing possible!");
		}
		
		if(super.getConfigurationData().hasAnnotation("PARAM", "Seed_Preproc")) {
			super.getConfigurationData().replace("PARAM", "Seed_Preproc", isPreprocessing);
		}
		super.getConfigurationData().replace("PARAM", "Seed_Postproc", true);
		
		iterationNumber = counter;
		LOGGER.info("Post-processing done. Number of iterations: " + iterationNumber);
	}
	
	
	/**
	 * Gets the result paths of the result vector
	 * @return result vector
	 */
	@Override
	public Vector<Vector<Data>> getResult() {
		return _resultVector;
	}
	
	/**
	 * Gets the set of edges that have been introduced by the post-processing. 
	 * @return set of edge IDs
	 */
	public Set<String> getEdgesIntroducedByPostprocessor() {
		// The live set is returned, so changes by the caller affect later rounds.
		return _edgesIntroducedByPostprocessor;
	}
}
