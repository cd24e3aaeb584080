package be.ac.valtevel.bigre.pathwayinference.core.analysis;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Builds two lookup tables from a graph of reaction and EC number nodes. Reactions map to the
 * identifiers of their successors, and EC numbers map to the identifiers of their predecessors. It
 * also builds one table per node type of identifier and degree, sorted by degree. All of this is
 * built once, in the constructor.
 */
public class ReactionECGraphAnalyser {
    private GraphDataLinker _reactionECGraphDataLinker;
    /**
     * Index 0 holds the reaction node count and index 1 the EC node count. Both are added by
     * fillLookupTables.
     */
    private ArrayList<Integer> _nodeNumbers;
    private Hashtable<String, String> _ecVsReactionLookup;
    private Hashtable<String, String> _reactionVsECLookup;
    /**
     * Each row is {identifier, degree}, ordered by ascending degree after fillConnectivityTables.
     * Readers take the highest degrees from the end.
     */
    private Object[][] _reactionVsDegree;
    private Object[][] _ecVsDegree;
    // separator between neighbor identifiers in the lookup tables
    public String delimiter = "\t";
    
    // constructor
    public ReactionECGraphAnalyser
        (GraphDataLinker reactionECGraphDataLinker) {
        // The linker must be set before the tables are filled, because fillLookupTables reads the
        // graph through the getter. Changing delimiter after construction does not change the
        // stored strings.
        setReactionECGraphDataLinker(reactionECGraphDataLinker);
        // initialise instance variables
        _nodeNumbers = new ArrayList<Integer>();
        _ecVsReactionLookup = new Hashtable<String, String>();
        _reactionVsECLookup = new Hashtable<String, String>();
        
        // measure time
        Long startTime = System.currentTimeMillis();
        
        // run functions to fill the tables and initialize some instance variables
        fillLookupTables();
        // This must run after fillLookupTables, since it sizes its arrays from _nodeNumbers.
        fillConnectivityTables();
        
        // display time measurement
        Long neededTime = System.currentTimeMillis()-startTime;
        System.out.println(ReactionECGraphAnalyser.class.getName()+
                           " Needed "+neededTime+" ms to fill required tables.");
    }
    
    private void fillConnectivityTables() {
        // Initialize helper data structures
        Object[][] reactionIndexVsDegree = new Object[_nodeNumbers.get(0)][2];
        this._reactionVsDegree = new Object[_nodeNumbers.get(0)][2];
        ArrayList<String> reactionIds = new ArrayList<String>();
        // Initialize helper data structures
        Object[][] ecIndexVsDegree = new Object[_nodeNumbers.get(1)][2];
        this._ecVsDegree = new Object[_nodeNumbers.get(1)][2];
        ArrayList<String> ecIds = new ArrayList<String>();
        
        // Degree-zero reactions get a Double and all other degrees an Integer. This is why later
        // readers cast column 1 to Number.
        Integer counter = 0;
        for (String key: this._reactionVsECLookup.keySet()) {
            String neighborString = this._reactionVsECLookup.get(key);
            reactionIds.add(key);
            // Column 0 keeps the position of the key in reactionIds, so the identifier can still
            // be found after the rows are reordered by degree.
            reactionIndexVsDegree[counter][0] = counter;
            if (neighborString.equals("")) {
                reactionIndexVsDegree[counter][1] = 0.0;
            } else {
                // Every identifier is followed by the delimiter, including the last one. For
                // example, "A\tB\t" splits into 2 parts because String.split drops trailing empty
                // strings.
                reactionIndexVsDegree[counter][1] =
                    neighborString.split(delimiter).length;
            }
            counter++;
        }
        
        // The rows are sorted on column 1, the degree. This sort also makes equal degrees
        // adjacent, which the export relies on.
        reactionIndexVsDegree = ObjectQuickSort.quicksort(reactionIndexVsDegree,1);
        for (int index = 0; index < reactionIds.size(); index++) {
            this._reactionVsDegree[index][0] = reactionIds.get((Integer)reactionIndexVsDegree[index][0]);
            this._reactionVsDegree[index][1] = reactionIndexVsDegree[index][1];

        }
        
        counter = 0;
        for (String key: this._ecVsReactionLookup.keySet()) {
            String neighborString = this._ecVsReactionLookup.get(key);
            ecIds.add(key);
            ecIndexVsDegree[counter][0] = counter;
            if (neighborString.equals("")) {
                ecIndexVsDegree[counter][1] = 0;
            } else {
                ecIndexVsDegree[counter][1] = neighborString.split(delimiter).length;
            }
            counter++;
        }
        
        ecIndexVsDegree = ObjectQuickSort.quicksort(ecIndexVsDegree,1);
        for (int index = 0; index < ecIds.size(); index++) {
            this._ecVsDegree[index][0] = ecIds.get((Integer)ecIndexVsDegree[index][0]);
            this._ecVsDegree[index][1] = ecIndexVsDegree[index][1];
        }
    }
    
    private void fillLookupTables() {
        // get all nodes of the graph
        Collection<Node> nodes =
            new HashSet<Node>(getReactionECGraphDataLinker().getGraph().getNodes());
        // initialize counters
        Integer reactionCounter, ecCounter;
        reactionCounter = 0;
        ecCounter = 0;
        
        // variable to store neighbor identifiers
        String neighborString = "";
        // iterate through nodes
        for (Node node: nodes) {
            if (getReactionECGraphDataLinker().hasDataAnnotation
                (node.getIdentifier(),"ObjectType")) {
                if (getReactionECGraphDataLinker().getDataAnnotation
                    (node.getIdentifier(),"ObjectType").equals
                    ("Reaction")) {
                    // increase reaction node number
                    reactionCounter++;
                    // 1. get neighbors
                    Collection<Node> neighbors =
                        getReactionECGraphDataLinker().getGraph().getSuccessors(node);
                    // 2. iterate through neighbors to generate an id string
                    if (!neighbors.isEmpty()) {
                        for (Node neighbor : neighbors) {
                            neighborString = neighborString + neighbor.getIdentifier()+delimiter;
                        }
                    }
                    // 3. store identifier for current node and neighbor id string in 
                    // _reactionVsECLookup table
                    this._reactionVsECLookup.put(node.getIdentifier(), neighborString);
                    // 4. reset neighborString
                    neighborString = "";
                }
                // deal with EC number nodes
                // same as above...
                else if (getReactionECGraphDataLinker().getDataAnnotation
                    (node.getIdentifier(),"ObjectType").equals
                    ("ECNumber")) {
                    ecCounter++;
                    Collection<Node> neighbors =
                        getReactionECGraphDataLinker().getGraph().getPredecessors(node);
                    if (!neighbors.isEmpty()) {
                        for (Node neighbor : neighbors) {
                            neighborString = neighborString + neighbor.getIdentifier()+delimiter;
                        }
                    }
                    this._ecVsReactionLookup.put(node.getIdentifier(), neighborString);
                    neighborString = "";
                }
            }
            else {
                // Nodes without an "ObjectType" annotation are neither counted nor entered in the
                // tables. Nodes of any other type are skipped without a message.
                System.err.println(ReactionECGraphAnalyser.class.getName()+
                                   " getNumberOfECsAndReactions: Warning: Missing annotation "+
                                   "ObjectType"+
                                   " for node identifier: "+
                                   node.getIdentifier());
            }
        }
        
        // store node numbers in global variables
        this._nodeNumbers.add(reactionCounter);
        this._nodeNumbers.add(ecCounter);
    }
    
    
    /**
     * Stores the graph data linker with EC numbers and reactions it is applied 
     * to in an instance variable.
     * @param reactionECGraphDataLinker
     */
    private void setReactionECGraphDataLinker
        (GraphDataLinker reactionECGraphDataLinker) {
        // These checks only run when assertions are enabled.
        assert (reactionECGraphDataLinker != null) :
            ReactionECGraphAnalyser.class.getName()+
            " setReactionECGraphDataLinker:"+
            " You provided an ReactionECGraphDataLinker that is null!";
        assert (reactionECGraphDataLinker.getGraph() != null) :
            ReactionECGraphAnalyser.class.getName()+
            " setReactionECGraphDataLinker:"+
            " You provided an ReactionECGraphDataLinker that has no graph!";
        this._reactionECGraphDataLinker = reactionECGraphDataLinker;
    }

    /**
     * Displays next the graph identifier the numbers of each node type and the
     * total number nodes as well as the total number of edges both on the
     * standard output.
     */
    public void displayNodeAndArcNumbers() {
        String display = "GraphDataLinker: "+getReactionECGraphDataLinker().getGraph().getIdentifier()+"\n";
        display = display+"number of reaction nodes: "+this._nodeNumbers.get(0)+"\n";
        display = display+"number of EC nodes: "+this._nodeNumbers.get(1)+"\n";
        display = display+"total number of nodes: "+getReactionECGraphDataLinker().getGraph().getNumNodes()+"\n";
        display = display+"number of arcs: "+getReactionECGraphDataLinker().getGraph().getNumArcs()+"\n";
        System.out.println(display);
    }
    
    /**
     * Displays the n best connected EC numbers and reaction identifiers in
     * the sense of their degree on the standard output.
     * @param upToNumber
     *            number of EC numbers and reactions to be printed
     */
    public void displayListECsAndReactionsVConnectivity(Integer upToNumber) {
        // +-1 because arrays start indexing with 0!
        String delimiter = "\t";
        String display = "Best connected EC numbers and reactions \n";
        display = display+"EC numbers: \n";
        // upToNumber must not exceed the number of rows in either table, otherwise the index goes
        // below 0. Rows are printed from the highest degree down.
        for (int index = _ecVsDegree.length-1; index >= (_ecVsDegree.length-upToNumber); index--) {
            display = display+_ecVsDegree[index][0]+delimiter;
            display = display+_ecVsDegree[index][1]+"\n";
        }
        display = display+"Reactions: \n";
        for (int index = _reactionVsDegree.length-1; index >= (_reactionVsDegree.length-upToNumber); index--) {
            display = display+_reactionVsDegree[index][0]+delimiter;
            display = display+_reactionVsDegree[index][1]+"\n";
        }
        System.out.println(display);
    }


    /**
     * Exports a degree versus reaction node number table and another table 
     * degree versus EC node number table in the given directory.
     * @param directory
     *            directory location where both files are exported
     */
    public void exportDegreeDistributionTables(String directory) {
        // The rows are run-length encoded over the ascending degree table, giving one
        // "degree<TAB>count" line per degree. For degrees [0,0,1,3] the rows are "0 2", "1 1", "3
        // 1". Because prevDegree and the count both start at 0, a table that does not start at
        // degree 0 first gets a row "0 0". For example, [1,1,2] gives "0 0", "1 2", "2 1".
        String ecDistributionTable = "";
        String reactionDistributionTable = "";
        String tab = "\t";
        Integer nodesOfSameDegree = 0;
        Integer prevDegree = 0;
        Integer degree = 0;
        Date today = new Date();
        Integer checkSum = 0;
        
        reactionDistributionTable = reactionDistributionTable+"#"+today.toString()+"\n";
        reactionDistributionTable = reactionDistributionTable+
            "#Graph id: "+getReactionECGraphDataLinker().getGraph().getIdentifier()+"\n";
        reactionDistributionTable = reactionDistributionTable+"#Degree versus reaction node number \n";
        ecDistributionTable = ecDistributionTable+"#"+today.toString()+"\n";
        ecDistributionTable = ecDistributionTable+
            "#Graph id: "+getReactionECGraphDataLinker().getGraph().getIdentifier()+"\n";

        ecDistributionTable = ecDistributionTable+"#Degree versus EC node number \n";
        
        // write EC numbers versus their number into a tab delimited file
        for (int index = 0; index < _ecVsDegree.length; index++) {
            degree = ((Number)_ecVsDegree[index][1]).intValue();
            
            if (degree.equals(prevDegree)) {
                nodesOfSameDegree += 1;
                prevDegree = degree;
            } else {
                ecDistributionTable = ecDistributionTable+ prevDegree+tab+nodesOfSameDegree+"\n";
                checkSum = checkSum+nodesOfSameDegree;
                nodesOfSameDegree = 1;
                prevDegree = degree;
            }
        }
        // The last run is only closed in the loop when the degree changes, so it is added here.
        checkSum = checkSum+nodesOfSameDegree;
        ecDistributionTable = ecDistributionTable+ prevDegree+tab+nodesOfSameDegree+"\n";
        
        // The summed counts are compared with the node count taken while filling the lookup
        // tables.
        if (!checkSum.equals(this._nodeNumbers.get(1))) {
            System.out.println(ReactionECGraphAnalyser.class.getName()+
                               " Warning: Less EC nodes ("+checkSum+") than present in graph (" +
                               this._nodeNumbers.get(1)+") have been processed!");
        }
        // write reactions versus their number into a tab delimited file
        nodesOfSameDegree = 0;
        prevDegree = 0;
        checkSum = 0;
        for (int index = 0; index < _reactionVsDegree.length; index++) {
            degree = ((Number)_reactionVsDegree[index][1]).intValue();
            if (degree.equals(prevDegree)) {
                nodesOfSameDegree += 1;
                prevDegree = degree;
            } else {
                reactionDistributionTable = reactionDistributionTable+ prevDegree+tab+nodesOfSameDegree+"\n";
                checkSum = checkSum+nodesOfSameDegree;
                nodesOfSameDegree = 1;
                prevDegree = degree;
            }
        }
        checkSum = checkSum+nodesOfSameDegree;
        reactionDistributionTable = reactionDistributionTable+prevDegree+tab+nodesOfSameDegree+"\n";
        if (!checkSum.equals(this._nodeNumbers.get(0))) {
            System.out.println(ReactionECGraphAnalyser.class.getName()+
                               " Warning: Less reaction nodes ("+checkSum+") than present in graph (" +
                               this._nodeNumbers.get(0)+") have been processed!");
        }
                
        // Any existing files with these names in the directory are overwritten only as far as
        // IOTools does so. The same two file names are used on every call.
        IOTools.exportStringToFile
        (reactionDistributionTable,
         directory+PathwayinferenceConstants.PATH_SEPARATOR+"degreevsReactionNodes.txt");
        IOTools.exportStringToFile
        (ecDistributionTable,
         directory+PathwayinferenceConstants.PATH_SEPARATOR+"degreevsECNodes.txt");
    }

    /**
     * Returns a string with all EC numbers the given KEGG reaction is
     * catalysed by. Return an empty string if no EC number is found.
     * @param reaction
     *            KEGG reaction identifier
     * @return EC numbers catalysing the reaction
     */
    public String getECNumbersOfReaction
        (String reaction) {
        // The result keeps the trailing delimiter. An empty string is returned both for an unknown
        // reaction and for a reaction without EC numbers, but only the first case prints an error.
        String ecNumbers = "";
        if (this._reactionVsECLookup.containsKey(reaction))
        {
            ecNumbers = this._reactionVsECLookup.get(reaction);
        }
        else {
            System.err.println(ReactionECGraphAnalyser.class.getName()+
                               " getECNumbersOfReaction: No EC numbers could be found for given reaction ("+
                               reaction+").");
        }
        return ecNumbers;
    }

    /**
     * Returns a string with all KEGG reactions the given EC number catalyses.
     * Returns an empty string if no reaction is found.
     * @param ecNumber
     *            EC number
     * @return KEGG reactions catalysed by given EC number
     */
    public String getReactionsOfECNumber
        (String ecNumber) {
        // The result keeps the trailing delimiter. An empty string is returned both for an unknown
        // EC number and for one without reactions.
        String reactions = "";
        if (this._ecVsReactionLookup.containsKey(ecNumber))
        {
            reactions = this._ecVsReactionLookup.get(ecNumber);
        }
        else {
            System.err.println(ReactionECGraphAnalyser.class.getName()+
                               " getReactionsOfECNumber: No reactions could be found for given EC number ("+
                               ecNumber+").");
        }
        return reactions;
    }

    /**
     * Gets the graph data linker with EC numbers and reactions the class is 
     * applied to.
     * @return ReactionECGraphDataLinker
     *            GraphDataLinker to be analysed
     */
    public GraphDataLinker getReactionECGraphDataLinker() {
        return _reactionECGraphDataLinker;
    }
    
    public static void main(String[] args) {
            String graphRepository =
                "/Users/someuser/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/"+
                "ECnumberReaction_graphs/ECnumberKEGGReaction_graphs/"+
                "KEGG_ECsReactions.gdl";
            String directory =
                "/Users/someuser/Documents/dev_workspace/"+
                "be.ac.valtevel.scmbb.pathwayinference";
            GraphDataLinker reactionGraph =
                GraphDataLinker.newGraphDataLinker(graphRepository);
            ReactionECGraphAnalyser analyser =
                new ReactionECGraphAnalyser(reactionGraph);
            System.out.println("1.6.99.3 "+analyser.getReactionsOfECNumber("1.6.99.3"));
            System.out.println("2.2.1.2 "+analyser.getReactionsOfECNumber("2.2.1.2"));
            System.out.println("1.11.1.6 "+analyser.getReactionsOfECNumber("1.11.1.6"));
            System.out.println("1.3.5.1 "+analyser.getReactionsOfECNumber("1.3.5.1"));
            System.out.println("2.3.3.9 "+analyser.getReactionsOfECNumber("2.3.3.9"));
            System.out.println("3.5.3.4 "+analyser.getReactionsOfECNumber("3.5.3.4"));
            
            System.out.println("1.5.99.8 "+analyser.getReactionsOfECNumber("1.5.99.8"));
            System.out.println("1.3.5.1 "+analyser.getReactionsOfECNumber("1.3.5.1"));
            
    }
    
    
}
