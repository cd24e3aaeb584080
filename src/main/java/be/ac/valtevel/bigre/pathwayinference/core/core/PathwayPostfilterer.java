package be.ac.valtevel.bigre.pathwayinference.core.core;

import be.ac.valtevel.bigre.pathwayinference.core.algorithm.FloydWarshall;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.GraphToMatrixConversionHandler;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Class enabling pathway postfiltering.
 * Applying the filtering will eliminate all intermediate nodes in the given pathway
 * which lie on a seed-free shortest path between two seeds whose length
 * is above a certain threshold.
 * 
 *
 */
public class PathwayPostfilterer
{
    //Pathway graph
    private GraphDataLinker _pathway;
    /**
     * A copy of the input. filter removes nodes only from this copy, never from the input graph.
     */
    private GraphDataLinker _filteredPathway;
    
    //Other attributes
    private Set<String> _seeds;
    private double _maxLength;
   
    //Parametrization
    public boolean verbose = false;

    
    
    /** Constructor
     * 
     * @param pathway the pathway to be filtered
     * @param maxLength maximal allowed distance between two seeds connected by a seed-free path
     * @param seeds seeds of the pathway (only those present in the pathway are kept)
     */
    public PathwayPostfilterer(GraphDataLinker pathway, Set<String> seeds, int maxLength)
    {
        this._pathway = pathway;
        setFilteredPathway(BranoTix.copyGraphDataLinker(pathway));
        // Kept as a double so it can be compared directly with Floyd-Warshall distances.
        this._maxLength = maxLength;
       
        
        //Add seeds
        Set<String> seedsInGraph = new HashSet<String>();
        // Seeds not present as nodes of the pathway are dropped here. Later steps therefore only
        // see seeds in the graph.
        for(Node node : pathway.getGraph().getNodes())
        {
            if(seeds.contains(node.getIdentifier())) { seedsInGraph.add(node.getIdentifier()); }
        }
        this._seeds = seedsInGraph;
    }
    
    
    /** Filters the pathway.
     * 
     */
    public void filter()
    {
        /**Get all shortest paths between all seeds -> then remove all that have a too high 
        * number of connections between each other and are therefore likely error candidates*/
        HashMap<String,Integer> seedVersusInteger = new HashMap<String,Integer>();
        List<String> seedList = new ArrayList<String>();
        seedList.addAll(_seeds);
         
        Set<Integer> pathSet = new HashSet<Integer>();
         
        Set<Integer> seedIndices = new HashSet<Integer>();
          
        int indexI =0, indexJ=0;
        double distance = 0.0;
        String nodeId="";
        String startNodeId, endNodeId;
        startNodeId="";endNodeId="";
        Vector<Integer> pathVector = new Vector<Integer>();
         
        WeightProvider weightProvider = new WeightProvider(_pathway, "Unit_Weight", "Weight");
        Data weightData = weightProvider.computeWeights(false, false, false);
        // The handler numbers nodes from 1, while matrix and path indices start at 0. Hence the -1
        // when reading seeds and the +1 when looking nodes up from path entries.
        GraphToMatrixConversionHandler handler = new GraphToMatrixConversionHandler(_pathway, false, true, weightData, "Weight", "NodeInteger");
                  
        //Matrix creation
        DoubleMatrix2D adjancencyMat = handler.convertToAdjacencyMatrix(true);
        _pathway = handler.getInputGraphDataLinker();
         
        //Get seeds identifiers
        for(String seed : _seeds)
        {
            if(handler.getNode2IntegerLookup().containsKey(seed))
            {
                seedVersusInteger.put(seed, handler.getNode2IntegerLookup().get(seed));
                // Stores 0-based matrix indices, so they can be intersected directly with entries
                // of a path vector.
                seedIndices.add(handler.getNode2IntegerLookup().get(seed)-1);
             } 
            else
            {
                System.err.println("No integer obtained for seed " + seed + "!");
            }
        }
         
         
        //Perform Floyd_Warshall
        FloydWarshall floydWarshall = new FloydWarshall((SparseDoubleMatrix2D) adjancencyMat);
        floydWarshall.execute();
         
        //Get distance matrix and compute number of connections
        DoubleMatrix2D distanceMat = floydWarshall.getDistanceMat();
         
        //Get paths from all seeds to all others       
        for(int i = 1; i <= seedList.size()-1; i++)
        {
            for(int j = 0; j <= i-1; j++)
            {          
                if(seedVersusInteger.containsKey(seedList.get(i)) && seedVersusInteger.containsKey(seedList.get(j)))
                {
                 
                    //Get seed indices and extract path
                    indexI = seedVersusInteger.get(seedList.get(i))-1; indexJ = seedVersusInteger.get(seedList.get(j))-1;
                    // Reversed so that the first element is one end seed and the last the other,
                    // as the start and end names read them.
                    pathVector = DiverseTools.reverse(floydWarshall.getPath(indexI, indexJ));
                          
                    if(!pathVector.isEmpty())
                    {         
                        startNodeId = handler.getInteger2NodeLookup().get(pathVector.get(0)+1);
                        endNodeId = handler.getInteger2NodeLookup().get(pathVector.get(pathVector.size()-1)+1);
                             
                        //Remove start and end (as they are seeds themselves and not interesting)
                        pathVector.removeElementAt(0);
                        pathVector.removeElementAt(pathVector.size()-1);
                             
                        //Check if path is seed-free  
                        pathSet = new HashSet<Integer>();
                        pathSet.addAll(pathVector);
                             
                        //If empty after intersection, then no seeds in the path
                        pathSet.retainAll(seedIndices);
                             
                             
                        if(pathSet.isEmpty())
                        {
                            if(verbose) System.out.println("Processing seed-free path between seeds "+startNodeId+" and "+endNodeId+"." );
                                 
                          
                            //Get distance between the seeds
                            distance = distanceMat.getQuick(indexI, indexJ);
                            // Strictly greater: with maxLength 4, a distance of 5 removes the
                            // interior nodes and a distance of 4 keeps them.
                            if(distance>_maxLength)
                            {          
                                if(verbose) System.out.println("Distance between seeds "+startNodeId+" and "+endNodeId+" is above "+_maxLength+"!");
                                // -> eliminate the intermediate nodes
                                for(Integer pathMatrixInteger : pathVector){
                                    if(handler.getInteger2NodeLookup().containsKey(pathMatrixInteger+1))
                                    {        
                                        nodeId = handler.getInteger2NodeLookup().get(pathMatrixInteger+1);
                                               
                                        //Remove node if still present
                                        if(getFilteredPathway().getGraph().hasNode(nodeId))
                                        {
                                            getFilteredPathway().getGraph().removeNode(getFilteredPathway().getGraph().getNode(nodeId));
                                        }
                                   }
                               }
                           }
                        }
                        else
                        {
                            if(verbose) System.out.println("Path between seeds "+startNodeId+" and "+endNodeId+" is not seed-free.");
                        }
                    }
                    else
                    {
                        // No path was returned for this seed pair, so it is skipped.
                        System.err.println("ERROR: Empty path vector!");
                    }
                }
            }      
        }
    }

    
    /** Sets a filtered graph.
     * 
     * @param _filteredPathway filtered graph
     */
    private void setFilteredPathway(GraphDataLinker _filteredPathway)
    {
        this._filteredPathway = _filteredPathway;
    }
    

    /** Gets the filtered graph.
     * 
     * @return filtered graph
     */
    public GraphDataLinker getFilteredPathway()
    {
        return _filteredPathway;
    }
    

    
    public static void main(String[] args)
    {
        String testGraphLocation = "/Users/researcher/Documents/Documents_Researcher/GraphWebServices/Test/aa_res_nopostfilter.txt";
        
        
        //Load graph
        GraphFlatFileImporter importer = new GraphFlatFileImporter(testGraphLocation);
        importer.parse();
        GraphDataLinker pathway = importer.getParsedGraphDataLinker();
        System.out.println("Number of nodes in pwy: " + pathway.getGraph().getNumNodes());
        
        //Define seeds
        Set<String> seeds = new HashSet<String>();
        seeds.add("C00082");seeds.add("C00079");seeds.add("C00251");seeds.add("C00078");
        
        //Get postfilter length 
        int maxLength = 4;
        
        //Filter pathway
        PathwayPostfilterer filter = new PathwayPostfilterer(pathway, seeds, maxLength);
        filter.verbose=true;
        filter.filter();
        
        pathway =filter.getFilteredPathway();
        GraphFlatFileExporter exporter = new GraphFlatFileExporter(pathway);
        exporter.exportToFile("result.txt", false);
    }   
}
