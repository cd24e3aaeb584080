/*
 * Configures and launches pathway inference from an Ant build by turning string attributes into
 * two parameter maps and a set of precomputed weights. Ant calls each setter with the attribute
 * text, and the setter parses it into a typed field. execute() then copies those fields, plus
 * fixed k-walks constants, into a k-shortest-path map and a configuration map. It loads the graph,
 * computes edge weights (twice and merged for the hybrid algorithm) and hands the seeds, graph,
 * weights and both maps to PathwayinferenceLauncher. It then runs the launcher, prints the results
 * and, if asked, saves them.
 */
package be.ac.valtevel.bigre.pathwayinference.core.task;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class PathwayInferenceTask extends Task {

	/**
	 * Attributes that are never set stay null (objects) or false/0 (primitives); execute() assumes
	 * the ones it dereferences or unboxes were set.
	 */
	private String _seeds, _resultDirectory, _graphFormat;
	private boolean _save, _overwrite;
	private String _graphLocation;
	private boolean _reaGraph;
	private boolean _kWalksGraph;
	private boolean _directed;
	private String _exclusionAttribute;
	private String _wPolicy;
	private Double _inflationParam;

	/**
	 * Boxed Integers, so an unset attribute is null rather than 0; the unboxing comparison on
	 * iterations in execute() therefore needs that attribute set.
	 */
	private Integer _maxWeight, _rank, _minLevel, _maxLevel;
	private String _reaExecutable;
	private boolean _exclusionGroups;
	private Integer _iterations;
	private String _kWalksExecutable;
	private boolean  _local;
	private boolean _saveRelevances, _saveAllRelevances;

	private boolean _reuseWeights;
	private String _algorithm;
	private boolean _inflateAfterIteration;
	/**
	 * Primitive, so an unset attribute reads as 0.0 when copied into the configuration.
	 */
	private double _inflateAfterIterateParam;
	private Integer _timeOut;
	private boolean _verbose;
	private boolean _log;

	/**
	 * run pathway inference
	 */
	public void execute () {

		/*-------------------------------------------
		 * R E A
		 *-------------------------------------------*/

		final boolean metabolicStandardGraph = true;

		/*-------------------------------------------
		 * k - W A L K S
		 *-------------------------------------------*/

		final boolean kWalksUpTo = true; // kWalksUpTo, else kWalksExactTime
		// These k-walks settings are fixed here and cannot be changed from the build file.
		final int kWalksMaxStepNumber = 50;
		final boolean kWalksWithSets = true;
		final String kWalksSubgraphExtraction = "MyAutoExtraction";
		final int kWalksExtractionModus = 0;
		final double kWalksExtractionPercentage = 0.05;

		/*-------------------------------------------
		* P A R A M S
		*-------------------------------------------*/
		final Data kShortestPathParams = Data.newData("k shortest path params");

		// An empty exclusion attribute only logs an error: execution goes on and the empty value
		// is still stored in both maps. A null attribute would throw here instead.
		if( getExclusionAttribute().equals("") ) log("You should have provided an exclusion attribute!", Project.MSG_ERR);
		kShortestPathParams.put("PARAM", "EXCLUSION_ATTRIBUTE", getExclusionAttribute());
		kShortestPathParams.put("PARAM", "MAX_WEIGHT", getMaxWeight() );
		kShortestPathParams.put("PARAM","MIN_LEVEL", getMinLevel() );
		kShortestPathParams.put("PARAM","MAX_LEVEL", getMaxLevel() );
		kShortestPathParams.put("PARAM","NB_RANK", getRank() );

		if( isExclusionGroups() ) {
			// With exclusion groups on, the launcher is told to read group membership from the
			// node key "Exclusion.Group".
			kShortestPathParams.put("PARAM", "Exclusion.Group.Key", "Exclusion.Group");
		}

		/*-------------------------------------------
		* C O N F I G    P A R A M S
		*-------------------------------------------*/
		final Data configurationData = Data.newData("configuration data");

		//REA parameters
        configurationData.put("PARAM", "kShortestPathAlgorithm", "REA");

        // The executable entry is written only for a non-empty path, so an empty attribute leaves
        // the key absent from the map.
        if( !getREAExecutable().equals("") ){
            configurationData.put("PARAM", "kShortestPathAlg.Executable", getREAExecutable());
        }
        configurationData.put("PARAM", "REAGraph",isREAGraph());
        configurationData.put("PARAM","MetabolicStandardGraph",metabolicStandardGraph);
		configurationData.put("PARAM","ArcWeights",new Boolean(true));

		//k-Walks parameters
		configurationData.put("PARAM","KWalksType", "Limited" );
		configurationData.put("PARAM","UpTo", kWalksUpTo);
		configurationData.put("PARAM","MaxStepNumber",kWalksMaxStepNumber);
		configurationData.put("PARAM","SubgraphExtraction",kWalksSubgraphExtraction);
		configurationData.put("PARAM","ExtractionModus",kWalksExtractionModus);
		configurationData.put("PARAM", "ExtractionPercentage", kWalksExtractionPercentage);

		//Exclusion groups
        configurationData.put("PARAM", "EXCLUSION_ATTRIBUTE", getExclusionAttribute());

		//Iterations parameters
		if( getIterations() > 0 ) {
			// The count is stored only when positive; zero or a negative value switches iteration
			// off and omits IterationNumber.
			configurationData.put("PARAM","Iteration", true);
			configurationData.put("PARAM","IterationNumber", getIterations());
		} else configurationData.put("PARAM","Iteration", false);

		//kWalks set parameters
        configurationData.put("PARAM","KWalksSets",kWalksWithSets);
		configurationData.put("PARAM","NodeIntegerAttributeKey", "NodeIntegerKWalks");
		configurationData.put("PARAM","KWalksGraph", isKWalksGraph());

		// The same kWalksExecutable attribute means two things: a server URL under "Alg.Url" when
		// not local, or a local program path under "kWalks.Executable" when local.
		if( !isLocal() ) {
            configurationData.put("PARAM","Alg.Url",getKWalksExecutable());
			configurationData.put("PARAM","local",new Boolean(false));
			// Only a warning is logged; KWalksGraph has already been put into the map above either
			// way.
			if( isKWalksGraph() )
				log("kWalks graph file is ignored if kWalks is called on server.", Project.MSG_WARN);
		} else {
			configurationData.put("PARAM","local",new Boolean(true));
			configurationData.put("PARAM","kWalks.Executable",getKWalksExecutable());
		}

		//parameter save.Relevances
		configurationData.put("PARAM", "Save.Relevances", isSaveRelevances());
		configurationData.put("PARAM", "Save.all.relevances", isSaveAllRelevances());

		// AddReverseArcs takes the same value as the directed attribute: false when directed is
		// false, true when it is true.
		if( !isDirected() ) configurationData.put("PARAM","AddReverseArcs", false);
		else configurationData.put("PARAM","AddReverseArcs", true);

		configurationData.put("PARAM", "ReuseKWalksWeights", isReuseWeights());
		configurationData.put("PARAM", "InflationAfterIteration", isInflateAfterIteration());
		configurationData.put("PARAM", "InflateAfterIterateParam", getInflateAfterIterateParam());

		// Seed groups are built from the raw seeds string; Groups does the parsing.
		final Groups seedGroups = new Groups(getSeeds());
		final GraphDataLinker inputGDL = GraphDataLinker.newGraphDataLinker(getGraphLocation());

		/*-------------------------------------------
		* C O M P U T E    W E I G H T S
		*-------------------------------------------*/
		final String conversionMethod = "NodeWeightMean";
		// Defaults for every algorithm other than "kWalks": arc weights under "Weight", computed
		// undirected. This local directed is separate from the directed attribute.
		String edgeWeightName = "Weight";
		boolean directed = false;
		boolean attractorAbsorbation = false;

		boolean inflators = false;

		// The match is exact and case-sensitive, so only the string "kWalks" switches to the
		// lowercase "weight" key with directed computation.
		if( getAlgorithm().equals( "kWalks") ) {
			edgeWeightName = "weight";
			directed = true;
		}

		// Node weights follow the wPolicy attribute and are turned into arc weights by averaging
		// node weights ("NodeWeightMean").
		WeightProvider wp = new WeightProvider(inputGDL, getWPolicy(), edgeWeightName);
		wp.setInflationParam(this.getInflationParam());
		wp.nodeToArcConversionMethod = conversionMethod;
		
		// Inflation applies only above 1: a parameter of 1.0 leaves inflators false, while 2.0
		// sets it true. The parameter must be set, because the Double is unboxed here.
		if( getInflationParam() > 1 ) inflators = true;

		//compute weights on loaded graph
		Data weightsData = wp.computeWeights(attractorAbsorbation, directed, inflators);

		// The hybrid algorithm needs both weight sets. The first pass already wrote "Weight"
		// undirected (the algorithm is not "kWalks"), so a second provider writes "weight"
		// directed, and the two results are merged into one Data.
		if( getAlgorithm().equals( "PathwayInference_KWalks_Hybrid" ) ) {
            wp = new WeightProvider(inputGDL, getWPolicy(), "weight");
            wp.nodeToArcConversionMethod = conversionMethod;
            wp.setInflationParam(this.getInflationParam());
            weightsData = BranoTix.unionData( weightsData, wp.computeWeights(attractorAbsorbation, true, inflators) );
        }

		// Every setter runs before launchPathwayinference(), which reads them. The log file is
		// opened first so the run can write to it.
		final PathwayinferenceLauncher pathLauncher = new PathwayinferenceLauncher(seedGroups);
		pathLauncher.setWeightsData(weightsData);
		pathLauncher.setMetabolicGraphDataLinker(inputGDL);
		pathLauncher.setKShortestPathParams(kShortestPathParams);
		pathLauncher.setConfigurationParams(configurationData);
		pathLauncher.setAlgorithm(getAlgorithm());
		pathLauncher.verbose = isVerbose();
		pathLauncher.overwrite = isOverwrite();
		if( isLog() ) pathLauncher.initPathwayInferenceLogFile();

		pathLauncher.timeOut = getTimeOut();
		// The weights were computed above, so the launcher is told that both weight sets are
		// already present.
		pathLauncher.reaAndKWalksWeightsSet = true;
		pathLauncher.launchPathwayinference();

		// Results are always printed, grouped by the exclusion attribute; files are written to
		// resultDirectory in graphFormat only when save is true.
		pathLauncher.displayResultsInConsole(getExclusionAttribute());
		if( isSave() ) pathLauncher.saveResultsInGivenFormat(getResultDirectory(), getGraphFormat() );
	}


	public void setMaxWeight(String _maxWeight) {
		// parseInt throws NumberFormatException on non-numeric text, failing the task at
		// configuration time; the same holds for the other integer and double setters.
		this._maxWeight = Integer.parseInt(_maxWeight);
	}
	public Integer getMaxWeight() { return _maxWeight; }

	public void setRank(String _rank) {
		this._rank = Integer.parseInt(_rank);
	}
	public Integer getRank() { return _rank; }

	public void setMinLevel(String _minLevel) {
		this._minLevel = Integer.parseInt(_minLevel);
	}
	public Integer getMinLevel() { return _minLevel; }

	public void setMaxLevel(String _maxLevel) {
		this._maxLevel = Integer.parseInt(_maxLevel);
	}
	public Integer getMaxLevel() { return _maxLevel; }

	public void setExclusionAttribute(String _exclusionAttribute) {
		this._exclusionAttribute = _exclusionAttribute;
	}
	public String getExclusionAttribute() { return _exclusionAttribute; }

	public void setResultDirectory(String _resultDirectory) {
		this._resultDirectory = _resultDirectory;
	}
	public String getResultDirectory() { return _resultDirectory; }

	public void setTimeOut(String _timeOut) {
		this._timeOut = Integer.parseInt(_timeOut);
	}
	public Integer getTimeOut() { return _timeOut; }

	public void setOverwrite(String _overwrite) {
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such
		// as "yes", silently gives false. The same holds for every boolean setter.
		this._overwrite = Boolean.parseBoolean(_overwrite);
	}
	public boolean isOverwrite() { return _overwrite; }

	public void setVerbose(String _verbose) {
		this._verbose = Boolean.parseBoolean(_verbose);
	}
	public boolean isVerbose() { return _verbose; }

	public void setREAGraph(String _reaGraph) {
		this._reaGraph = Boolean.parseBoolean(_reaGraph);
	}
	public boolean isREAGraph() { return _reaGraph; }

	public void setSeeds(String _seeds) {
		this._seeds = _seeds;
	}
	public String getSeeds() { return _seeds; }

	public void setGraphFormat(String _graphFormat) {
		this._graphFormat = _graphFormat;
	}
	public String getGraphFormat() { return _graphFormat; }

	public void setSave(String _save) {
		this._save = Boolean.parseBoolean(_save);
	}
	public boolean isSave() { return _save; }

	public void setGraphLocation(String _graphLocation) {
		this._graphLocation = _graphLocation;
	}
	public String getGraphLocation() { return _graphLocation; }

	public void setKWalksGraph(String _kWalksGraph) {
		this._kWalksGraph = Boolean.parseBoolean(_kWalksGraph);
	}
	public boolean isKWalksGraph() { return _kWalksGraph; }

	public void setDirected(String _directed) {
		this._directed = Boolean.parseBoolean(_directed);
	}
	public boolean isDirected() { return _directed; }

	public void setWPolicy(String _wPolicy) {
		this._wPolicy = _wPolicy;
	}
	public String getWPolicy() { return _wPolicy; }

	public void setInflationParam(String _inflationParam) {
		this._inflationParam = Double.parseDouble(_inflationParam);
	}
	public Double getInflationParam() { return _inflationParam; }

	public void setREAExecutable(String _reaExecutable) {
		this._reaExecutable = _reaExecutable;
	}
	public String getREAExecutable() { return _reaExecutable; }

	public void setIterations(String _iterations) {
		this._iterations = Integer.parseInt(_iterations);
	}
	public Integer getIterations() { return _iterations; }

	public void setKWalksExecutable(String _kWalksExecutable) {
		this._kWalksExecutable = _kWalksExecutable;
	}
	public String getKWalksExecutable() { return _kWalksExecutable; }

	public void setReuseWeights(String _reuseWeights) {
		this._reuseWeights = Boolean.parseBoolean(_reuseWeights);
	}
	public boolean isReuseWeights() { return _reuseWeights; }

	public void setAlgorithm(String _algorithm) {
		this._algorithm = _algorithm;
	}
	public String getAlgorithm() { return _algorithm; }

	public void setInflateAfterIteration(String _inflateAfterIteration) {
		this._inflateAfterIteration = Boolean.parseBoolean(_inflateAfterIteration);
	}
	public boolean isInflateAfterIteration() { return _inflateAfterIteration; }

	public void setLog(String _log) {
		this._log = Boolean.parseBoolean(_log);
	}
	public boolean isLog() { return _log; }

	public void setExclusionGroups(String _exclusionGroups) {
		this._exclusionGroups = Boolean.parseBoolean(_exclusionGroups);
	}
	public boolean isExclusionGroups() { return _exclusionGroups; }

	public void setLocal(String _local) {
		this._local = Boolean.parseBoolean(_local);
	}
	public boolean isLocal() { return _local; }

	public void setInflateAfterIterateParam(String _inflateAfterIterateParam) {
		this._inflateAfterIterateParam = Double.parseDouble(_inflateAfterIterateParam);
	}
	public double getInflateAfterIterateParam() { return _inflateAfterIterateParam; }

	public void setSaveRelevances(String _saveRelevances) {
		this._saveRelevances = Boolean.parseBoolean(_saveRelevances);
	}
	public boolean isSaveRelevances() { return _saveRelevances; }

	public void setSaveAllRelevances(String _saveAllRelevances) {
		this._saveAllRelevances = Boolean.parseBoolean(_saveAllRelevances);
	}
	public boolean isSaveAllRelevances() { return _saveAllRelevances; }

}
