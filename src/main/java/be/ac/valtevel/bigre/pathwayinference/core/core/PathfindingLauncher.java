package be.ac.valtevel.bigre.pathwayinference.core.core;

import be.ac.valtevel.bigre.pathwayinference.core.util.CommandExecutor;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Runs one k-shortest-path query (k lightest simple paths from any start node to any end node)
 * with the REA program, found at setExecutableLocation or else at the system property
 * rea.executable (default "REA", on the PATH).
 * <p>
 * The program is started as "REA graph starts ends k maxWeight minLevel maxLevel" in a temporary
 * folder. graph holds tab-separated lines "N node weight", "A tail head weight" ("-" without arc
 * weights) and "X node attribute=value" (the values of the exclusion attribute and of the
 * exclusion group attribute: no two nodes of a path share one); starts and ends hold one node per
 * line. It answers one line per path, lightest first: "rank TAB weight TAB node TAB node ...".
 * <p>
 * Parameters (k shortest path Data, element PARAM): NB_RANK (default 1), MAX_WEIGHT (default none),
 * MIN_LEVEL/MAX_LEVEL in arcs (default 0 and no bound; applied when filterPathLength),
 * EXCLUSION_ATTRIBUTE, Exclusion.Group.Key (the exclusion group attribute).
 * Without weights Data, node weights follow weightPolicy.
 */
public class PathfindingLauncher {

	private static final Logger LOGGER = Logger.getLogger(PathfindingLauncher.class.getName());

	/** system property naming the default REA executable */
	public static final String REA_EXECUTABLE_PROPERTY = "rea.executable";

	/** the graph has arc weights (weights Data, attribute Weight) */
	public boolean arcWeightsSet = false;
	/** the graph has node weights (weights Data, attribute Weight) */
	public boolean nodeWeightsSet = true;
	/** kept for the callers; the REA replacement treats every graph alike */
	public boolean isMetabolicStandardGraph = false;
	/** kept for the callers; the REA replacement treats every graph alike */
	public boolean isREAGraph = false;
	/** apply MIN_LEVEL and MAX_LEVEL */
	public boolean filterPathLength = true;
	public boolean verbose = false;
	/** bound of a run in minutes; null: no bound */
	public Double timeOut = null;
	/** weight policy used when no weights Data is given */
	public String weightPolicy = WeightProvider.UNIT_WEIGHT;

	private String _algorithmName = "REA";
	private String _algorithmServerURL = "";
	private String _executableLocation = "";
	private GraphDataLinker _metabolicGraph;
	private Data _kShortestParams = Data.newData("k shortest path params");
	private Data _weightsData;
	private HashSet<String> _startNodes = new HashSet<String>();
	private HashSet<String> _endNodes = new HashSet<String>();
	private Vector<Data> _result = new Vector<Data>();

	public PathfindingLauncher() {
	}

	public PathfindingLauncher(HashSet<String> startNodes, HashSet<String> endNodes, String algorithmName) {
		setStartAndEndNodes(startNodes, endNodes);
		setAlgorithmName(algorithmName);
	}

	/**
	 * Runs the query; getResult then holds one Data per path, lightest first, with under the graph
	 * identifier "path" (Vector of node ids), "Weight" (Double) and "rank" (Integer, from 1).
	 * The result is empty when the program fails.
	 */
	public void launchPathfinding() {
		// A fresh Vector per run, so a failed run leaves getResult empty, while a Vector obtained
		// earlier keeps the old paths.
		_result = new Vector<Data>();
		if (!_algorithmName.equals("REA")) {
			LOGGER.warning("Algorithm " + _algorithmName + " is not available, REA is run instead.");
		}
		String executable = _executableLocation;
		// An empty location, or one that is not a regular file, falls back to the system property,
		// read again on every run.
		if (executable.equals("") || !new File(executable).isFile()) {
			if (!executable.equals("")) {
				LOGGER.warning("No REA executable at " + executable + ", the default one is used.");
			}
			executable = System.getProperty(REA_EXECUTABLE_PROPERTY, "REA");
		} else {
			// The command runs with the temporary folder as working directory, so a relative path
			// would be resolved there.
			executable = new File(executable).getAbsolutePath(); // REA runs in its own temporary folder
		}
		Data weights = _weightsData;
		if (weights == null) {
			// Computed weights are not stored in _weightsData and are recomputed on every run.
			weights = new WeightProvider(_metabolicGraph, weightPolicy, "Weight").computeWeights(false, false, false);
		}
		File folder = null;
		try {
			folder = Files.createTempDirectory("rea").toFile();
			Files.write(new File(folder, "graph").toPath(), graphLines(weights));
			// One node per line. HashSet order is unspecified, so the file order can vary between
			// runs.
			Files.write(new File(folder, "starts").toPath(), _startNodes);
			Files.write(new File(folder, "ends").toPath(), _endNodes);
			List<String> command = new ArrayList<String>();
			if (timeOut != null) {
				// Minutes become whole seconds, rounded up: 1.5 gives 90, 0.01 gives 1. This needs
				// a timeout command on the PATH.
				command.addAll(Arrays.asList("timeout", String.valueOf((long) Math.ceil(timeOut * 60))));
			}
			// The defaults mean no bound: MAX_WEIGHT is written as 1.7976931348623157E308 and
			// MAX_LEVEL as 2147483647. A PARAM that is not a Number throws ClassCastException in
			// param.
			command.addAll(Arrays.asList(executable, "graph", "starts", "ends",
					String.valueOf(param("NB_RANK", 1)), String.valueOf(param("MAX_WEIGHT", Double.MAX_VALUE)),
					String.valueOf(filterPathLength ? param("MIN_LEVEL", 0) : 0),
					String.valueOf(filterPathLength ? param("MAX_LEVEL", Integer.MAX_VALUE) : Integer.MAX_VALUE)));
			CommandExecutor executor = new CommandExecutor(command.toArray(new String[0]), folder.getPath(), verbose);
			int status = executor.call();
			// On a non-zero status the result stays empty. The finally block still removes the
			// folder.
			if (status != 0) {
				LOGGER.severe("REA (" + executable + ") ended with status " + status + ": " + executor.getErrorString());
				return;
			}
			readPaths(executor.getOutputString());
			if (verbose) {
				LOGGER.info("REA found " + _result.size() + " paths from " + _startNodes + " to " + _endNodes);
			}
		} catch (IOException e) {
			LOGGER.severe("Could not write the REA input: " + e.getMessage());
		} finally {
			// Only plain files directly inside are deleted. folder.delete succeeds only if the
			// folder is then empty.
			if (folder != null) {
				for (File file : folder.listFiles()) {
					file.delete();
				}
				folder.delete();
			}
		}
	}

	/** The REA graph file: nodes, arcs (the lightest of parallel arcs) and exclusion values. */
	private List<String> graphLines(Data weights) {
		Graph graph = _metabolicGraph.getGraph();
		List<String> lines = new ArrayList<String>();
		// A LinkedHashMap, so arcs are written in the order their pair was first met.
		Map<String, Double> arcs = new LinkedHashMap<String, Double>();
		List<String> exclusionAttributes = new ArrayList<String>();
		// Both attributes feed the same X lines, so REA sees no difference between them.
		for (String key : new String[] {"EXCLUSION_ATTRIBUTE", "Exclusion.Group.Key"}) {
			if (_kShortestParams.hasAnnotation("PARAM", key)) {
				exclusionAttributes.add((String) _kShortestParams.getAnnotation("PARAM", key));
			}
		}
		for (Node node : graph.getNodes()) {
			String id = node.getIdentifier();
			// Without node weights every node is written with weight 0.0, whatever the weights
			// Data holds.
			lines.add("N\t" + id + "\t" + (nodeWeightsSet ? weight(weights, id) : 0.0));
			for (String attribute : exclusionAttributes) {
				// An empty attribute name is skipped, since it names no annotation.
				if (!attribute.equals("") && _metabolicGraph.hasDataAnnotation(id, attribute)) {
					Object value = _metabolicGraph.getDataAnnotation(id, attribute);
					// A Collection value gives one X line per element, e.g. [a, b] gives "attr=a"
					// and "attr=b". Any other value gives one line.
					for (Object v : value instanceof Collection ? (Collection<?>) value : Arrays.asList(value)) {
						lines.add("X\t" + id + "\t" + attribute + "=" + v);
					}
				}
			}
		}
		for (Arc arc : graph.getArcs()) {
			// Unlike gdlToUndirectedJung, the key is ordered: A->B and B->A stay two arcs.
			String pair = graph.getTail(arc).getIdentifier() + "\t" + graph.getHead(arc).getIdentifier();
			double w = arcWeightsSet ? weight(weights, arc.getIdentifier()) : 0.0;
			// Among parallel arcs the lightest is kept, and the first on ties. Without arc weights
			// all are 0.0, so the first is kept and "-" is written.
			if (!arcs.containsKey(pair) || w < arcs.get(pair)) {
				arcs.put(pair, w);
			}
		}
		for (Map.Entry<String, Double> arc : arcs.entrySet()) {
			lines.add("A\t" + arc.getKey() + "\t" + (arcWeightsSet ? arc.getValue().toString() : "-"));
		}
		return lines;
	}

	/** The Weight of an element in the weights Data, 1 when it has none. */
	private static double weight(Data weights, String id) {
		// A missing Weight counts as 1.0. A non-Number value throws ClassCastException.
		return weights.hasAnnotation(id, "Weight") ? ((Number) weights.getAnnotation(id, "Weight")).doubleValue() : 1.0;
	}

	private Number param(String key, Number defaultValue) {
		return _kShortestParams.hasAnnotation("PARAM", key) ? (Number) _kShortestParams.getAnnotation("PARAM", key) : defaultValue;
	}

	/** Reads REA's answer into the result Data. */
	private void readPaths(String output) {
		String graphId = _metabolicGraph.getGraph().getIdentifier();
		for (String line : output.split("\n")) {
			String[] fields = line.split("\t");
			// Lines with fewer than three fields, such as blank lines, hold no node and are
			// skipped.
			if (fields.length < 3) {
				continue;
			}
			Data path = Data.newData("path " + fields[0]);
			// "1\t3.5\tA\tB\tC" gives path [A, B, C], Weight 3.5 and rank 1. A rank or weight that
			// is not a number throws NumberFormatException out of launchPathfinding.
			path.put(graphId, "path", new Vector<String>(Arrays.asList(fields).subList(2, fields.length)));
			path.put(graphId, "Weight", Double.valueOf(fields[1]));
			path.put(graphId, "rank", Integer.valueOf(fields[0]));
			_result.add(path);
		}
	}

	public Vector<Data> getResult() {
		return _result;
	}

	public void setStartAndEndNodes(HashSet<String> startNodes, HashSet<String> endNodes) {
		// The sets are kept as given, not copied, so changes made by the caller before a run are
		// written to the input files.
		_startNodes = startNodes;
		_endNodes = endNodes;
	}

	public void setAlgorithmName(String algorithmName) {
		_algorithmName = algorithmName;
	}

	public String getAlgorithmName() {
		return _algorithmName;
	}

	public void setAlgorithmServerURL(String algorithmServerURL) {
		_algorithmServerURL = algorithmServerURL;
	}

	public String getAlgorithmServerURL() {
		return _algorithmServerURL;
	}

	public void setExecutableLocation(String executableLocation) {
		_executableLocation = executableLocation;
	}

	public void setMetabolicGraph(GraphDataLinker metabolicGraph) {
		_metabolicGraph = metabolicGraph;
	}

	public void setKShortestParams(Data kShortestParams) {
		_kShortestParams = kShortestParams;
	}

	public void setWeightsData(Data weightsData) {
		_weightsData = weightsData;
	}
}
