package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.logging.Logger;

/**
 * Base of the metabolic graph converters. A converter puts into a metabolic graph what a run
 * on the saved graph reads with reaGraph/kWalksGraph: for REA, node and arc weights "Weight"
 * (undirected connectivity); for kWalks, arc weights "weight" (directed connectivity) and the
 * integer key of every node under NodeIntegerKWalks. The weights follow the weight calculation
 * config data (PARAM Weight.Policy, Inflation_Param, ArcConversion) and are stored in the Data
 * "weights data" of the converted graph.
 */
public abstract class GraphConverter {

	protected static final Logger LOGGER = Logger.getLogger(GraphConverter.class.getName());

	/** node integer key of the kWalks form */
	public static final String NODE_INTEGER_ATTRIBUTE = "NodeIntegerKWalks";

	/** write the REA form */
	public boolean reaGraph = false;

	/** write the kWalks form */
	public boolean kWalksGraph = false;

	public boolean verbose = false;

	protected GraphDataLinker _metabolicGraphDataLinker;

	protected GraphDataLinker _convertedMetabolicGraphDataLinker;

	/** locations of the programs the converted graph is meant for (the conversion runs neither) */
	private String _reaExecutableLocation = "";
	private String _kWalksExecutableLocation = "";

	private Data _weightCalculationConfigData = Data.newData("weight config data");

	/**
	 * Converts the graph; the result is given by getConvertedMetabolicGraph.
	 */
	public abstract void convert();

	public GraphDataLinker getConvertedMetabolicGraph() {
		return _convertedMetabolicGraphDataLinker;
	}

	public void setReaExecutableLocation(String reaExecutableLocation) {
		_reaExecutableLocation = reaExecutableLocation;
	}

	public void setKWalksExecutableLocation(String kWalksExecutableLocation) {
		_kWalksExecutableLocation = kWalksExecutableLocation;
	}

	public void setWeightCalculationConfigData(Data weightCalculationConfigData) {
		_weightCalculationConfigData = weightCalculationConfigData;
	}

	/**
	 * Writes the REA and/or kWalks form (after reaGraph and kWalksGraph) into the given graph:
	 * the weights into its Data "weights data" (replacing one present), the node integers into
	 * its Data "node integers".
	 * @param graphDataLinker graph to annotate
	 */
	protected void addWeightsAndNodeIntegers(GraphDataLinker graphDataLinker) {
		// Without config data, the weight policy is unit weight and inflation is 1.0.
		String policy = WeightProvider.UNIT_WEIGHT;
		if (_weightCalculationConfigData.hasAnnotation("PARAM", "Weight.Policy"))
			policy = (String) _weightCalculationConfigData.getAnnotation("PARAM", "Weight.Policy");
		Double inflation = 1.0;
		if (_weightCalculationConfigData.hasAnnotation("PARAM", "Inflation_Param"))
			inflation = (Double) _weightCalculationConfigData.getAnnotation("PARAM", "Inflation_Param");
		Data weights = Data.newData(WeightProvider.WEIGHTS_DATA_ID);
		if (reaGraph)
			weights = BranoTix.unionData(weights, computeWeights(graphDataLinker, policy, inflation, "Weight", false));
		if (kWalksGraph) {
			weights = BranoTix.unionData(weights, computeWeights(graphDataLinker, policy, inflation, "weight", true));
			new GraphToMatrixConversionHandler(graphDataLinker, false, true, null, "weight", NODE_INTEGER_ATTRIBUTE);
		}
		// Any earlier weights Data is removed first so the graph holds a single Data of that
		// identifier.
		if (graphDataLinker.hasDataById(WeightProvider.WEIGHTS_DATA_ID))
			graphDataLinker.removeData(graphDataLinker.getDataById(WeightProvider.WEIGHTS_DATA_ID));
		graphDataLinker.addData(weights);
		if (verbose)
			LOGGER.info("Graph " + graphDataLinker.getGraph().getIdentifier() + " converted (REA form: " + reaGraph
					+ ", kWalks form: " + kWalksGraph + ", weight policy " + policy + ", inflation " + inflation
					+ ") for REA at " + _reaExecutableLocation + " and kWalks at " + _kWalksExecutableLocation + ".");
	}

	private Data computeWeights(GraphDataLinker graphDataLinker, String policy, Double inflation, String attribute, boolean directed) {
		WeightProvider provider = new WeightProvider(graphDataLinker, policy, attribute);
		provider.setInflationParam(inflation);
		if (_weightCalculationConfigData.hasAnnotation("PARAM", "ArcConversion"))
			provider.nodeToArcConversionMethod = (String) _weightCalculationConfigData.getAnnotation("PARAM", "ArcConversion");
		// The last flag is on only when inflation exceeds 1, so the default 1.0 leaves it off.
		return provider.computeWeights(false, directed, inflation > 1);
	}
}
