/*
 * Gathers metabolic pathways as GraphDataLinker objects and shows them in Cytoscape through
 * BranoTix. Pathways come from graph files, from evaluation results fetched for an experiment
 * through JDBCResultDAO, or from a local folder of inferred pathways. Each one passes through
 * filterPathway and then addLabelsToPathway, and the public flags decide what those two steps do,
 * so the flags must be set before pathways are added. Graphs and their names are kept in two
 * parallel lists that every add, replace and remove updates together. mapPathwayOnPathway compares
 * a query pathway against a reference with SimplePathwayMapper and stores the colored query back
 * in the lists.
 */
package be.ac.valtevel.bigre.pathwayinference.core.core;

import be.ac.valtevel.bigre.metabolicdatabase.queries.PathwayAnnotator;
import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.MetabolicPathwaysReader;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.MetabolicPathwayModifierTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.SimplePathwayMapper;
import be.ac.valtevel.bigre.pathwayinference.core.validation.Result;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Class that displays a number of pathways in a Cytoscape popup window.
 * Pathways are given via a pathway file.
 * Moreover, other, specific displays are possible (e.g. evaluation results).
 *
 */
public class PathwayDisplayer
{
    /**
     * Kept in step with _pathwaysNames: the graph at index i is named by the string at index i, so
     * both lists are always appended to or removed from together.
     */
    private ArrayList<GraphDataLinker> _pathways;
    private ArrayList<String> _pathwaysNames;
    private GraphDataLinker _metabolicGraph;
    /**
     * Becomes true only through setMetabolicGraph; while it is false, plain labeling in
     * addLabelsToPathway leaves pathways unlabeled.
     */
    private boolean _labelGraphLoaded = false;

    //Parameters of evaluation results
    public static final String INFERRED_PATHWAY_PATH="/Users/researcher/Documents/dev_workspace/be.ac.valtevel.scmbb.pathwayinference.documentation/Evaluation_of_pathway_inference/Exp_unid_";
    /**
     * Subfolder name that addAlllPathwaysOfExperimentAndAnnotatedPathwayLocally appends after the
     * experiment path and the path separator.
     */
    public static final String INFERRED_PATHWAYS_FOLDER="EvaluationResults";
    
    //Processing parameters
    public String exclusionAttribute="ReferencedObject.PublicId";
    /**
     * The processing flags are read each time a pathway is added, so changing them later does not
     * reprocess pathways already stored.
     */
    public boolean removeBioPools=true;
    public boolean removeTerminalCompounds=false;
    public boolean extendedLabeling=false;
    public boolean addExclusionAttribValues=false;
    public boolean keggIds=false;
   
    
    /** Constructor
     * 
     */
    public PathwayDisplayer()
    {
        _pathways = new ArrayList<GraphDataLinker>();
        _pathwaysNames = new ArrayList<String>();
    }
    
    
    /**
     * Changes the given pathway in place and returns nothing; bio pool compounds are removed
     * before terminal compounds, so the terminal check runs on the already reduced graph.
     */
    private void filterPathway(GraphDataLinker pathway)
    {
        if(removeBioPools)
        {
            BranoTix.removeBioPoolCompounds(pathway);
        }
        
        if(removeTerminalCompounds)
        {
            MetabolicPathwayModifierTools.removeTerminalCompounds(pathway);
        }
    }
    
    
    /**
     * Callers must keep the return value, because extended labeling hands back the annotator's
     * first pathway, which can be a different object from the argument. With extended labeling
     * off, labels are copied from the metabolic graph only once one has been set; otherwise the
     * pathway comes back unchanged.
     */
    private GraphDataLinker addLabelsToPathway(GraphDataLinker pathway)
    {
        if(extendedLabeling)
        {
            PathwayAnnotator annotator = new PathwayAnnotator(pathway, new HashSet<String>());
            annotator.keggIdentifiers = keggIds;
            annotator.idAttribute = "ReferencedObject.PublicId";
            annotator.labelAttribute = "Label";
            annotator.separator = "\n";
            annotator.annotate();
            pathway = (GraphDataLinker) annotator.getPathways().get(0);
        }
        else
        {
            if(_labelGraphLoaded)
            {
                MetabolicPathwayModifierTools.addLabelToMetabolicPathway(pathway, getMetabolicGraph());
            }
        }
        return pathway;
    }
    
    
    /**
     * Returns an empty list when the connection or the query throws; the exception is only
     * printed, so callers see zero matches instead of an error.
     */
    private List<Result> getPathwaysFromDatabase(int expUnid)
    {
        List<Result> results = new ArrayList<Result>();
        try
        {
            JDBCResultDAO resultDAO = new JDBCResultDAO(ConnectionHelper.getConnection());
            results = resultDAO.getResults(expUnid);
            System.out.println("Number of results obtained: " + results.size());
        } catch (SQLException e)
        {e.printStackTrace();
        } catch (ClassNotFoundException e)
        {e.printStackTrace();}
        return results;
    }
    
    
    /**
     * Each pathway is shown under its graph identifier; an empty list only prints a message to the
     * error stream.
     */
    public void displayPathwaysInCytoscape()
    {
        if(!_pathways.isEmpty())
        {
            for(GraphDataLinker pathway : _pathways) {
                BranoTix.displayInCytoscapeWithCheck(pathway, pathway.getGraph().getIdentifier());
            }
        }
        else
        {
            System.err.println(PathwayDisplayer.class.getName() + " Currently no pathways in the pathway list!");
        }
    }
    
    
    /**
     * Loads a pathway file, sets its graph identifier to the last part of the file name, then
     * filters it, optionally adds exclusion attribute values, and labels it before storing it.
     */
    public void addPathway(String pathwayName)
    {
        GraphDataLinker pathway = GraphDataLinker.newGraphDataLinker(pathwayName);
        pathway.getGraph().setIdentifier(DiverseTools.getLastPartOfFileName(pathwayName));
        
        assert pathway!=null;
        assert pathway.getGraph() != null;
        
        
        filterPathway(pathway);
        
        if(addExclusionAttribValues)
        {
            MetabolicPathwayModifierTools.addExclusionAttributeValues(pathway, exclusionAttribute);
        }
        
        //Add labels according to parameters
        pathway = addLabelsToPathway(pathway);     
        
        //Add pathway to lists
        _pathways.add(pathway);
        // The name is read from the pathway after labeling, since extended labeling may return a
        // new object that carries the identifier set earlier.
        _pathwaysNames.add(pathway.getGraph().getIdentifier());
    }
    

    /**
     * Returns a new empty graph named "Dummy" instead of null when the name is unknown, so callers
     * must check the result. When several pathways share a name, indexOf returns the first one.
     */
    public GraphDataLinker getPathway(String pathwayName)
    {
        GraphDataLinker GDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
        
        //Check if pathway exists
        if(_pathwaysNames.contains(pathwayName)) {
            
            //Get the specific pathway
            int index = _pathwaysNames.indexOf(pathwayName);
            GDL = _pathways.get(index);
            assert GDL != null;
        } else { System.err.println("Given pathway " + pathwayName + " not present in the current pathway list!"); }
       
       return GDL;
    }
    
    
    /**
     * Removes at one index from both lists so they stay aligned; when names repeat, only the first
     * matching entry is removed.
     */
    public void removePathway(String pathwayName)
    {
        //Check if pathway exists
        if(_pathwaysNames.contains(pathwayName))
        {
            
            //Get the specific pathway
            int index = _pathwaysNames.indexOf(pathwayName);
                    
            //Remove pathway and pathway identifier from list
            _pathways.remove(index);
            _pathwaysNames.remove(index);
        }
        else
        {
            System.err.println("Given pathway " + pathwayName + " not present in the current pathway list!");
        }
    }
    
    
    /**
     * rank counts from one while the stored rank counts from zero, so rank 1 selects results whose
     * getRank() is 0. Each matching result is parsed, filtered, labeled and added under
     * pathwayName_expUnid_rank, for example "P_277_1" for pathway P, experiment 277 and rank 1.
     */
    public void addPathwaysFromDatabase(int expUnid, String pathwayName, int rank)
    {
   
        List<Result> results = getPathwaysFromDatabase(expUnid);
        for (Result res : results)
        {
            if(res.getPathwayName().equals(pathwayName) && res.getRank()+1==rank)
            {
                //Filter pathway as given
                GraphFlatFileImporter reader = new GraphFlatFileImporter("");
                // The inferred pathway is stored in the result as a flat-file graph, so it is
                // parsed here instead of being read from disk.
                reader.parseWithPredefAttribs(res.getInferredPathway(), true, false, false);
                GraphDataLinker pathway = reader.getParsedGraphDataLinker();

                filterPathway(pathway);

                //Add labels according to parameters
                pathway = addLabelsToPathway(pathway); 
                
                //Add pathway
                String name = pathwayName + "_"+expUnid+"_"+rank;
                System.out.println("Adding pathway with name: " + name + " from evaluation database.");
                _pathwaysNames.add(name);
                // The identifier is set after labeling so that the stored object, possibly
                // replaced by the annotator, carries the name used in the name list.
                pathway.getGraph().setIdentifier(name);
                _pathways.add(pathway);
               
            }
        }
    }
    
    
    /**
     * Same as the three-argument version, but a result must also have the given seed node number;
     * that number is not part of the stored name.
     */
    public void addPathwaysFromDatabase(int expUnid, String pathwayName, int rank, int seedNodeNumber)
    {
        List<Result> results = getPathwaysFromDatabase(expUnid);
        for (Result res : results)
        {
            if(res.getPathwayName().equals(pathwayName) && res.getRank()+1==rank && res.getSeedNodeNumber() == seedNodeNumber)
            {
                //Filter pathway as given
                GraphFlatFileImporter reader = new GraphFlatFileImporter("");
                reader.parseWithPredefAttribs(res.getInferredPathway(), true, false, false);
                GraphDataLinker pathway = reader.getParsedGraphDataLinker();

                filterPathway(pathway);

                //Add labels according to parameters
                pathway = addLabelsToPathway(pathway); 
                
                //Add pathway
                String name = pathwayName + "_"+expUnid+"_"+rank;
                System.out.println("Adding pathway with name: " + name + " from evaluation database.");
                _pathwaysNames.add(name);
                pathway.getGraph().setIdentifier(name);
                _pathways.add(pathway);
               
            }
        }
    }
    
    /**
     * Prints both accuracy values for every result matching the name and the rank counted from
     * one; nothing is printed when no result matches.
     */
    public void printAccuracyForGivenPathwayInDatabase(int expUnid, String pathwayName, int rank)
    {
        List<Result> results = getPathwaysFromDatabase(expUnid);
        for (Result res : results)
        {
            if(res.getPathwayName().equals(pathwayName) && res.getRank()+1==rank)
            {
                System.out.println("Arithmetic accuracy: " + res.getArithmeticAccuracy());
                System.out.println("Geometric accuracy: " + res.getGeometricAccuracy());
            }
        }
    }
    
    /**
     * The folder is built as INFERRED_PATHWAY_PATH + expUnid + separator +
     * INFERRED_PATHWAYS_FOLDER, and an IllegalArgumentException is thrown if it is missing or
     * unreadable. Subfolders match by substring, so a pathwayName of "glyc" takes every subfolder
     * whose name contains "glyc". Every pathway read from a matching subfolder is filtered,
     * labeled and stored under its own graph identifier.
     */
    public void addAlllPathwaysOfExperimentAndAnnotatedPathwayLocally(int expUnid, String pathwayName)
    {
       //Get pathway folder for given experiment
       File pathwayFolder = new File(INFERRED_PATHWAY_PATH+expUnid+PathwayinferenceConstants.PATH_SEPARATOR+INFERRED_PATHWAYS_FOLDER);

       //Check folder
       if(!pathwayFolder.exists())
           throw new IllegalArgumentException("Inferred pathways folder doesn't exist for given experiment identifier!");
       if(!pathwayFolder.canRead())
           throw new IllegalArgumentException("Cannot read from inferred pathway folder for given experiment identifier!");
      
       //Get all subfolders for the given experiment
       File[] inferredPathwaySubfolders = pathwayFolder.listFiles();
       for(File inferredPathwaySubfolder : inferredPathwaySubfolders )
       {
           //Check if subfolder matches the given pathway
           if(inferredPathwaySubfolder.getName().contains(pathwayName))
           {
               System.out.println("Adding all pathways in folder: " + inferredPathwaySubfolder.getName() + " to pathway list.");
               //If yes, add all pathways of this subfolder to the pathway list
               MetabolicPathwaysReader reader = new MetabolicPathwaysReader(inferredPathwaySubfolder.getAbsolutePath());
               
               for(GraphDataLinker pathway : reader.getGraphDataLinkerVector()) 
               {
                   //Add pathway: filtered and with particular labelling if given                 
                   filterPathway(pathway);
                   pathway = addLabelsToPathway(pathway);             
                   _pathways.add(pathway);
                   _pathwaysNames.add(pathway.getGraph().getIdentifier());
               }    
           }
       }
    }
    
    
    /**
     * The reference is taken from the list or loaded, processed and stored; the query is taken
     * from the list or loaded without storing. The query is then made undirected, colored by
     * SimplePathwayMapper against the reference and the seeds, and given dot shapes. Finally it is
     * appended, or it replaces the existing entry at the same index.
     */
    public void mapPathwayOnPathway(String referencePathway, String queryPathway, HashSet<String> seeds)
    {
        //Get reference pathway
        GraphDataLinker referenceGDL;
        boolean queryNotInList = false;
        
        if(_pathwaysNames.contains(referencePathway))
        {
            //If already in list, take it
            referenceGDL = _pathways.get(_pathwaysNames.indexOf(referencePathway));
        }
        else
        {
            //If not, load it and add it to the list
            System.out.println("Loading reference pathway");
            referenceGDL = GraphDataLinker.newGraphDataLinker(referencePathway);
            filterPathway(referenceGDL);
            // The name is appended before the graph, which is added a few lines below; nothing
            // else is appended in between, so both land at the same index.
            _pathwaysNames.add(DiverseTools.getLastPartOfFileName(referencePathway));
            
            // Exclusion attribute values are always added to a freshly loaded reference, whatever
            // addExclusionAttribValues says, because the mapper is built with exclusionAttribute.
            MetabolicPathwayModifierTools.addExclusionAttributeValues(referenceGDL, exclusionAttribute);
            
            referenceGDL = addLabelsToPathway(referenceGDL);
            _pathways.add(referenceGDL);
        }
      
        //Get query pathway
        GraphDataLinker queryGDL;
        if(_pathwaysNames.contains(queryPathway))
        {
            //If already in list, take it
            queryGDL = _pathways.get(_pathwaysNames.indexOf(queryPathway));
        }
        else
        {
            //If not, load it, but do NOT add it to the list as it is modified during the mapping procedure       
            System.out.println("Loading query pathway");
            queryGDL = GraphDataLinker.newGraphDataLinker(queryPathway);
            filterPathway(queryGDL);
            queryGDL = addLabelsToPathway(queryGDL);
            // The flag records that the query must be appended after mapping instead of replacing
            // an existing entry.
            queryNotInList = true;
        }
        
        //Make query pathway undirected
        queryGDL = MetabolicPathwayModifierTools.makeUndirected(queryGDL, exclusionAttribute, false);
      
        //Run mapping procedure
        SimplePathwayMapper mapper = new SimplePathwayMapper(queryGDL, referenceGDL, exclusionAttribute);
        mapper.setSeeds(seeds);
        mapper.colorTrueAndFalsePositives();

        //Replace query with transformed version
        queryGDL = mapper.getMetabolicGraphDataLinker();
        MetabolicPathwayModifierTools.addDotShapeAttribute(queryGDL);
        
        //Add query to the pathway list
        if(queryNotInList)
        {
            _pathways.add(queryGDL);
            _pathwaysNames.add(DiverseTools.getLastPartOfFileName(queryPathway));
        }
        else
        {
            int index = _pathwaysNames.indexOf(queryPathway);
            // An existing query keeps its position and name; only the graph at that index is
            // swapped for the mapped one.
            _pathways.set(index, queryGDL);
        }
    }
    
    
    /** Sets a pre-loaded complete metabolic graph for label loading.
     * 
     * @param metabolicGraph a GDL containing a complete metabolic graph
     */
    public void setMetabolicGraph(GraphDataLinker metabolicGraph)
    {
        // These assertions are checked only when the JVM runs with assertions enabled.
        assert metabolicGraph!=null; assert metabolicGraph.getDatas()!=null;
        _metabolicGraph = metabolicGraph; _labelGraphLoaded = true;
    }
    
    
    /** Returns the currently used metabolic graph for label loading.
     * 
     * @return A GraphDataLinker containing a metabolic graph
     */
    public GraphDataLinker getMetabolicGraph()
    {
        return _metabolicGraph;
    }
    
    
    /** Quick fix for a pathway wrongly depicted onto the metabolic graph. Not optimal but
     * should suffice for experiments.
     * 
     * @param pathway pathway to be altered
     * @return transformed pathway
     */
    public static GraphDataLinker QuickFix(GraphDataLinker pathway, int quickFixNum)
    {
        // Edits the given pathway in place and returns it. Value 1 inserts reaction RXN-7968
        // between 3-DEHYDRO-SHIKIMATE and SHIKIMATE, and value 2 reverses the two arcs linking
        // ASPAMINOTRANS-RXN to L-ASPARTATE and OXALACETIC_ACID. Any other value leaves the pathway
        // unchanged.
        if(quickFixNum==1)
        {
            pathway.getGraph().addNode("RXN-7968");
            Node RXN_7968 = pathway.getGraph().getNode("RXN-7968");
            
            Node dehydroShikimate = pathway.getGraph().getNode("3-DEHYDRO-SHIKIMATE");
            Node shikimate = pathway.getGraph().getNode("SHIKIMATE");
            pathway.getGraph().addArc("3-DEHYDRO-SHIKIMATE->RXN-7968", dehydroShikimate, RXN_7968);
            pathway.getGraph().addArc("RXN-7968->SHIKIMATE", RXN_7968, shikimate);
            
            // The new node's type and public id go into the pathway's first Data object, which is
            // where the other node attributes are read from.
            pathway.getDatas().get(0).put(RXN_7968.getIdentifier(), "ObjectType", "Reaction");
            pathway.getDatas().get(0).put(RXN_7968.getIdentifier(), "PublicId", RXN_7968.getIdentifier());
        }
        else if(quickFixNum==2)
        {
            // Both arcs are removed before their reversed versions are added, so L-ASPARTATE ends
            // up as the product and OXALACETIC_ACID as the substrate of ASPAMINOTRANS-RXN.
            pathway.getGraph().removeArc(pathway.getGraph().getArc("L-ASPARTATE->ASPAMINOTRANS-RXN"));
            pathway.getGraph().removeArc(pathway.getGraph().getArc("ASPAMINOTRANS-RXN->OXALACETIC_ACID"));
            
            Node oxalacetat = pathway.getGraph().getNode("OXALACETIC_ACID");
            Node aspaminotrans = pathway.getGraph().getNode("ASPAMINOTRANS-RXN");
            Node asp = pathway.getGraph().getNode("L-ASPARTATE");
            
            pathway.getGraph().addArc("ASPAMINOTRANS-RXN->L-ASPARTATE", aspaminotrans, asp);
            pathway.getGraph().addArc("OXALACETIC_ACID->ASPAMINOTRANS-RXN", oxalacetat, aspaminotrans);
        }
        return pathway;
    }

    
    /**
     * Loads one BioCyc pathway file with bio pool and terminal compound removal and plain
     * labeling, then displays it. No metabolic graph is set, so plain labeling adds no labels
     * here.
     */
    public static void main(String[] args)
    {
      String tempDirectory =  "/Users/researcher/Documents/Documents_Researcher/PathwayInference/Tests/BioCyc_Pathway_Extraction/Ecoli/";
        
      String localDirectory = "subreaction_yeast_pathways/";
        
        
      String unfilteredBiocycDirectory = "/Users/researcher/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_Pathways/scer_s28_01cyc/";
	   String biocycDirectory = "/Users/researcher/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_Pathways/scer_s28_01cyc_valid_filtered/";      
       String aMAZEDirectory = "/Users/researcher/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/aMAZE_Pathways/Linear_aMAZE_annotated_Ecoli_pathways/";
	   String convertedPathway = "/Users/researcher/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/BioCyc_pathways_with_KEGG_ids/yeast_pathways/"; 
	   
	   
	   String rpairDir ="";  
	   
	   int expUnid =277;  
        String pathway = "superpathway of fatty acid oxidation and glyoxylate cycle 1.gdl";
        //Initialize pathway displayer
        PathwayDisplayer displayer = new PathwayDisplayer();
        
        //Set parameters
        displayer.removeBioPools = true;
        displayer.removeTerminalCompounds = true;
        displayer.extendedLabeling = false;
        displayer.keggIds = false;
      
        //BIOCYC pathway
        displayer.addPathway(biocycDirectory+pathway);
        
        //Display all pathways
        displayer.displayPathwaysInCytoscape();
    }   
}
