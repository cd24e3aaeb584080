package be.ac.valtevel.bigre.pathwayinference.core.validation;

import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Contains common functions for running algorithms with lists of parameter combinations.
 * This class does not know the specific parameters that shall be <B>combined</B>.
 */
public abstract class EvaluationMetaLauncher {

		/** holds calculation results (true/false positives, false negatives)*/
		private String _report			= "";
		
		/** refers to the xml or kgml document to which EC numbers shall be added*/
		private String _pathwaySetLocation	= "";
		
		/** identifies the files downloaded from the web and meant to be assigned to their pathways*/
		private String _documentRepository	= "";
		
		/**
		 * These directories start as empty strings, never null, so each getter returns "" until
		 * its setter runs.
		 */
		private String _reaDirectory	= "";
		private String _kWalksDirectory  = "";
		private String _antDirectory	= "";
		
		/** if true, then all combinations occurring in a csv file are tested;
		 * else, only combinations starting from lastcombination occur*/
		protected boolean _allCombinations = false;
		
		/** this is used only in the case of a summary approach*/
	   protected TreeMap<Integer,List> _idVersusCombination = new TreeMap<Integer,List>();
		
		/** launches combinations and activates array causing that a certain combination is not launched*/
		public abstract void launchEvaluations();
		
		/**
		 * fills a hashtable with combinations that are to be done
		 */
		public abstract void fillCombinationList();
		/** launches only the selected combinations saved in _combinationsToDo*/
		public abstract void launchSelectedEvaluations();
		
		/**
		 * adds a combination to be skipped
		 * @param combination ArrayList of string parameter settings (the separating comma should not be included)
		 */
		public void addCombinationToSkip(List<String> combination)
		{
			// Combinations are matched by list equality, so the parameter order counts: the same
			// values in another order make another combination. A list must not change after it is
			// added, or the set can no longer find it.
			_skippedCombinations.add(combination);
		}
		public HashSet<List<String>> getCombinationsToSkip()
		{
			// Returns the live set, so changes made through it affect which combinations are
			// skipped.
			return _skippedCombinations;
		}
		
		protected HashSet<List<String>> _skippedCombinations = new HashSet<List<String>>();
		
		
		/**
		 * allows to mention a list of experiment identifiers for which the computations
		 * will not be carried out
		 */
		public void setExperimentIdsToSkip(HashSet<Integer> identifiersOfExperimentsToSkip)
		{
			// Keeps the caller's set itself rather than a copy, so later changes by the caller are
			// seen here. Passing null replaces the default empty set with null.
			_skippedExperimentIdentifiers = identifiersOfExperimentsToSkip;
		}
		
		public HashSet<Integer> getExperimentIdsToSkip()
		{
			return _skippedExperimentIdentifiers;
		}
		
		/** identifiers of experiments to skip */
		protected HashSet<Integer> _skippedExperimentIdentifiers = new HashSet<Integer>();
		
		
		/**
		 * sets combinations to do
		 * @param combinationsToDo set of combinations that shall be launched
		 */
		public void setCombinationsToDo(HashSet<List> combinationsToDo)
		{
			// Replaces the default empty set with the caller's set itself, so the caller and this
			// launcher share it.
			_combinationsToDo = combinationsToDo;
		}
		
		
		public HashSet<List> getCombinationsToDo()
		{
			return _combinationsToDo;
		}
		
		/** this is used only in the case of a summary approach*/
		protected HashSet<List> _combinationsToDo = new HashSet<List>();

		
		/**
		 * Returns the live map, ordered by ascending integer key.
		 */
		public TreeMap<Integer,List> getCombinations() {
			return _idVersusCombination ;
		}
		
		
		public void setDocumentRepository(String documentRepository)
		{
			_documentRepository = documentRepository;
		}
		
		public String getDocumentRepository()
		{
			return _documentRepository;
		}
		
		public void setReaDirectory(String reaDirectory)
		{
			_reaDirectory = reaDirectory;
		}
		
		public String getReaDirectory()
		{
			return _reaDirectory;
		}
		
		public void setKWalksDirectory(String kWalksDirectory)
		{
			_kWalksDirectory = kWalksDirectory;
		}
		
		public String getKWalksDirectory()
		{
			return _kWalksDirectory;
		}
		
		public void setPathwaySetLocation(String pathwaySetLocation)
		{
			_pathwaySetLocation = pathwaySetLocation;
		}
		
		public String getPathwaySetLocation()
		{
			return _pathwaySetLocation;
		}
		

		public void setAntDirectory(String antDirectory)
		{
			_antDirectory = antDirectory;
		}
		
		public String getAntDirectory()
		{
			return _antDirectory;
		}

		
		public void setReport(String report)
		{
			_report = report;
		}
		
		
		public String getReport()
		{
			return _report;
		}
		
		
		/** attribute used to exclude referenced objects by their public identifier */
		  public static final String EXCLUSION_ATTRIBUTE = "ReferencedObject.PublicId";
		  
		  public static final String GROUP_EXCLUSION_ATTRIBUTE = "Exclusion.Group";
		  
		  
		  /**
		   * what follows contain some launching parameter fixing some metabolic organisms
		   */
		  public static final String YEAST		= "yeast";
		  public static final String ECOLI		= "ecoli";
		  public static final String HUMAN	= "human";
		   
		   /**
		    * if true, reactions that are alternatives of each other are not counted
		    * as false positives
		    */
		   public boolean 	dontCountAlternativeReactionsAsFP		= false;
		   public boolean		filterDubiousReactions		= false;
		   public boolean		doSpecialComb				= false;
		    public boolean		verbose = false;
		    public boolean		useGivenGraphs = false;
		    public boolean		dryRun = false;
		    public boolean		test = false;

			/** in case some runs went well, no need to summit them again because they
			 * might take a lot of time*/
			public boolean resume = false;
			
			public boolean keepLauncherScripts = false;
			
			/** REA-specific indicator*/
			public boolean runLocal = false;

			/** case where only a subset of some particular combination shall be launched*/
			public int testNumber = 1;
			
			 /**
			  * The logger is named after this base class, not after the subclass that uses it.
			  */
			 public Logger LOGGER = Logger.getLogger(EvaluationMetaLauncher.class.getName());
			 
			 public int expUnid = 245;
			 /** Base of all sub graph identifiers */
			 public static String BASE_NAME_GRAPH_ID = "";
			 
			 /**
			  * refers to the name of the organism that graphs refer to
			  * (mainly for ec and ko-based graphs, and their longer version,
			  * relevant e.g. for launching a cross-validation using other graphs)
			  */
			 public String organism = YEAST;
}
