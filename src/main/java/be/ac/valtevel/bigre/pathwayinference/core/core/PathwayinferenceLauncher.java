package be.ac.valtevel.bigre.pathwayinference.core.core;

import be.ac.valtevel.bigre.pathwayinference.core.algorithm.KWalksWrapper;
import be.ac.valtevel.bigre.pathwayinference.core.algorithm.KleinRavi;
import be.ac.valtevel.bigre.pathwayinference.core.algorithm.PathwayinferencePostprocessor;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Infers a pathway between seed node groups in a metabolic graph:
 * <ul>
 * <li>PathwayInference (the default): KleinRavi over k-shortest paths, followed by the
 * PathwayinferencePostprocessor when the configuration sets PARAM/Seed_Postproc;</li>
 * <li>kWalks: the subgraph KWalksWrapper extracts (node weight = relevance);</li>
 * <li>PathwayInference_KWalks_Hybrid: kWalks, then KleinRavi on the kWalks subgraph.</li>
 * </ul>
 * Defaults: k shortest path params PARAM/NB_RANK 1, MAX_WEIGHT Integer.MAX_VALUE,
 * EXCLUSION_ATTRIBUTE (the configuration's, else ReferencedObject.PublicId) when none are given;
 * PARAM/Exclusion.Group.Key "Exclusion.Group" when the configuration sets PARAM/Exclusion.Group;
 * PARAM/Seed_Postproc false. Unless reaAndKWalksWeightsSet, the weights are computed after
 * PARAM/Weight.Policy (default Unit_Weight): node and arc "Weight" for KleinRavi, directed "weight"
 * for kWalks.
 */
public class PathwayinferenceLauncher {

	private static final Logger LOGGER = Logger.getLogger(PathwayinferenceLauncher.class.getName());

	/** the log file initPathwayInferenceLogFile opens in the working folder */
	public static final String LOG_FILE = "pathwayinference.log";

	public static final String PATHWAY_INFERENCE = "PathwayInference";
	public static final String KWALKS = "kWalks";
	public static final String HYBRID = "PathwayInference_KWalks_Hybrid";

	public boolean verbose = false;
	/** saveResultsInGivenFormat replaces existing files */
	public boolean overwrite = false;
	/** the weights given are used as they are; otherwise they are computed */
	public boolean reaAndKWalksWeightsSet = false;
	/** time out given by the caller (minutes); shown in the settings */
	public Integer timeOut;

	private String _algorithm = PATHWAY_INFERENCE;
	private Groups _seeds;
	private GraphDataLinker _metabolicGraphDataLinker;
	private Data _configurationData;
	private Data _kShortestPathData;
	private Data _weightsData;

	private boolean _inferenceFailed = false;
	private Vector<Vector<Data>> _resultPathsVector = new Vector<Vector<Data>>();
	/** the graph the paths run in (the kWalks subgraph for the hybrid) */
	private GraphDataLinker _pathsGraphDataLinker;
	private GraphDataLinker _kWalksSubgraph;

	public PathwayinferenceLauncher() {
	}

	public PathwayinferenceLauncher(Groups seeds) {
		_seeds = seeds;
	}

	/**
	 * Runs the algorithm; isInferenceFailed tells whether it gave a result.
	 */
	public void launchPathwayinference() {
		// Reset the per-run state, so that a second launch on the same object never reports the
		// paths or subgraph of the previous run.
		_inferenceFailed = false;
		_resultPathsVector = new Vector<Vector<Data>>();
		_kWalksSubgraph = null;
		// Defaults are put before the settings are logged, so the log shows the parameters the
		// algorithms actually receive.
		setDefaults();
		LOGGER.info("Launching pathway inference: " + this);
		try {
			// The paths run in the full graph unless the kWalks branch below replaces it with its
			// subgraph; the hybrid therefore runs KleinRavi on the kWalks subgraph only.
			_pathsGraphDataLinker = _metabolicGraphDataLinker;
			if (_algorithm.equals(KWALKS) || _algorithm.equals(HYBRID)) {
				KWalksWrapper kWalks = new KWalksWrapper(_metabolicGraphDataLinker, _seeds, _configurationData);
				kWalks.setWeightsData(_weightsData);
				kWalks.verbose = verbose;
				kWalks.execute();
				_kWalksSubgraph = kWalks.getSubgraph();
				_pathsGraphDataLinker = _kWalksSubgraph;
				// A null or empty subgraph counts as failure, which also keeps the hybrid from
				// running KleinRavi.
				_inferenceFailed = _kWalksSubgraph == null || _kWalksSubgraph.getGraph().getNumNodes() == 0;
			} else if (!_algorithm.equals(PATHWAY_INFERENCE)) {
				// An unknown name is neither kWalks nor the hybrid, so it takes the
				// PathwayInference path below.
				LOGGER.warning("Unknown algorithm " + _algorithm + ", " + PATHWAY_INFERENCE + " is run.");
			}
			// kWalks alone stops here: its result is the subgraph, and the paths vector stays
			// empty.
			if (!_algorithm.equals(KWALKS) && !_inferenceFailed) {
				KleinRavi kleinRavi = new KleinRavi(_pathsGraphDataLinker, _seeds, _kShortestPathData, _configurationData, _weightsData);
				kleinRavi.verbose = verbose;
				kleinRavi.execute();
				_resultPathsVector = kleinRavi.getResult();
				// setDefaults puts Boolean.FALSE when this annotation is missing, so it is always
				// present here.
				if ((Boolean) _configurationData.getAnnotation("PARAM", "Seed_Postproc")) {
					// The postprocessor gets the same vector object, and failure is judged on that
					// vector after it has run.
					PathwayinferencePostprocessor postprocessor = new PathwayinferencePostprocessor(_resultPathsVector, _pathsGraphDataLinker,
							_seeds, _weightsData, _kShortestPathData, _configurationData, PATHWAY_INFERENCE);
					postprocessor.verbose = verbose;
					postprocessor.execute();
					LOGGER.info("Post-processing necessary: " + postprocessor.postProcessingNecessary + ", iterations: " + postprocessor.iterationNumber);
				}
				_inferenceFailed = _resultPathsVector.isEmpty();
			}
		} catch (RuntimeException e) {
			LOGGER.severe("Pathway inference failed: " + e);
			_inferenceFailed = true;
		}
		LOGGER.info("Pathway inference " + (_inferenceFailed ? "failed." : "done: " + _resultPathsVector.size() + " path queries."));
	}

	/** Puts the defaults the algorithms rely on. */
	private void setDefaults() {
		// The defaults below are written into the Data the caller passed, so they stay there for
		// later launches.
		if (_configurationData == null) {
			_configurationData = Data.newData("configuration data");
		}
		if (!_configurationData.hasAnnotation("PARAM", "Seed_Postproc")) {
			_configurationData.force("PARAM", "Seed_Postproc", Boolean.FALSE);
		}
		// A given k shortest path Data is used as it is; these three defaults apply only when none
		// was given.
		if (_kShortestPathData == null) {
			_kShortestPathData = Data.newData("k shortest path params");
			_kShortestPathData.put("PARAM", "NB_RANK", 1);
			_kShortestPathData.put("PARAM", "MAX_WEIGHT", Integer.MAX_VALUE);
			_kShortestPathData.put("PARAM", "EXCLUSION_ATTRIBUTE", _configurationData.hasAnnotation("PARAM", "EXCLUSION_ATTRIBUTE")
					? _configurationData.getAnnotation("PARAM", "EXCLUSION_ATTRIBUTE") : "ReferencedObject.PublicId");
		}
		// The group key is added only when the flag is true and no key is set yet.
		if (_configurationData.hasAnnotation("PARAM", "Exclusion.Group") && (Boolean) _configurationData.getAnnotation("PARAM", "Exclusion.Group")
				&& !_kShortestPathData.hasAnnotation("PARAM", "Exclusion.Group.Key")) {
			_kShortestPathData.put("PARAM", "Exclusion.Group.Key", "Exclusion.Group");
		}
		// The weights are recomputed on each launch unless the flag is set and weights were given.
		// The flag alone, with no weights, still computes them.
		if (!reaAndKWalksWeightsSet || _weightsData == null) {
			String policy = _configurationData.hasAnnotation("PARAM", "Weight.Policy")
					? (String) _configurationData.getAnnotation("PARAM", "Weight.Policy") : WeightProvider.UNIT_WEIGHT;
			_weightsData = new WeightProvider(_metabolicGraphDataLinker, policy, "Weight").computeWeights(false, false, false);
			// kWalks and the hybrid also need the directed "weight". The union keeps "Weight" for
			// the hybrid's KleinRavi.
			if (!_algorithm.equals(PATHWAY_INFERENCE)) {
				_weightsData = BranoTix.unionData(_weightsData,
						new WeightProvider(_metabolicGraphDataLinker, policy, "weight").computeWeights(false, true, false));
			}
		}
	}

	public boolean isInferenceFailed() {
		return _inferenceFailed;
	}

	/**
	 * @return the paths of the k-shortest-path queries of KleinRavi (and of the post-processing)
	 */
	public Vector<Vector<Data>> getResultPathsVector() {
		return _resultPathsVector;
	}

	/**
	 * @param rank highest rank of the paths kept (from 1)
	 * @return the graph covered by the paths of rank up to the given one; for kWalks its subgraph
	 */
	public GraphDataLinker getInferredGraphDataLinkerOfGivenRank(int rank) {
		// kWalks gives no paths, so the rank is ignored and its whole subgraph is returned. It is
		// null when kWalks failed or was never run.
		if (_algorithm.equals(KWALKS)) {
			return _kWalksSubgraph;
		}
		ArrayList<String> order = new ArrayList<String>();
		order.add("rank");
		Data filterData = Data.newData("filter data");
		// The filter compares doubles. Rank 1 keeps the first path of each query.
		filterData.put("rank", "up", (double) rank);
		filterData.put("order", "order", order);
		// Use a fresh ResultGraph on each call, because filterResultTables replaces the paths it
		// keeps.
		ResultGraph resultGraph = resultGraph();
		resultGraph.filterResultTables(filterData);
		return resultGraph.getResultGraphDataLinker();
	}

	private ResultGraph resultGraph() {
		// _kShortestPathData is set only by setKShortestPathParams or by setDefaults during a
		// launch.
		return new ResultGraph(_resultPathsVector, _pathsGraphDataLinker, (String) _kShortestPathData.getAnnotation("PARAM", "EXCLUSION_ATTRIBUTE"));
	}

	/**
	 * Prints the result: the paths (rank, weight, labels, nodes) and the inferred pathway of rank 1;
	 * for kWalks the nodes of its subgraph with their label and relevance.
	 * @param labelAttribute attribute shown as the label of the nodes
	 */
	public void displayResultsInConsole(String labelAttribute) {
		System.out.println("Pathway inference (" + _algorithm + ") between seed groups " + _seeds);
		// Return before touching the subgraph, which is null after a failed kWalks run.
		if (_inferenceFailed) {
			System.out.println("Pathway inference failed.");
			return;
		}
		if (_algorithm.equals(KWALKS)) {
			for (Node node : _kWalksSubgraph.getGraph().getNodes()) {
				System.out.println(node.getIdentifier() + "\t" + BranoTix.getDataValueHavingIdentifierAndAttribute(_kWalksSubgraph, node.getIdentifier(), labelAttribute)
						+ "\t" + BranoTix.getDataValueHavingIdentifierAndAttribute(_kWalksSubgraph, node.getIdentifier(), "weight"));
			}
		} else {
			System.out.print(resultGraph().guideGraphToString(labelAttribute, false, "", true));
		}
		System.out.println("Inferred pathway: " + BranoTix.graphToString(getInferredGraphDataLinkerOfGivenRank(1).getGraph()));
	}

	/**
	 * Writes the inferred pathway of rank 1 into the directory, as inferred_pathway_[algorithm].[format]
	 * (BranoTix.exportGraphDataLinkerInGivenFormat: Dot, GML, GXL, Pajek, GDL, Cytoscape), and for
	 * the path algorithms all paths (as displayResultsInConsole prints them) into
	 * inferred_pathway_[algorithm]_paths.txt. Existing files are kept unless overwrite.
	 * @param directory result directory (made when missing)
	 * @param format graph format
	 */
	public void saveResultsInGivenFormat(String directory, String format) {
		if (_inferenceFailed) {
			LOGGER.warning("Pathway inference failed, no result saved.");
			return;
		}
		// Missing parent directories are made too; a directory that already exists is left as it
		// is.
		new File(directory).mkdirs();
		// Only the file extension is lower-cased; the export receives the format as given.
		File graphFile = new File(directory, "inferred_pathway_" + _algorithm + "." + format.toLowerCase());
		if (graphFile.exists() && !overwrite) {
			LOGGER.warning(graphFile + " exists and overwrite is false: not saved.");
		} else {
			BranoTix.exportGraphDataLinkerInGivenFormat(getInferredGraphDataLinkerOfGivenRank(1), format, graphFile.getPath(), true, verbose);
		}
		if (!_algorithm.equals(KWALKS)) {
			File pathsFile = new File(directory, "inferred_pathway_" + _algorithm + "_paths.txt");
			if (pathsFile.exists() && !overwrite) {
				LOGGER.warning(pathsFile + " exists and overwrite is false: not saved.");
				// This only skips the paths file; the graph file has already been handled above.
				return;
			}
			try {
				// The empty attribute means the saved paths carry no label column, unlike the
				// console output.
				Files.write(pathsFile.toPath(), resultGraph().guideGraphToString("", false, "", true).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				LOGGER.severe("Could not write " + pathsFile + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Sends the log of the pathway inference classes (settings, progress, result) also to the file
	 * pathwayinference.log in the working folder (appended).
	 */
	public void initPathwayInferenceLogFile() {
		try {
			// Append mode keeps the log of earlier runs. Each call adds one more handler, so
			// calling this twice writes every record twice.
			FileHandler handler = new FileHandler(LOG_FILE, true);
			handler.setFormatter(new SimpleFormatter());
			// The handler sits on the package parent logger, so records from every logger named
			// below it reach the file as well.
			Logger.getLogger("be.ac.valtevel.bigre.pathwayinference").addHandler(handler);
		} catch (IOException e) {
			LOGGER.severe("Could not open the log file " + LOG_FILE + ": " + e.getMessage());
		}
	}

	public void setAlgorithm(String algorithm) {
		_algorithm = algorithm;
	}

	public void setSeedNodes(Groups seeds) {
		_seeds = seeds;
	}

	public void setMetabolicGraphDataLinker(GraphDataLinker metabolicGraphDataLinker) {
		_metabolicGraphDataLinker = metabolicGraphDataLinker;
	}

	public void setConfigurationParams(Data configurationData) {
		_configurationData = configurationData;
	}

	public void setKShortestPathParams(Data kShortestPathData) {
		_kShortestPathData = kShortestPathData;
	}

	public void setWeightsData(Data weightsData) {
		_weightsData = weightsData;
	}

	/**
	 * @return the settings: algorithm, graph, seed groups, parameters, time out
	 */
	@Override
	public String toString() {
		return "algorithm " + _algorithm
				+ ", graph " + (_metabolicGraphDataLinker == null ? "none" : _metabolicGraphDataLinker.getGraph().getIdentifier())
				+ ", seed groups " + _seeds
				+ ", configuration " + params(_configurationData)
				+ ", k shortest path params " + params(_kShortestPathData)
				+ ", time out " + timeOut
				+ (_inferenceFailed ? ", failed" : ", " + _resultPathsVector.size() + " path queries");
	}

	/** The PARAM annotations of a Data, sorted: {key=value, ...}. */
	private static String params(Data data) {
		// A TreeMap sorts the keys, so the same settings always print in the same order.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		if (data != null && data.hasElement("PARAM")) {
			for (String key : data.getAnnotations("PARAM")) {
				params.put(key, data.getAnnotation("PARAM", key));
			}
		}
		return params.toString();
	}
}
