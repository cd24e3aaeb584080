/*
 * Computes random walk betweenness for each node of an undirected graph held in a GraphDataLinker,
 * using JUNG. The constructor stores the linker and derives the normalisation factor from its node
 * count. calculateBetweenness adds the weight data to the linker, converts it to a JUNG undirected
 * graph and evaluates the scores. It then copies each node score into the betweenness data and,
 * for compound nodes, into a separate map that is sorted at the end. Finally it removes the weight
 * data again, so setWeightData must be called before calculateBetweenness.
 */
package be.ac.valtevel.bigre.pathwayinference.core.analysis;

import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import edu.uci.ics.jung.algorithms.importance.NodeRanking;
import edu.uci.ics.jung.algorithms.importance.RandomWalkBetweenness;
import edu.uci.ics.jung.algorithms.importance.Ranking;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.UndirectedGraph;
import edu.uci.ics.jung.graph.Vertex;

import java.util.Iterator;

public class RandomWalkBetweennessCalculator extends BetweennessCalculator {
    /**
     * When true, each raw score is multiplied by NORMALISATION_FACTOR before it is logged or
     * stored.
     */
    public boolean normalize = false;

    public RandomWalkBetweennessCalculator
        (GraphDataLinker undirectedGraphDataLinker) {
        super.setGraphDataLinker(undirectedGraphDataLinker);
        
        // initialise normalisation factor
        double n =
            undirectedGraphDataLinker.getGraph().getNumNodes();
        // The factor is the inverse of the number of unordered pairs among the other n-1 nodes;
        // for n = 5 it is 1/((4*3)/2) = 1/6. With one or two nodes the denominator is zero and the
        // double division gives an infinite factor.
        NORMALISATION_FACTOR = 1.0/((n-1.0)*(n-2.0)/2.0);
    }

    @Override
    public void calculateBetweenness() {
        // general variables for all algorithms
        String nodeId = "";
        Double betweennessValue = 0.0;
        // Only the first node ranking returned is logged as the maximum; counter becomes 1 after
        // it.
        int counter = 0;
        
        // preparations
        // add weight data to graph data linker to allow access to edge weight from jung graph
        super.getGraphDataLinker().addData(super.getWeightData());
        // convert gdl to jung
        Graph jungGraph =
            super.gdlToUndirectedJung(super.getGraphDataLinker());

        RandomWalkBetweenness rb = new RandomWalkBetweenness((UndirectedGraph)jungGraph);
        // This key must match the edge datum key that gdlToUndirectedJung writes from the weight
        // data added above.
        rb.setUserDefinedEdgeWeightKey("Weight");
        // JUNG scaling is switched off so that NORMALISATION_FACTOR is the only optional scaling.
        rb.setNormalizeRankings(false);
        rb.evaluate();
        // Non-convergence only logs a warning; the scores are still stored.
        if (!rb.hasConverged()) {
            LOGGER.warning("Algorithm did not converge!");
        }
        if (verbose) {
            LOGGER.info("Default number of iterations: "+rb.getIterations());
            LOGGER.info("Default precision: "+rb.getDesiredPrecision());
        }
        Iterator it = rb.getRankings().iterator();
        while (it.hasNext()) {
            Ranking currentRanking = (Ranking)it.next();
            // Only node rankings carry vertex scores; any other ranking type is skipped.
            if (currentRanking instanceof NodeRanking) {
                NodeRanking currentNodeRanking = (NodeRanking)currentRanking;
                Vertex vertex = currentNodeRanking.vertex;
                // The "ObjectType" user datum on a JUNG vertex holds the linker node identifier;
                // vertices without it are skipped with a warning.
                if (vertex.containsUserDatumKey("ObjectType")) {
                    nodeId = (String)vertex.getUserDatum("ObjectType");
                    betweennessValue = currentNodeRanking.rankScore;
                    
                    // normalize value if requested
                    if (normalize) {
                        betweennessValue = betweennessValue * NORMALISATION_FACTOR;
                    }
                    
                    if (counter == 0) {
                        if (verbose) {
                            LOGGER.info
                            ("Maximal random walk betweenness value: "+
                             betweennessValue+".");
                            LOGGER.info
                            ("Node with maximal random walk betweenness value: "+
                             nodeId+".");
                        }
                        counter++;
                    }
                    // remember betweenness of compound nodes separately
                    if (getGraphDataLinker().hasDataAnnotation(nodeId,"ObjectType") &&
                        getGraphDataLinker().getDataAnnotation(nodeId,"ObjectType").equals("Compound")) {
                        super.getCompoundBetweennessMap().put(nodeId, betweennessValue);
                    }
                    super.getBetweennessData().put(nodeId, "Weight", betweennessValue);
                } else {
                    LOGGER.warning
                    ("Missing id value for node "+vertex.toString());
                }
            }
        }
        // Sorting runs once, after all compound scores are collected.
        super.sortCompoundBetweennessMap();
        
        // finish
        // remove the weight data again
        super.getGraphDataLinker().removeData
            (super.getGraphDataLinker().getDataById("weights data"));
    }

    
    /**
     * Runs the calculation on a demo graph with differential connectivity weights and
     * normalisation switched on.
     */
    public static void main(String[] args) {
        GraphDataLinker inputGraphDataLinker =
            GraphDataLinker.newGraphDataLinker("GDLfiles/standardEcoliREAGraph.gdl");
        WeightProvider provider =
            new WeightProvider
            (inputGraphDataLinker, "Differential_Connectivity_Weight", "Weight");
        Data weightData = provider.computeWeights(false, false, false);
        RandomWalkBetweennessCalculator bc =
            new RandomWalkBetweennessCalculator(inputGraphDataLinker);
        bc.verbose = true;
        bc.normalize = true;
        bc.setWeightData(weightData);
        
        bc.calculateBetweenness();
    }
}
