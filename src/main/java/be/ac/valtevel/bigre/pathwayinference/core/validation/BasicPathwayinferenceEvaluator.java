package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathfindingLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.core.ResultGraph;
import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeWriter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.MetabolicPathwaysReader;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.bigre.pathwayinference.core.util.MetabolicPathwayModifierTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Base of the pathway inference evaluators. It loads the metabolic graph and the annotated
 * (reference) pathways, each identified by its file name, and offers what the evaluators share:
 * terminal seed selection, the seed check, pathway inference through PathwayinferenceLauncher and
 * path finding through PathfindingLauncher (configured as PathwayInferenceTask configures them),
 * and the comparison of an inferred pathway with its reference into a Result.
 *
 * Configuration keys read (PARAM): evaluation config data SeedsAsTP, Weight.Policy, Inflation_Param,
 * timeout (minutes), MaxRank, working_directory; k shortest path data NB_RANK and
 * EXCLUSION_ATTRIBUTE (the comparison attribute); pathway inference config data
 * kShortestPathAlg.Executable, REAGraph, MetabolicStandardGraph.
 */
public abstract class BasicPathwayinferenceEvaluator {

	protected static final Logger LOGGER = Logger.getLogger(BasicPathwayinferenceEvaluator.class.getName());

	/** name of the log file written by initLoggingToFile */
	private static final String LOG_FILE_NAME = "PathwayinferenceEvaluation.log";

	public boolean saveDistances = false;
	public boolean undirectedGraph = false;
	public boolean local = false;
	public boolean log = false;
	public boolean amazeGraph = false;
	public boolean distributedComputing = false;
	public boolean saveTempResults = false;
	/** in test mode only the first testMaxNumber annotated pathways are evaluated */
	public boolean test = false;
	public int testMaxNumber = 2;
	public boolean verbose = false;
	public boolean saveResults = false;

	protected boolean _expUnidSet = false;
	protected boolean _connectionSet = false;

	private GraphDataLinker _metabolicGraphDataLinker;
	private Vector<GraphDataLinker> _annotatedPathways;
	private Data _kShortestPathData;
	private Data _pathwayinferenceConfigData;
	private Data _evaluationConfigData;
	private ArrayList<String> _algorithms;
	private Connection _connection;
	private int _expUnid;
	private HashMap<String, Set<Set<String>>> _pathwayAndSeedsToRepeat = new HashMap<String, Set<Set<String>>>();

	/**
	 * Loads the metabolic graph and every annotated pathway (*.gdl) of a directory.
	 */
	public void initBasicPathwayinference(String metabolicGraphDataLinkerLocation, String metabolicPathwayDirectory, Data kShortestPathData,
			Data pathwayinferenceConfigData, Data evaluationConfigData, ArrayList<String> algorithms) {
		initConfiguration(metabolicGraphDataLinkerLocation, kShortestPathData, pathwayinferenceConfigData, evaluationConfigData, algorithms);
		_annotatedPathways = new MetabolicPathwaysReader(metabolicPathwayDirectory).getGraphDataLinkerVector();
	}

	/**
	 * Loads the metabolic graph and one annotated pathway from a file, identified by the file name.
	 * Each line of the file is a path of the pathway: node identifiers in path order, separated by
	 * the delimiter; successive nodes are joined by an arc. Nodes take their annotations from the
	 * metabolic graph.
	 */
	public void initBasicPathwayinference(String metabolicGraphDataLinkerLocation, String metabolicPathwayFile, String pathwayDelimiter,
			Data kShortestPathData, Data pathwayinferenceConfigData, Data evaluationConfigData, ArrayList<String> algorithms) {
		initConfiguration(metabolicGraphDataLinkerLocation, kShortestPathData, pathwayinferenceConfigData, evaluationConfigData, algorithms);
		// The file name becomes the graph identifier and thus the pathway name in each Result.
		Graph graph = Graph.newGraph(new File(metabolicPathwayFile).getName());
		Data annotations = Data.newData("pathway data");
		// trim drops leading and trailing whitespace, including the carriage return of CRLF lines.
		for (String line : IOTools.fileContentToString(metabolicPathwayFile).split("\n")) {
			Node previous = null;
			for (String nodeId : DiverseTools.stringToList(line.trim(), pathwayDelimiter)) {
				// Nodes are shared across lines, so paths that meet at a node join into one graph.
				Node node = graph.hasNode(nodeId) ? graph.getNode(nodeId) : graph.addNode(nodeId);
				// Only one arc per ordered node pair, named e.g. "C1->R1"; the reverse direction
				// gets its own arc.
				if (previous != null && graph.getArcs(previous, node).isEmpty())
					graph.addArc(previous.getIdentifier() + "->" + nodeId, previous, node);
				previous = node;
			}
		}
		// Nodes unknown to the metabolic graph stay without annotations.
		for (Node node : graph.getNodes()) {
			String nodeId = node.getIdentifier();
			if (_metabolicGraphDataLinker.hasDataElement(nodeId)) {
				for (String key : _metabolicGraphDataLinker.getDataAnnotations(nodeId))
					annotations.force(nodeId, key, _metabolicGraphDataLinker.getDataAnnotation(nodeId, key));
			}
		}
		GraphDataLinker pathway = GraphDataLinker.newGraphDataLinker(graph);
		pathway.addData(annotations);
		// Replaces any pathways loaded before.
		_annotatedPathways = new Vector<GraphDataLinker>();
		_annotatedPathways.add(pathway);
	}

	private void initConfiguration(String metabolicGraphDataLinkerLocation, Data kShortestPathData, Data pathwayinferenceConfigData,
			Data evaluationConfigData, ArrayList<String> algorithms) {
		_metabolicGraphDataLinker = GraphDataLinker.newGraphDataLinker(metabolicGraphDataLinkerLocation);
		_kShortestPathData = kShortestPathData;
		_pathwayinferenceConfigData = pathwayinferenceConfigData;
		_evaluationConfigData = evaluationConfigData;
		_algorithms = algorithms;
	}

	/**
	 * @param annotatedPathway the reference pathway
	 * @param seedNodeNumber number of seeds wanted (its meaning is the evaluator's)
	 * @return the seed node identifiers
	 */
	public abstract HashSet<String> getSeedNodes(GraphDataLinker annotatedPathway, int seedNodeNumber);

	/**
	 * Runs the evaluation over all annotated pathways and algorithms.
	 */
	public abstract void evaluate();

	/**
	 * The terminal nodes of a pathway: nodes with at most one neighbour, without predecessors or
	 * without successors.
	 * @param annotatedPathway the pathway
	 * @param seedNodeNumber not used: every terminal node is returned
	 * @return identifiers of the terminal nodes
	 */
	public HashSet<String> getTerminalSeedNodes(GraphDataLinker annotatedPathway, int seedNodeNumber) {
		HashSet<String> terminalNodes = new HashSet<String>();
		Graph graph = annotatedPathway.getGraph();
		for (Node node : graph.getNodes()) {
			// A node counts as terminal when it has at most one neighbour or is a source or a
			// sink.
			if (graph.getNeighbors(node).size() <= 1 || graph.getInDegree(node) == 0 || graph.getOutDegree(node) == 0)
				terminalNodes.add(node.getIdentifier());
		}
		return terminalNodes;
	}

	/**
	 * @param seedNodes seed node identifiers
	 * @return true if there are seeds and each of them is a node of the metabolic graph
	 */
	public boolean seedNodeCheck(HashSet<String> seedNodes) {
		// No seeds means nothing to infer from.
		if (seedNodes.isEmpty())
			return false;
		// Checks the seeds after translation, so direction seeds pass in undirected mode when an
		// annotated pathway gives their public identifier.
		for (String seed : getGraphSeedNodes(seedNodes)) {
			if (!_metabolicGraphDataLinker.getGraph().hasNode(seed))
				return false;
		}
		return true;
	}

	/**
	 * @param seedNodes seed node identifiers, as the annotated pathways name them
	 * @return the seeds as the metabolic graph names them: with undirectedGraph, a seed that names a
	 *         direction node (e.g. R00200&gt;) becomes the undirected graph's node for it, the
	 *         ReferencedObject.PublicId value the annotated pathway gives it
	 */
	private HashSet<String> getGraphSeedNodes(HashSet<String> seedNodes) {
		HashSet<String> graphSeeds = new HashSet<String>();
		for (String seed : seedNodes) {
			String graphSeed = seed;
			// Only seeds missing from the metabolic graph are translated; the first annotated
			// pathway holding the public identifier wins. Seeds without one are kept as they are
			// and fail seedNodeCheck.
			if (undirectedGraph && !_metabolicGraphDataLinker.getGraph().hasNode(seed)) {
				for (GraphDataLinker pathway : _annotatedPathways) {
					if (pathway.hasDataAnnotation(seed, MetabolicPathwayModifierTools.PUBLIC_ID)) {
						graphSeed = pathway.getDataAnnotation(seed, MetabolicPathwayModifierTools.PUBLIC_ID).toString();
						break;
					}
				}
			}
			graphSeeds.add(graphSeed);
		}
		return graphSeeds;
	}

	/**
	 * Infers pathways from the seeds, each seed being a group of its own.
	 * @param seedNodes seed node identifiers
	 * @param algorithm kWalks, PathwayInference or PathwayInference_KWalks_Hybrid
	 * @return the inferred pathway of each rank up to MaxRank (else NB_RANK, else 1): the paths of
	 *         that rank and below (for kWalks its subgraph); a single empty graph when the inference failed
	 */
	public Vector<GraphDataLinker> doPathwayinference(HashSet<String> seedNodes, String algorithm) {
		Groups seedGroups = new Groups();
		// Each seed is a group of its own, named after it with "_group".
		for (String seed : getGraphSeedNodes(seedNodes))
			seedGroups.addGroupMember(seed, seed + "_group");
		// weights as PathwayInferenceTask computes them: "Weight" undirected, "weight" directed for kWalks
		Data weightsData;
		// The attribute names differ, so the hybrid union keeps the undirected "Weight" and the
		// directed "weight" side by side.
		if (algorithm.equals("kWalks"))
			weightsData = computeWeights("weight", true);
		else
			weightsData = computeWeights("Weight", false);
		if (algorithm.equals("PathwayInference_KWalks_Hybrid"))
			weightsData = BranoTix.unionData(weightsData, computeWeights("weight", true));

		PathwayinferenceLauncher launcher = new PathwayinferenceLauncher(seedGroups);
		launcher.setWeightsData(weightsData);
		launcher.setMetabolicGraphDataLinker(_metabolicGraphDataLinker);
		launcher.setKShortestPathParams(_kShortestPathData);
		launcher.setConfigurationParams(_pathwayinferenceConfigData);
		launcher.setAlgorithm(algorithm);
		launcher.verbose = verbose;
		launcher.overwrite = false;
		if (_evaluationConfigData.hasAnnotation("PARAM", "timeout"))
			launcher.timeOut = (Integer) _evaluationConfigData.getAnnotation("PARAM", "timeout");
		launcher.reaAndKWalksWeightsSet = true;
		launcher.launchPathwayinference();

		Vector<GraphDataLinker> inferredPathways = new Vector<GraphDataLinker>();
		if (launcher.isInferenceFailed()) {
			LOGGER.warning("Pathway inference with " + algorithm + " failed for seeds " + seedNodes + ".");
			// On failure the vector holds one empty graph, not one per rank, so callers get a
			// single pathway to compare.
			inferredPathways.add(GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy")));
			return inferredPathways;
		}
		// Ranks run from 1 to MaxRank inclusive.
		for (int rank = 1; rank <= getMaxRank(); rank++)
			inferredPathways.add(launcher.getInferredGraphDataLinkerOfGivenRank(rank));
		return inferredPathways;
	}

	/**
	 * Finds the lightest paths from the start to the end nodes of the annotated pathway (its
	 * terminal nodes without predecessors to those without successors; from any terminal node to
	 * any other when there are no such nodes).
	 * @param annotatedPathway the reference pathway
	 * @param algorithm path finding algorithm (e.g. REA)
	 * @return one pathway per path found, by rank (up to NB_RANK)
	 */
	public Vector<GraphDataLinker> doPathfinding(GraphDataLinker annotatedPathway, String algorithm) {
		// The 2 has no effect: every terminal node is returned.
		HashSet<String> terminalNodes = getTerminalSeedNodes(annotatedPathway, 2);
		HashSet<String> startNodes = new HashSet<String>();
		HashSet<String> endNodes = new HashSet<String>();
		Graph pathwayGraph = annotatedPathway.getGraph();
		for (String terminal : terminalNodes) {
			if (pathwayGraph.getInDegree(pathwayGraph.getNode(terminal)) == 0)
				startNodes.add(terminal);
			if (pathwayGraph.getOutDegree(pathwayGraph.getNode(terminal)) == 0)
				endNodes.add(terminal);
		}
		// Without sources or without sinks (e.g. a cyclic pathway), paths are sought between all
		// terminal nodes.
		if (startNodes.isEmpty() || endNodes.isEmpty()) {
			startNodes = terminalNodes;
			endNodes = terminalNodes;
		}
		PathfindingLauncher launcher = new PathfindingLauncher(getGraphSeedNodes(startNodes), getGraphSeedNodes(endNodes), algorithm);
		launcher.setMetabolicGraph(_metabolicGraphDataLinker);
		launcher.setKShortestParams(_kShortestPathData);
		launcher.setWeightsData(computeWeights("Weight", false));
		launcher.weightPolicy = getWeightPolicy();
		if (_pathwayinferenceConfigData.hasAnnotation("PARAM", "kShortestPathAlg.Executable"))
			launcher.setExecutableLocation((String) _pathwayinferenceConfigData.getAnnotation("PARAM", "kShortestPathAlg.Executable"));
		if (_evaluationConfigData.hasAnnotation("PARAM", "timeout"))
			launcher.timeOut = ((Integer) _evaluationConfigData.getAnnotation("PARAM", "timeout")).doubleValue();
		launcher.verbose = verbose;
		launcher.launchPathfinding();

		Vector<GraphDataLinker> paths = new Vector<GraphDataLinker>();
		for (Data path : launcher.getResult()) {
			Vector<Vector<Data>> pathVector = new Vector<Vector<Data>>();
			// Each path is wrapped as a one-element list of lists, the shape ResultGraph reads.
			pathVector.add(new Vector<Data>(Collections.singletonList(path)));
			paths.add(new ResultGraph(pathVector, _metabolicGraphDataLinker, getComparisonAttribute()).getResultGraphDataLinker());
		}
		return paths;
	}

	/**
	 * Compares an inferred pathway with its reference.
	 * @return the Result holding the pathway name, the seeds and the counts; seeds count as true
	 *         positives unless SeedsAsTP is false
	 */
	public Result getResultOfInference(GraphDataLinker annotatedPathway, GraphDataLinker inferredPathway, HashSet<String> seedNodes) {
		PathSetComparator comparator = new PathSetComparator();
		comparator.setReference(annotatedPathway);
		comparator.setInferredGraphDataLinker(inferredPathway);
		comparator.setFullGraphDataLinker(_metabolicGraphDataLinker);
		comparator.setComparisonAttribute(getComparisonAttribute());
		comparator.setSeedNodes(new ArrayList<String>(seedNodes));
		// Without SeedsAsTP the comparator keeps its own setting; a non-Boolean value throws on
		// the cast.
		if (_evaluationConfigData.hasAnnotation("PARAM", "SeedsAsTP"))
			comparator.dontCountSeeds = !(Boolean) _evaluationConfigData.getAnnotation("PARAM", "SeedsAsTP");
		comparator.calculateComparison();

		Result result = new Result();
		result.setPathwayName(annotatedPathway.getGraph().getIdentifier());
		result.setSeeds(seedNodes);
		result.setUnionCompounds(comparator.getUnionCompounds());
		result.setUnionReactions(comparator.getUnionReactions());
		result.setTPCompounds(comparator.getTruePositiveCompounds());
		result.setTPReactions(comparator.getTruePositiveReactions());
		result.setFPCompounds(comparator.getFalsePositiveCompounds());
		result.setFPReactions(comparator.getFalsePositiveReactions());
		result.setFNCompounds(comparator.getFalseNegativeCompounds());
		result.setFNReactions(comparator.getFalseNegativeReactions());
		return result;
	}

	/**
	 * Stores the inferred pathway in the result and, for kWalks, the node relevances (node
	 * attribute "weight" of the extracted subgraph) as an attribute file string.
	 */
	public void addInferredPathwayToResult(Result result, String algorithm, GraphDataLinker inferredPathway) {
		BranoTix.putInferredPathwayIntoResult(inferredPathway, result, !undirectedGraph);
		if (algorithm.equals("kWalks")) {
			List<String> attributes = new ArrayList<String>();
			attributes.add("weight");
			AttributeWriter writer = new AttributeWriter(inferredPathway, attributes);
			writer.nodesOnly = true;
			result.setKWalkRelevances(writer.getAttributeFileString());
		}
	}

	/**
	 * Adds a log file (PathwayinferenceEvaluation.log in the working_directory of the evaluation
	 * config data, else in the current folder) to the logger.
	 */
	public void initLoggingToFile() {
		String directory = ".";
		// An empty working_directory counts as absent.
		if (_evaluationConfigData.hasAnnotation("PARAM", "working_directory")
				&& !_evaluationConfigData.getAnnotation("PARAM", "working_directory").equals(""))
			directory = (String) _evaluationConfigData.getAnnotation("PARAM", "working_directory");
		try {
			// A failure to create the folder or open the file only logs a warning; evaluation goes
			// on without a log file. The file is appended to, not overwritten.
			new File(directory).mkdirs();
			FileHandler handler = new FileHandler(directory + File.separator + LOG_FILE_NAME, true);
			handler.setFormatter(new SimpleFormatter());
			LOGGER.addHandler(handler);
		} catch (IOException e) {
			LOGGER.warning("Could not log to " + directory + File.separator + LOG_FILE_NAME + ": " + e.getMessage());
		}
	}

	private Data computeWeights(String weightAttribute, boolean directed) {
		Double inflation = 1.0;
		if (_evaluationConfigData.hasAnnotation("PARAM", "Inflation_Param"))
			inflation = (Double) _evaluationConfigData.getAnnotation("PARAM", "Inflation_Param");
		WeightProvider provider = new WeightProvider(_metabolicGraphDataLinker, getWeightPolicy(), weightAttribute);
		provider.setInflationParam(inflation);
		provider.nodeToArcConversionMethod = WeightProvider.NODE_WEIGHT_MEAN;
		// Inflation is applied only above 1; 0.5, say, leaves the weights as they are.
		return provider.computeWeights(false, directed, inflation > 1);
	}

	private String getWeightPolicy() {
		if (_evaluationConfigData.hasAnnotation("PARAM", "Weight.Policy"))
			return (String) _evaluationConfigData.getAnnotation("PARAM", "Weight.Policy");
		return WeightProvider.UNIT_WEIGHT;
	}

	private String getComparisonAttribute() {
		// The comparison attribute is the EXCLUSION_ATTRIBUTE of the k shortest path data; null
		// when that key is absent.
		return (String) _kShortestPathData.getAnnotation("PARAM", "EXCLUSION_ATTRIBUTE");
	}

	/**
	 * MaxRank takes precedence over NB_RANK; both must be stored as Integer.
	 */
	private int getMaxRank() {
		if (_evaluationConfigData.hasAnnotation("PARAM", "MaxRank"))
			return (Integer) _evaluationConfigData.getAnnotation("PARAM", "MaxRank");
		if (_kShortestPathData.hasAnnotation("PARAM", "NB_RANK"))
			return (Integer) _kShortestPathData.getAnnotation("PARAM", "NB_RANK");
		return 1;
	}

	public Vector<GraphDataLinker> getAnnotatedPathways() {
		return _annotatedPathways;
	}

	public ArrayList<String> getAlgorithms() {
		return _algorithms;
	}

	public Data getEvaluationConfigData() {
		return _evaluationConfigData;
	}

	public Connection getConnection() {
		return _connection;
	}

	public void setConnection(Connection connection) {
		_connection = connection;
		// Records that a connection was set, even when it is null.
		_connectionSet = true;
	}

	public int getExpUnid() {
		return _expUnid;
	}

	public void setExpUnid(int expUnid) {
		_expUnid = expUnid;
		_expUnidSet = true;
	}

	public HashMap<String, Set<Set<String>>> getPathwayAndSeedsToRepeat() {
		return _pathwayAndSeedsToRepeat;
	}

	public void setPathwayAndSeedsToRepeat(HashMap<String, Set<Set<String>>> pathwayAndSeedsToRepeat) {
		_pathwayAndSeedsToRepeat = pathwayAndSeedsToRepeat;
	}
}
