/*
 * Finds two node identifiers that bound a longest path in a small metabolic graph by running a
 * k-shortest-path search with unit weights and a very large rank count, then asking the resulting
 * graph for the ends of its longest path. The constructor checks the graph size and splits its
 * nodes into reaction and compound lists. execute() first gives every node a PublicId, then picks
 * a branch from whether starts and ends are empty and from the seed-only flags. Each branch builds
 * start and end identifier sets and hands them to doPathfinding, which stores the pair that
 * getNodePair returns, running execute lazily if needed.
 */
package be.ac.valtevel.bigre.pathwayinference.core.analysis;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathfindingLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.core.ResultGraph;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

/**
* This class gets as input parameters a GraphDataLinker and two ArrayList<String> (one for the start nodes and another one for the end nodes) and returns two identifiers of nodes
* from the given graph which define a longest path through it.
* If no start and end nodes are specified, a path with maximal cycle length will be detected.
* If only the start nodes are given, the longest path with that as start partner will be returned.
* <p>*If only the end nodes are given, the longest path with that as end partner will be returned.*</p>
* <p>If start and end nodes are given, this longest path will be returned.</p>
* <b>Attention:</b> This class can only be used for small graphs (at most maxNodeNumber nodes).
* <p>To run this class, the executable for k-shortest path detection is needed</p>
*
*/

public class LongestPathDetector {
	//INPUT DATA//
	private GraphDataLinker _inputGraphDataLinker;
	/**
	 * Start and end identifiers; an empty list means the side is left open and filled from the
	 * node lists below.
	 */
	private ArrayList<String> _starts;
	private ArrayList<String> _ends;
	/**
	 * Own copy of the graph's nodes, so shuffling it never reorders the graph's own collection.
	 */
	private ArrayList<Node> _nodes;
	private ArrayList<Node> _reactionNodes;
	private ArrayList<Node> _compoundNodes;

	//OUTPUT DATA//
	private ArrayList<String> _nodePair;
	/**
	 * An empty string means the launcher keeps its default executable location.
	 */
	private String _algorithmExecutableLocation = "";
	/**
	 * Set only at the end of execute(); while false, getNodePair() runs the detection itself.
	 */
	private boolean _detectionDone = false;

	/**
	 * Read by setInputGraphDataLinker during construction, so changing it afterwards does not
	 * affect the size check already made.
	 */
	public Integer maxNodeNumber = 100;
	public Integer maxPathNumber = 50;
	public Double timeOut = 2.0;

	/**
	 * If both seed flags are true, the reaction branches win in execute() because they are tested
	 * first.
	 */
	public boolean reactionSeedsOnly = false;
	public boolean compoundSeedsOnly = false;
	public boolean verbose = false;

	/**
	 * Construction can end the whole JVM when the graph has more than maxNodeNumber nodes.
	 */
	public LongestPathDetector(GraphDataLinker inputGraphDataLinker, ArrayList<String> startNodes, ArrayList<String> endNodes) {
		this.setInputGraphDataLinker(inputGraphDataLinker);
		this.setStarts(startNodes);
		this.setEnds(endNodes);
		this.setNodePair(new ArrayList<String>());

		_nodes = new ArrayList<Node>(this.getInputGraphDataLinker().getGraph().getNodes());
		_reactionNodes = new ArrayList<Node>();
		_compoundNodes = new ArrayList<Node>();
		MetabolicGraphAnalyser graphAnalyser = new MetabolicGraphAnalyser(inputGraphDataLinker, "");
		graphAnalyser.analyse();

		// Analyser identifiers are resolved back to Node objects of the same graph, so the
		// reaction and compound lists share nodes with _nodes.
		for(String nodeId: graphAnalyser.getReactionList()) {
			_reactionNodes.add(inputGraphDataLinker.getGraph().getNode(nodeId));
		}

		for(String nodeId: graphAnalyser.getCompoundList()) {
			_compoundNodes.add(inputGraphDataLinker.getGraph().getNode(nodeId));
		}
	}

	/**
	 * Resets the pair first, so a failed or empty search leaves whatever the result graph returns
	 * rather than a stale pair.
	 */
	private void doPathfinding(HashSet<String> hashStarts, HashSet<String> hashEnds) {
		this.setNodePair(new ArrayList<String>());
		Data kShortestPathData = Data.newData("k shortest path params");

		Integer maxPath = BranoTix.calculateMaximalPathNumber(this.getInputGraphDataLinker(), maxPathNumber);
		// Scales the rank count by graph size; for example, 50 from calculateMaximalPathNumber on
		// a 20-node graph gives NB_RANK = 1000, enough ranks to reach long paths beyond the short
		// ones.
		maxPath = maxPath * _nodes.size();
		if(verbose) {
			System.out.println(LongestPathDetector.class.getName() + " calculateMaximalPathNumber: max path number = " + maxPath);
		}
		kShortestPathData.put("PARAM", "NB_RANK", maxPath);
		// The maximum weight is left unbounded so no path is cut off by weight.
		kShortestPathData.put("PARAM", "MAX_WEIGHT", Integer.MAX_VALUE);
		kShortestPathData.put("PARAM", "EXCLUSION_ATTRIBUTE", "PublicId");

		PathfindingLauncher launcher = new PathfindingLauncher(hashStarts, hashEnds, "REA");
		launcher.setMetabolicGraph(this.getInputGraphDataLinker());
		launcher.setKShortestParams(kShortestPathData);
		launcher.filterPathLength = false;
		launcher.isREAGraph = false;
		launcher.verbose = verbose;
		launcher.nodeWeightsSet = true;
		launcher.timeOut = timeOut;

		if(this.getAlgorithmExecutableLocation().equals(""))
		{
			System.err.println(LongestPathDetector.class.getName() + " No algorithm executable location set! Default location will be used!");
		}
		else
		{
			launcher.setExecutableLocation(this.getAlgorithmExecutableLocation());
		}

		// Unit weights make each path's rank follow its length, not the node weights.
		launcher.weightPolicy="Unit_Weight";
		launcher.launchPathfinding();

		Vector<Vector<Data>> resultVector = new Vector<Vector<Data>>();

		// ResultGraph takes a vector of result lists, so the single launcher result is wrapped in
		// one.
		resultVector.add(launcher.getResult());
		ResultGraph result = new ResultGraph(resultVector, this.getInputGraphDataLinker(), "PublicId");
		if(verbose) {
			System.out.println(result.guideGraphToString("PublicId", false, "", true));
		}

		this.setNodePair(result.returnStartAndEndNodeOfLongestPath());
	}
	
	private void processCycleReactionsOnly() {
		// get(0) on the shuffled list picks a random reaction; it throws IndexOutOfBoundsException
		// if the graph has no reaction nodes.
		Collections.shuffle(_reactionNodes);
		ArrayList<String> start = new ArrayList<String>();
		start.add(_reactionNodes.get(0).getIdentifier());
		// Overwrites the starts, so a later execute() call finds starts set and takes the
		// start-given branch with this same node.
		this.setStarts(start);
		System.out.println("randomly selected start node: " + this.getStarts());
		this.processStartWithCycleReactionsOnly();
	}
	
	private void processCycleCompoundsOnly() {
		Collections.shuffle(_compoundNodes);
		ArrayList<String> start = new ArrayList<String>();
		start.add(_compoundNodes.get(0).getIdentifier());
		this.setStarts(start);
		System.out.println("randomly selected start node: " + this.getStarts());
		this.processStartWithCycleCompoundsOnly();
	}

	private void processCycle() {
		Collections.shuffle(_nodes);
		ArrayList<String> start = new ArrayList<String>();
		start.add(_nodes.get(0).getIdentifier());
		// Predecessors of the randomly chosen node, which is also _nodes.get(0) after the shuffle.
		ArrayList<Node> preds = new ArrayList<Node>(this.getInputGraphDataLinker().getGraph().getPredecessors(_nodes.get(0)));

		// Pathfinding runs unless the random node has exactly one predecessor; then the pair is
		// the node and that predecessor, and no pathfinding is run.
		if(preds.size() != 1) {
			this.setStarts(start);
			System.out.println("randomly selected start node: " + this.getStarts());
			this.processStartWithCycle();
		}
		else
		{
			// The pair is stored as the node followed by its single predecessor, appended to the
			// current pair list.
			_nodePair.add(start.get(0));
			_nodePair.add(preds.get(0).getIdentifier());
		}
	}
	
	private void processStartWithCycleReactionsOnly() {
		HashSet<String> hash_starts = new HashSet<String>();
		hash_starts.addAll(this.getStarts());
		HashSet<String> hash_ends = new HashSet<String>();
		// Every reaction becomes an end; with start {R1} and reactions {R1, R2, R3}, the ends are
		// {R2, R3}.
		for(int i = 0; i < _reactionNodes.size(); i++) {
			hash_ends.add(_reactionNodes.get(i).getIdentifier());
		}
		// Removing the starts keeps a start node from being paired with itself.
		hash_ends.removeAll(hash_starts);

		if(verbose) {
			System.out.println("end nodes reactions only: " + hash_ends);
		}

		this.doPathfinding(hash_starts, hash_ends);
	}
	
	private void processStartWithCycleCompoundsOnly() {
		HashSet<String> hash_starts = new HashSet<String>();
		hash_starts.addAll(this.getStarts());
		HashSet<String> hash_ends = new HashSet<String>();
		// Same as the reaction case, but the end set is built from compounds.
		for(int i = 0; i < _compoundNodes.size(); i++) {
			hash_ends.add(_compoundNodes.get(i).getIdentifier());
		}
		hash_ends.removeAll(hash_starts);

		if(verbose) {
			System.out.println("end nodes compounds only: " + hash_ends);
		}

		this.doPathfinding(hash_starts, hash_ends);
	}

	private void processStartWithCycle() {
		HashSet<String> hash_starts = new HashSet<String>();
		hash_starts.addAll(this.getStarts());
		HashSet<String> hash_ends = new HashSet<String>();
		// Every graph node except the starts becomes a candidate end.
		for(int i = 0; i < _nodes.size(); i++) {
			hash_ends.add(_nodes.get(i).getIdentifier());
		}
		hash_ends.removeAll(hash_starts);

		if(verbose) {
			System.out.println("end nodes: " + hash_ends);
		}

		this.doPathfinding(hash_starts, hash_ends);
	}
	
	private void processEndWithCycleCompoundsOnly() {
		HashSet<String> hash_starts = new HashSet<String>();
		HashSet<String> hash_ends = new HashSet<String>();
		hash_ends.addAll(this.getEnds());

		// Every compound becomes a start; with ends {IMP, URATE}, all other compounds are starts.
		for(int i = 0; i < _compoundNodes.size(); i++) {
			hash_starts.add(_compoundNodes.get(i).getIdentifier());
		}

		// Ends are removed from the starts so no node is both.
		hash_starts.removeAll(hash_ends);
		
		if(verbose) {
			System.out.println("start nodes compounds only: " + hash_starts);
		}

		this.doPathfinding(hash_starts, hash_ends);
	}
	
	private void processEndWithCycleReactionsOnly() {
		HashSet<String> hash_starts = new HashSet<String>();
		HashSet<String> hash_ends = new HashSet<String>();
		hash_ends.addAll(this.getEnds());

		// Mirror of the compound case with reactions as the candidate starts.
		for(int i = 0; i < _reactionNodes.size(); i++) {
			hash_starts.add(_reactionNodes.get(i).getIdentifier());
		}

		hash_starts.removeAll(hash_ends);
		
		if(verbose) {
			System.out.println("start nodes reactions only: " + hash_starts);
		}
		
		this.doPathfinding(hash_starts, hash_ends);
	}

	private void processEndWithCycle() {
		// all nodes of the graph are start nodes
		HashSet<String> hash_starts = new HashSet<String>();
		HashSet<String> hash_ends = new HashSet<String>();
		hash_ends.addAll(this.getEnds());

		for(int i = 0; i < _nodes.size(); i++) {
			hash_starts.add(_nodes.get(i).getIdentifier());
		}

		// Drops the given ends from the all-nodes start set.
		hash_starts.removeAll(hash_ends);
		
		if(verbose) {
			System.out.println("start nodes: " + hash_starts);
		}
		
		this.doPathfinding(hash_starts, hash_ends);
	}


	// annotates every node lacking a PublicId with its identifier
	private void prepareInputGraph() {

		// PublicId is needed downstream: doPathfinding uses it as the exclusion attribute and as
		// the result graph's label key.
		for(int i = 0; i < _nodes.size(); i++)
		{
			if(!this.getInputGraphDataLinker().hasDataAnnotation(_nodes.get(i).getIdentifier(), "PublicId"))
			{
				// Missing annotations are written into the first Data object of the linker, keyed
				// by node identifier.
				this.getInputGraphDataLinker().getDatas().get(0).put(_nodes.get(i).getIdentifier(), "PublicId", _nodes.get(i).getIdentifier());
			}
		}
	}

	private void setNodePair(ArrayList<String> nodePair) {
		_nodePair = nodePair;
	}

	/**
	* Executes the detection of a longest path. Calls the subroutine matching the given start and end nodes.
	*/
	public void execute() {
		
		this.prepareInputGraph();

		// Branches are tested in order: both empty, then only starts, then only ends, each split
		// by seed flags; when both starts and ends are given, the flags are ignored.
		if (this.getEnds().isEmpty() && this.getStarts().isEmpty() && (!reactionSeedsOnly && !compoundSeedsOnly)) {
			this.processCycle();
		} else if(this.getEnds().isEmpty() && this.getStarts().isEmpty() && reactionSeedsOnly) {
			this.processCycleReactionsOnly();
		} else if(this.getEnds().isEmpty() && this.getStarts().isEmpty() && compoundSeedsOnly) {
			this.processCycleCompoundsOnly();
		} else if (!this.getStarts().isEmpty() && this.getEnds().isEmpty() && (!reactionSeedsOnly && !compoundSeedsOnly)) {
			// process start with cycle
			this.processStartWithCycle();
		} else if (!this.getStarts().isEmpty() && this.getEnds().isEmpty() && reactionSeedsOnly) {
			// process start with cycle reactions only
			this.processStartWithCycleReactionsOnly();
		} else if (!this.getStarts().isEmpty() && this.getEnds().isEmpty() && compoundSeedsOnly) {
			// process start with cycle compounds only
			this.processStartWithCycleCompoundsOnly();
		} else if (this.getStarts().isEmpty() && !this.getEnds().isEmpty() && (!reactionSeedsOnly && !compoundSeedsOnly)) {
			// Only ends were given, so all nodes except them serve as starts.
			this.processEndWithCycle();
		} else if (this.getStarts().isEmpty() && !this.getEnds().isEmpty() && reactionSeedsOnly) {
			// process end with cycle reactions only
			this.processEndWithCycleReactionsOnly();
		} else if (this.getStarts().isEmpty() && !this.getEnds().isEmpty() && compoundSeedsOnly) {
			// process end with cycle compounds only
			this.processEndWithCycleCompoundsOnly();
		} else {
			// starts and ends given, process path from start to end
			this.doPathfinding(new HashSet<String>(this.getStarts()), new HashSet<String>(this.getEnds()));
		}

		// Marks detection done so getNodePair() does not run it again.
		_detectionDone = true;
	}

	public void setInputGraphDataLinker(GraphDataLinker inputGraphDataLinker) {
		// The check uses the maxNodeNumber value at the time of the call.
		if(inputGraphDataLinker.getGraph().getNumNodes() > maxNodeNumber)
		{
			System.out.println(LongestPathDetector.class.getName() + " This class can only deal with small graphs. The given input graph is too big.");
			// Stops the whole JVM instead of throwing, so callers cannot recover from an oversized
			// graph.
			System.exit(-1);
		}
		_inputGraphDataLinker = inputGraphDataLinker;
	}

	public GraphDataLinker getInputGraphDataLinker() {
		return _inputGraphDataLinker;
	}

	public void setStarts(ArrayList<String> starts) {
		_starts = starts;
	}

	public ArrayList<String> getStarts() {
		return _starts;
	}

	public void setEnds(ArrayList<String> ends) {
		_ends = ends;
	}

	public ArrayList<String> getEnds() {
		return _ends;
	}

	/**
	 * Lazily runs execute() on first access; after that, the stored pair is returned without
	 * re-running.
	 */
	public ArrayList<String> getNodePair() {
		if(!_detectionDone)
		{
			this.execute();
		}

		return _nodePair;
	}

	public void setAlgorithmExecutableLocation(String algorithmExecutableLocation) {
		_algorithmExecutableLocation = algorithmExecutableLocation;
	}

	public String getAlgorithmExecutableLocation() {
		return _algorithmExecutableLocation;
	}

	/**
	 * Sample run on one pathway file with two end compounds and compound-only seeds.
	 */
	public static void main(String[] args) {
		String pathway0 = "pyruvate dehydrogenase.gdl";
		String pathway1 = "glutamate degradation I.gdl";
		String pathway2 = "salvage pathways of adenine, hypoxanthine, and their nucleosides.gdl";
		String pathwayFile = "/Users/exampleuser/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/aMAZE_Pathways/aMAZE_annotated_Ecoli_pathways/PhospholipidBiosynthesis-Ecoli.gdl";

		String inputFile = "../be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_Pathways/scer_s28_01cyc/" + pathway2;

		GraphDataLinker pathwayGDL = GraphDataLinker.newGraphDataLinker(inputFile);

		// Compounds are removed before construction, so the size check and node lists see the
		// reduced graph.
		BranoTix.removeBioPoolCompounds(pathwayGDL);

		ArrayList<String> endNodes = new ArrayList<String>();
		endNodes.add("IMP");
		endNodes.add("URATE");
		LongestPathDetector detector = new LongestPathDetector(pathwayGDL, new ArrayList<String>(), endNodes);

		detector.reactionSeedsOnly = false;
		// With no starts, given ends and compoundSeedsOnly, execute() takes the end-with-compounds
		// branch.
		detector.compoundSeedsOnly = true;
		detector.verbose = true;
		detector.execute();
		// Prints the start and end identifiers of the longest path found.
		System.out.println(detector.getNodePair());
	}
}
