package be.ac.valtevel.bigre.pathwayinference.core.algorithm;

import be.ac.ucl.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityWeak;
import be.ac.valtevel.bigre.pathwayinference.core.core.PathfindingLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.core.ResultGraph;
import be.ac.valtevel.bigre.pathwayinference.core.io.DistanceMatrixParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.GraphToMatrixConversionHandler;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class implements the 2-approximation algorithm of the STEINER TREE PROBLEM for undirected graphs
 * described by Klein and Ravi. Some minor modifications have been made to allow it use for Multi-labelled Steiner Tree.
 * <p>
 * The result is the set of k-shortest paths computed in every iteration to join the trees
 * built for the super-terminals, until only one tree is left.
 * <p>
 * Pseudocode:
 * <br>
 * k-shortest vector of paths &#8592; M <sub>S</sub> [i,j] <br>
 * V &#8592; all terminals <br>
 * while(V is defined) do <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; for each metabolite v and super-terminal t do <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; c(v,t) &#8592; min<sub>T &#8712; S</sub> weight(v) + depth(T,t) + &#8721;<sub>&tau; &#8712; t</sub> M<sub>S</sub> [v, &tau; ] <br> 
                                                                           // store metabolite producing min distance among different trees for every super-terminal in what we call "winning list" of trees.
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; choose v<sub>t</sub> &#8712; V so that c<sub>t</sub>(v,t) takes the minimum value <br> 
                                                                           // choose metabolite which has the smallest min distance among different trees for every super-terminal.
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; end for <br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; choose s and v<sub>s</sub> &#8712; V so that c<sub>s</sub>(v<sub>s</sub>,s) takes the minimum value <br> 
                                                                           // choose super-terminal having the smallest min distance calculated for every super-terminal (winning super-terminal).
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; for each terminal t belonging to the winning list of trees do <br> 
                                                                           // for trees correspondent to the winning super-terminal, split trees to the T(k). 
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; when (t) merges with a Steiner tree T(k) join(T(k), t) <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; end for <br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; V &#8592; V - v<sub>s</sub> <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; label v<sub>s</sub> by s <br>
                                                                           // for each terminal belonging to the winning list substitute it the metabolite that minimises the ratio cost(winning terminal)/ cost (all super-terminal) <br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; for each terminal v <sub>s</sub> and super-terminal t do <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; recompute the value c(v <sub>s</sub> ,s) <br>
                                                                         // recompute distance for every V(s)
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; choose t so that c(v <sub>s</sub> ,s) takes the minimum value <br>
                                                                         // choose smaller V(s)
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; end for <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; label v <sub>s</sub> according to the selection <br>
 * end while <br>
 */
public class KleinRavi extends AbstractPathwayinference {

  /** The node to integer lookup V vs I */
  private Hashtable<String, Integer> _nodeToIntMap;
  /** The integer to node lookup I vs V */
  private Hashtable<Integer, String> _intToNodeMap;

  /** The node integer attribute value to work with. */
  private String _nodeIntegerAttribute;
  /** The PathfindingLauncher for executing the k-shortest algorithm. */
  private PathfindingLauncher _pathfindingLauncher;
  /** Flag that indicates if the metabolic graph is a Klein-Ravi distance graph. */
  private boolean _kleinRaviGraph;

  /** The vector of data vectors to be build the result graph */
  private Vector<Vector<Data>> _currentPathsDataVectors; // array of k paths data vectors
  /** The vector of data vectors storing the paths of all iterations */
  private Vector<Vector<Data>> _pathsDataVectors;  // array of k paths data vectors

  /** The adjacency matrix to work with. */
  private SparseDoubleMatrix2D _adjancencyMatrix;

  /** the distance matrix */
  private SparseDoubleMatrix2D _distanceMatrix;
  
  /** The location of the precomputed distance matrix. */
  private String _distanceMatrixLocation;
  /**
   * Constructor of the KleinRavi.
   *
   * @param metabolicGraphDataLinker the linked metabolic graph.
   * @param mlst the multilabelled seeds to work with.
   * @param kShortestPathConfigData the parameters (configuration data) needed in the KShortestPath algorithm.
   * @param configurationData the algorithm configuration data.
   * @param weightsData the weights data.
   */
  public KleinRavi(GraphDataLinker metabolicGraphDataLinker, Groups mlst, Data kShortestPathConfigData, Data configurationData
		  				, Data weightsData) {
    super.setMetabolicGraphDataLinker(metabolicGraphDataLinker);
    super.setSeeds(mlst);
    super.setKShortestPathData(kShortestPathConfigData);
    super.setConfigurationData(configurationData);
    super.setWeightsData(weightsData);
    this._nodeIntegerAttribute = "";
    this._distanceMatrixLocation = "";
    this._kleinRaviGraph = false;
    boolean isNodeIntegerAttributeInConfig = false;
    this._pathfindingLauncher = new PathfindingLauncher();
    this._currentPathsDataVectors = new Vector<Vector<Data>>();
    this._pathsDataVectors = new Vector<Vector<Data>>();
    this._nodeToIntMap = new Hashtable<String, Integer>();
    this._intToNodeMap = new Hashtable<Integer, String>();
    //Check if the parameter node integer is set on the configuration data.
    if (super.getConfigurationData().hasAnnotation("PARAM", "NodeIntegerAttributeKey")) {
      this._nodeIntegerAttribute = (String) super.getConfigurationData().getAnnotation("PARAM", "NodeIntegerAttributeKey");
      isNodeIntegerAttributeInConfig = true;
    } else {
      LOGGER.info("Configuration data do not specify the node integer attribute. By default, NodeIntegerKWalks is used as node integer attribute.");
      this._nodeIntegerAttribute = "NodeIntegerKWalks";
    }
    //Check if the metabolic graph is a Klein-Ravi distance graph.
    if (super.getConfigurationData().hasAnnotation("PARAM", "KleinRavi")) {
      // Setting the KleinRavi parameter also marks the node integer attribute as configured, even
      // when NodeIntegerAttributeKey was absent and the default name is used.
      this._kleinRaviGraph = (boolean) super.getConfigurationData().getAnnotation("PARAM", "KleinRavi");
      isNodeIntegerAttributeInConfig = true;
    }
    if (super.getConfigurationData().hasAnnotation("PARAM", "KLeinRaviDistanceMatrixLocation")) {
      this._distanceMatrixLocation = 
    		  (String) super.getConfigurationData().getAnnotation("PARAM", "KLeinRaviDistanceMatrixLocation");
    }
    else { // distance matrix location need to be specified 
    	// Klein-Ravi mode needs the precomputed matrix. Without its location the class falls back
    	// to building an adjacency matrix and running Floyd-Warshall.
    	if(this._kleinRaviGraph) {
    		LOGGER.severe("Graphs in Klein-Ravi format should provide location of pre-computed distance matrix!");
    		this._kleinRaviGraph = false;
    	}
    } 
    //Build the lookup tables and indexes
    if (this._kleinRaviGraph) {
    	// read the node integers from the node annotations of the metabolic graph
      int nodeInteger = 0;
      // In Klein-Ravi mode every graph node must carry the integer attribute; one missing
      // annotation aborts construction.
      for (Node node : super.getMetabolicGraphDataLinker().getGraph().getNodes()) {
        if (!super.getMetabolicGraphDataLinker().hasDataAnnotation(node.getIdentifier(), this._nodeIntegerAttribute)) {
          throw new IllegalArgumentException("Metabolic graph doesn't contain integer annotation on node: "
              + node.getIdentifier() + "!");
        }
        // The annotation must hold an Integer. Two nodes sharing an integer leave only the last
        // one in _intToNodeMap.
        nodeInteger = (int) super.getMetabolicGraphDataLinker().getDataAnnotation(node.getIdentifier(), this._nodeIntegerAttribute);
        this._nodeToIntMap.put(node.getIdentifier(), nodeInteger);
        this._intToNodeMap.put(nodeInteger, node.getIdentifier());
      }
    } else {
      //Generate adjacency matrix from the metabolic graphDataLinker.
    	GraphToMatrixConversionHandler stdg2Mat = new GraphToMatrixConversionHandler(metabolicGraphDataLinker, isNodeIntegerAttributeInConfig,
    			!isNodeIntegerAttributeInConfig, super.getWeightsData(), "Weight", this._nodeIntegerAttribute);
    	this._adjancencyMatrix = (SparseDoubleMatrix2D) stdg2Mat.convertToAdjacencyMatrix(false);
    	// The handler's lookups replace the empty maps, so node integers match the rows of the
    	// adjacency matrix it built.
    	this._nodeToIntMap = stdg2Mat.getNode2IntegerLookup();
    	this._intToNodeMap = stdg2Mat.getInteger2NodeLookup();
    }
  }

  /**
   * Fill the distance matrix with the values given in distance matrix graph. 
   */
  private void parseDistanceMatrix() {
	  // The parsed matrix is used directly with the same node-integer-minus-one indexing as the
	  // Floyd-Warshall result.
	  DistanceMatrixParser dmParser = new DistanceMatrixParser(this._distanceMatrixLocation);
	  this._distanceMatrix = (SparseDoubleMatrix2D) dmParser.parse();
  }

  /**
   * Construct a tree for a given layer super group.
   *
   * @param layerGroup the members of the layer group to build the tree.
   * @param superGroup The name of the super group of the layer group.
   * @return the constructed tree. 
   */
  private Graph constructTree(Set<String> layerGroup, String superGroup) {
    Graph tree = Graph.newGraph("tree_".concat(superGroup));
    // The artificial root named after the super group links all its members. Each group therefore
    // starts as one connected tree before any path exists.
    tree.addNode(superGroup); // add artificial root
    Node rootNode = tree.getNode(superGroup);
    String edgeId = "";

    for (String terminalNodeId : layerGroup) {
      tree.addNode(terminalNodeId);
      edgeId = rootNode.getIdentifier() + "->" + terminalNodeId;
      tree.addArc(edgeId, rootNode, tree.getNode(terminalNodeId));
    }
    return tree;
  }

  /**
   * Joins the trees with the paths of the current iteration and returns the connected components.
   *  
   * @param graphList list of trees.
   * @return The weakly connected components of the combined trees.
   */
  private List<Graph> joinTrees(List<Graph> graphList) {
	  // The exclusion attribute is taken from the k-shortest-path data and handed to ResultGraph
	  // when the paths are turned into a graph.
	  String exclusionAttrib = (String) super.getKShortestPathData().getAnnotation("PARAM", "EXCLUSION_ATTRIBUTE");
	  /* take the first graph */
	  Graph unionGraph = graphList.get(0);
	  /* add the other graphs */
	  for (int i = 1; i < graphList.size(); i++) {
		  System.out.println("tree: "+BranoTix.graphToString(graphList.get(i)));
		  unionGraph = BranoTix.unionGraphWithAliasing(graphList.get(i), unionGraph);
	  }
	  /* lastly, add the paths saved from current iteration in a graph data link */ 
	  ArrayList<String> order = new ArrayList<String>();
	  // The filter passes order ["rank"] and a rank bound of 1.0 under "up" to
	  // ResultGraph.filterResultTables before the paths are merged.
	  order.add("rank");
	  Data filterData = Data.newData("filter data");
	  filterData.put("rank", "up", 1.0);
	  filterData.put("order", "order", order);
	  // When every winning tree already contained the chosen node, no paths were collected. The
	  // trees are then only re-split as they are.
	  if(!this._currentPathsDataVectors.isEmpty()) {
		  ResultGraph resultGraph = new ResultGraph(this._currentPathsDataVectors, super.getMetabolicGraphDataLinker(), exclusionAttrib);
		  resultGraph.filterResultTables(filterData);
		  GraphDataLinker linkedrGDL = resultGraph.getResultGraphDataLinker();
		  System.out.println("trees linked by paths: " + BranoTix.graphToString(linkedrGDL.getGraph()));
		  /* union with tree */
		  unionGraph = BranoTix.unionGraphWithAliasing(unionGraph, linkedrGDL.getGraph());
	  }
	  System.out.println("updated tree set: "+BranoTix.graphToString(unionGraph));
	  /* split the union into its connected components */
	  ConnectivityWeak cw = new ConnectivityWeak();
	  // Trees linked by the new paths fall into one component and so merge. The others come back
	  // unchanged as separate trees.
	  return cw.getConnectedComponents(unionGraph);
  }

  /**
   * Configure the pathfinding launcher.
   */
  private void configurePathfindingLauncher() {
    String algorithmName = "";
    //Set the parameters to the pathfinding launcher.

    //Check if the parameter k shortest path algorithm is set on the configuration data.
    if (_configurationData.hasAnnotation("PARAM", "kShortestPathAlgorithm")) {
      algorithmName = (String) _configurationData.getAnnotation("PARAM", "kShortestPathAlgorithm");
      // This algorithm cannot take several start and end nodes, which the per-tree search below
      // requires, so REA.XMLRPC is used instead.
      if (algorithmName.equals("Pathfinding.Didier")) { //The pathfinding version Didier does not work with multiple starting nodes.
        System.err.println(KleinRavi.class.getName() + " Cannot use algorithm: pathfinding version Didier, "
            + "because it doesn't accept multiple start and end nodes! Default algorithm (REA XMLRPC) is set.");
        algorithmName = "REA.XMLRPC"; //Set the default algorithm.
      }
      _pathfindingLauncher.setAlgorithmName(algorithmName);
      if (verbose) {
        System.out.println(KleinRavi.class.getName() + " Set k shortest path algorithm: "
            + _pathfindingLauncher.getAlgorithmName());
      }
    }

    //Check if the parameter k shortest path algorithm url is set on the configuration data.
    if (_configurationData.hasAnnotation("PARAM", "Alg.Url")) {
      _pathfindingLauncher.setAlgorithmServerURL((String) _configurationData.getAnnotation("PARAM", "Alg.Url"));
      if (verbose) {
        System.out.println(KleinRavi.class.getName() + " Set k shortest path algorithm server url: "
            + _pathfindingLauncher.getAlgorithmServerURL());
      }
    }

    //Check if the parameter k shortest path algorithm weight policy is set on the configuration data.
    if (_configurationData.hasAnnotation("PARAM", "Weight.Policy")) {
      _pathfindingLauncher.weightPolicy = (String) _configurationData.getAnnotation("PARAM", "Weight.Policy"); 
      if (verbose) {
        System.out.println(KleinRavi.class.getName() + " fillMatrices: set weight policy to use: "
            + _pathfindingLauncher.weightPolicy);
      }
    }

    //Set if graph has node weights.
    if (super.getConfigurationData().hasAnnotation("PARAM", "NodeWeights")) {
      // The NodeWeights and ArcWeights annotations must be booleans for these casts.
      _pathfindingLauncher.nodeWeightsSet = (boolean) super.getConfigurationData().getAnnotation("PARAM", "NodeWeights");
    }

    //Set if graph has arc weights.
    if (super.getConfigurationData().hasAnnotation("PARAM", "ArcWeights")) {
      _pathfindingLauncher.arcWeightsSet = (boolean) super.getConfigurationData().getAnnotation("PARAM", "ArcWeights");
    }

    //Check if the parameter k shortest path algorithm executable is set on the configuration data.
    if (_configurationData.hasAnnotation("PARAM", "kShortestPathAlg.Executable")) {
      _pathfindingLauncher.setExecutableLocation((String) _configurationData.getAnnotation("PARAM",
          "kShortestPathAlg.Executable"));
    }

    //Check if the metabolic graph is a metabolic standard graph.
    if (_configurationData.hasAnnotation("PARAM", "MetabolicStandardGraph")) {
      _pathfindingLauncher.isMetabolicStandardGraph
      = (boolean) _configurationData.getAnnotation("PARAM", "MetabolicStandardGraph");
    }

    //Check if the metabolic graph is a REA graph.
    if (_configurationData.hasAnnotation("PARAM", "REAGraph")) {
      _pathfindingLauncher.isREAGraph
      = (boolean) _configurationData.getAnnotation("PARAM", "REAGraph");
    }

    //Set the graph and pathfinding parameters to the pathfinding launcher.
    _pathfindingLauncher.setMetabolicGraph(super.getMetabolicGraphDataLinker());
    _pathfindingLauncher.setKShortestParams(this._kShortestPathData);
    _pathfindingLauncher.setWeightsData(super.getWeightsData());
  }

  @Override
  public void execute() {
	  this.configurePathfindingLauncher();
	  /* initial constructed trees for every super group as many as number of seeds (super terminals) */
	  List<Graph> graphList = new ArrayList<Graph>();
	  /* get seeds (super terminals) from top layer 0 */
	  Set<String> superGroups = super.getSeeds().getLayer(0);
	  
	  // This allocation is replaced for each candidate node inside the loop.
	  Double[][] treeIndexAndMinDist = new Double[superGroups.size()][2]; // tree index vs minimal distance
	  
	  HashMap<Integer, Set<Integer>> nodeListToWinningTreesMap = new HashMap<Integer, Set<Integer>>();  
	  Set<Integer> currentWinningTrees = new HashSet<Integer>(); // winning tree set for each node of all metab.
	  
	  // One row per non-seed node: column 0 is the node integer as a double, column 1 its best
	  // ratio.
	  Double[][] nodeIntAndRatioOfMinDistToWinningTreesAndOfAllTrees 
	  					= new Double[super.getMetabolicGraphDataLinker().getGraph().getNumNodes()][2];
	  
	  Integer currentTreeNumber = 0;
	  Double currentNodeWeight = 0D;
	  Double currentMinDistance = Double.MAX_VALUE;
	  Double ratioOfMinDistToWinningTreesAndOfAllTrees = 0D;
	  Double minRatioOfMinDistToWinningTreesAndOfAllTrees = Double.MAX_VALUE;
	  Double previousTreeWeights = 0D;
	  Integer currentNodeInt = 0;
	  Integer currentTreeNodeInt = 0;
	  Integer entryCounter = 0;
	  
	  HashSet<String> startNodes = new HashSet<>();
	  HashSet<String> newSteinerNodes = new HashSet<>();
	  boolean skipLoop = false;
	  int iterCounter = 0;

	  Vector<Data> currentPathsData = new Vector<Data>(); // array of k paths data
	  
    // Compute all-to-all single-source shortest path distances.
    if (!this._kleinRaviGraph) {/* using Floyd-Warshall to compute dis max matrix */
    	// This branch matches the constructor: the adjacency matrix exists only when the graph is
    	// not in Klein-Ravi format.
    	LOGGER.info("Computing all-to-all node pair distances using Floyd-Warshall....");
    	FloydWarshall fw = new FloydWarshall(this._adjancencyMatrix);
    	fw.execute();
    	this._distanceMatrix = fw.getDistanceMat(); // keep dist matrix
    } else {/* using pre calculated matrix */
    	LOGGER.info("Parsing pre-computed distance matrix...");
    	this.parseDistanceMatrix();
    }	
    
	// initial super terminals are set as separate trees
    // they are joined until only one tree is left as a solution
    for (String superGroupS : superGroups) {
    	// Each tree holds the members of the seed layer given by getLayerNumber for one super
    	// group of layer 0.
    	graphList.add(constructTree(this.getSeeds().getMembersOfGivenLayerAndSuperGroup(this.getSeeds().getLayerNumber(),
    			superGroupS), superGroupS));
    }
        
    /* 
     * keep attaching new nodes until all trees are connected 
     */	
    
    while (graphList.size() > 1) { 
    	
    	LOGGER.info("Doing iteration "+iterCounter+" of Klein-Ravi....");
        // Rows are rewritten from index 0 in every iteration, one per non-seed node. The ratios of
        // the previous iteration therefore do not carry over.
        entryCounter = 0;
	    for (Node metab : this.getMetabolicGraphDataLinker().getGraph().getNodes()) {
	      // Super group names are roots of the trees, not real metabolites. They are skipped both
	      // as candidates here and as targets in the distance loop.
	      if (!superGroups.contains(metab.getIdentifier())) { // take a metabolite which is not seed
	    		// Every non-seed node must carry a numeric "Weight" annotation in the weights
	    		// data, or this cast fails.
	    		currentNodeWeight = (double) this.getWeightsData().getAnnotation(metab.getIdentifier(), "Weight");
	        currentNodeInt = this._nodeToIntMap.get(metab.getIdentifier());
	        // This is reallocated for every candidate node because graphList shrinks between
	        // iterations. The rows must match the current number of trees.
	        treeIndexAndMinDist = new Double[graphList.size()][2];
	        // tree to min dist get them sorted by ascending order
	        currentWinningTrees = new HashSet<Integer>();
	        minRatioOfMinDistToWinningTreesAndOfAllTrees = Double.MAX_VALUE; // save max value so that first relevant vor to substitute it
	        previousTreeWeights = 0D;
	        
		      for (int indGraph = 0; indGraph < graphList.size(); indGraph++) {
		    	  Graph graph = graphList.get(indGraph);
		       	// If a tree holds no non-seed node, its distance stays Double.MAX_VALUE. That tree
		       	// then sorts last and never lowers the ratio.
		       	currentMinDistance = Double.MAX_VALUE; // save max value so that first relevant vor to substitute it
		       	for (Node treeNode : graph.getNodes()) {  // we don't take seed nodes from any trees
		       		if (!superGroups.contains(treeNode.getIdentifier()) ) {
		       				currentTreeNodeInt = this._nodeToIntMap.get(treeNode.getIdentifier());
		       				
	       	     	  // Node integers are used minus one as matrix indices, so they are expected
	       	     	  // to start at 1. A node integer of 0 would give row or column -1.
	       	     	  if (_distanceMatrix.get(currentNodeInt - 1, currentTreeNodeInt - 1) < currentMinDistance) {
	       	     		  currentMinDistance = _distanceMatrix.get(currentNodeInt - 1, currentTreeNodeInt - 1);
	       	     	  }
		       	     	} 
	       		} /* end of terminals nodes from trees */
		       	/* take the list indices vs minimal weight in current tree and corresponding tree node */ 
		        treeIndexAndMinDist[indGraph][0] = (double) indGraph; // tree index
		        treeIndexAndMinDist[indGraph][1] = currentMinDistance;	// tree minimal weight	       	     		       
	     	 } // end of all trees for current node
		         /* for currentNode sort tree indices according to minimal weights */
		        treeIndexAndMinDist = (Double[][]) ObjectQuickSort.quicksort(treeIndexAndMinDist, 1); 
		        
		        /* calculate min ratio of currentnode as well as max tree number to be connected to currentnode for minimal ratio according to klein-Ravi */ 
		        // calculate ratio of the min distance from node to any node in the tree,the sum of the weight of the tree,
		        // the weight of the node and divide by the number of terminals that will be absorbed.
		        for (int indGraph = 0; indGraph < graphList.size(); indGraph++) {// take all 
		        	// k is the number of nearest trees the node would absorb.
		        	currentTreeNumber = indGraph + 1;
			        // check always for minRatioOfMinDistToWinningTreesAndOfAllTrees value in the sorted list treeIndexAndMinDist
			        ratioOfMinDistToWinningTreesAndOfAllTrees = (treeIndexAndMinDist[indGraph][1] + currentNodeWeight + previousTreeWeights)
			        									/ (double)currentTreeNumber; // current tree weight is calculated over k 
			        // The sum is updated after the ratio is taken, so at step k it holds the
			        // distances of the first k - 1 trees only, and the current tree's distance is
			        // added separately above.
			        previousTreeWeights += treeIndexAndMinDist[indGraph][1]; /* sum of the distances to the trees used so far */	        			    	  
			        // A node joins at least two trees, or no tree would ever merge: the nearest tree
			        // always wins, and the ratio counts from two trees on. A further tree joins the
			        // winning set only when it is reachable and its ratio is strictly below every earlier one.
			        if (currentTreeNumber == 1) {
			        	currentWinningTrees.add(treeIndexAndMinDist[indGraph][0].intValue());
			        } else if (treeIndexAndMinDist[indGraph][1] < FloydWarshall.NO_PATH && ratioOfMinDistToWinningTreesAndOfAllTrees < minRatioOfMinDistToWinningTreesAndOfAllTrees) { // we take just the first smallest value 
			        	minRatioOfMinDistToWinningTreesAndOfAllTrees = ratioOfMinDistToWinningTreesAndOfAllTrees;
			        	currentWinningTrees.add(treeIndexAndMinDist[indGraph][0].intValue());	/* current winning trees, stored as tree numbers */
			        }		        
			    		        
		        } // end of trees list for current node
		        nodeIntAndRatioOfMinDistToWinningTreesAndOfAllTrees[entryCounter][0] = (double) currentNodeInt; /* current node entry */
		        /*value is needed to compare between the rest of iterated nodess*/
		        nodeIntAndRatioOfMinDistToWinningTreesAndOfAllTrees[entryCounter][1] = minRatioOfMinDistToWinningTreesAndOfAllTrees; /* current ratio */
		        /* add current prim metabolite together with winning trees */
		        nodeListToWinningTreesMap.put(currentNodeInt, currentWinningTrees); // store the winning trees of the current node 		        
	        	entryCounter++;	      		        	        
	 	     } // end of nodes                   
	    } // end of calculating for each node that is not super node
	    
	    /* sort nodes according to minimal ratio
	     * and take the node with minimal ratio for which we take its corresponding winning trees */
	    nodeIntAndRatioOfMinDistToWinningTreesAndOfAllTrees 
				= (Double[][]) ObjectQuickSort.quicksort(nodeIntAndRatioOfMinDistToWinningTreesAndOfAllTrees, 1);
	    
		// No node reaches two trees: the remaining trees cannot be joined.
		if (nodeIntAndRatioOfMinDistToWinningTreesAndOfAllTrees[0][1] >= Double.MAX_VALUE) {
			LOGGER.warning("The remaining " + graphList.size() + " trees cannot be joined.");
			break;
		}
		/* node with the minimal ratio */
		currentNodeInt = nodeIntAndRatioOfMinDistToWinningTreesAndOfAllTrees[0][0].intValue(); /* current node to be attached */
		// After the ascending sort on column 1, row 0 holds the node with the smallest ratio. Its
		// winning trees were stored under its node integer during this iteration.
		currentWinningTrees = nodeListToWinningTreesMap.get(currentNodeInt); /* current winning trees for current node */				
		// start creating paths from current node to trees, add currentnode to a corresponding winning tree.
		startNodes = new HashSet<String>();
		startNodes.add(this._intToNodeMap.get(currentNodeInt));
		
		// This is cleared every iteration so joinTrees only adds the paths found now.
		// _pathsDataVectors keeps the paths of all iterations for getResult.
		this._currentPathsDataVectors = new Vector<Vector<Data>>();
		
		System.out.println("winning tree indices: "+currentWinningTrees.toString());
		/* current primary node now is to be added to a current winning tree (whole set of winning trees) */ 
		for (Integer currentWinningTreeNumber : currentWinningTrees) {
			newSteinerNodes = new HashSet<String>();		
			System.out.println("winning tree: "+BranoTix.graphToString(graphList.get(currentWinningTreeNumber)));
			/* create paths from current primary node to trees set */	
			Graph currentWinningTree = graphList.get(currentWinningTreeNumber);	
			
			for (Node currentWinningTreeNode : currentWinningTree.getNodes()) {
				if (!superGroups.contains(currentWinningTreeNode.getIdentifier())) {/* i.e. take all non-superterminals in the tree*/
					newSteinerNodes.add(currentWinningTreeNode.getIdentifier()); /* add one more target node from tree */	
				}
				// startNodes holds exactly one node. If that node is already in the winning tree,
				// no path is searched for this tree.
				if ( currentWinningTreeNode.getIdentifier().equals(startNodes.iterator().next())) { 
					skipLoop = true;
				} 	
			}	

	 		// if currenttreeNode is equal to currentNode, then tree is already attached to primary node, continue
			if (!skipLoop) {
				System.out.println("start nodes: "+startNodes.toString());
				System.out.println("end nodes: "+newSteinerNodes.toString());
				// The start set is the single chosen node. The end set is every non-seed node of
				// the winning tree, so a path to any of them connects the node to that tree.
				this._pathfindingLauncher.setStartAndEndNodes(startNodes, newSteinerNodes);  // current seed is ALWAYS one primar node only
				this._pathfindingLauncher.launchPathfinding();
				currentPathsData = this._pathfindingLauncher.getResult();
				// No path joins the node to this tree (the pathfinding honours exclusions the
				// distances don't know): its distances to the tree are dropped, so the same choice
				// is not made again.
				if (currentPathsData.isEmpty()) {
					for (String end : newSteinerNodes) {
						_distanceMatrix.set(currentNodeInt - 1, this._nodeToIntMap.get(end) - 1, FloydWarshall.NO_PATH);
					}
				}
				/* store to _pathsDataVectors the paths of all iterations,
				 * and to _currentPathsDataVectors the paths of the current iteration
				*/
				this._pathsDataVectors.add(currentPathsData);
				this._currentPathsDataVectors.add(currentPathsData);
			}			
			// The flag is reset per tree. Otherwise one tree already containing the node would
			// suppress pathfinding for all later winning trees.
			skipLoop = false;
		}

      // update graphlist to actual node trees in case they have been joined
      graphList = joinTrees(graphList);
      // The loop ends only once joinTrees returns a single weakly connected component. Trees not
      // reached by a path stay separate and are handled in the next iteration.
      System.out.println("tree list size: "+graphList.size());
      iterCounter++;
      
  	} // end of iterating until all trees are connected to the final union tree
     
  }

  @Override
  public Vector<Vector<Data>> getResult() {
    // This holds the paths of every iteration in the order they were found.
    return _pathsDataVectors; 
  }

  @Override
  public GraphDataLinker getSubgraph() {
    // The computed trees are not exposed here; callers get a new empty graph.
    return GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
  }

}
