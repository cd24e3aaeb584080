package be.ac.valtevel.bigre.pathwayinference.core.analysis;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.UndirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import edu.uci.ics.jung.graph.impl.UndirectedSparseVertex;
import edu.uci.ics.jung.utils.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Parent of the betweenness calculators: holds the graph, its weights, the betweenness of every
 * node (Data "betweenness data", attribute "Weight") and that of the compound nodes in a map.
 */
public abstract class BetweennessCalculator {
    protected static final Logger LOGGER = Logger.getLogger(BetweennessCalculator.class.getName());

    public boolean verbose = false;
    /** factor applied to the betweenness values when normalising */
    protected double NORMALISATION_FACTOR = 1.0;

    private GraphDataLinker _graphDataLinker;
    private Data _weightData;
    private Data _betweennessData = Data.newData("betweenness data");
    private Map<String, Double> _compoundBetweennessMap = new HashMap<String, Double>();

    /**
     * Computes the betweenness of the nodes of the graph.
     */
    public abstract void calculateBetweenness();

    public GraphDataLinker getGraphDataLinker() {
        return _graphDataLinker;
    }

    public void setGraphDataLinker(GraphDataLinker graphDataLinker) {
        this._graphDataLinker = graphDataLinker;
    }

    public Data getWeightData() {
        return _weightData;
    }

    public void setWeightData(Data weightData) {
        this._weightData = weightData;
    }

    public Data getBetweennessData() {
        return _betweennessData;
    }

    public Map<String, Double> getCompoundBetweennessMap() {
        return _compoundBetweennessMap;
    }

    /**
     * Orders the compound map by decreasing betweenness (logged when verbose).
     */
    public void sortCompoundBetweennessMap() {
        List<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(_compoundBetweennessMap.entrySet());
        // Highest value first. Ties keep the iteration order of the previous map, which a HashMap
        // does not fix. A null value throws NullPointerException here.
        entries.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        Map<String, Double> sorted = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, Double> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        // The field now points to a new LinkedHashMap, because only insertion order keeps the
        // sorting. A map obtained earlier from getCompoundBetweennessMap stays unsorted.
        _compoundBetweennessMap = sorted;
        if (verbose) {
            StringBuilder text = new StringBuilder("Compounds by decreasing betweenness:");
            for (Map.Entry<String, Double> entry : sorted.entrySet()) {
                text.append("\n").append(entry.getKey()).append("\t").append(entry.getValue());
            }
            LOGGER.info(text.toString());
        }
    }

    /**
     * Converts a graph data linker into an undirected JUNG graph, as ExportSupport.toJungGraph does
     * for a directed one: user datum "ObjectType" holds the identifier of the graph, vertex or edge,
     * "label" the Label of a node, "Weight" the Weight of an arc. Arcs joining the same two nodes
     * (in either direction) give one edge, that of the first such arc.
     * @param graphDataLinker the graph
     * @return the undirected JUNG graph
     */
    public Graph gdlToUndirectedJung(GraphDataLinker graphDataLinker) {
        // Arcs only become edges when both ends are in vertexByNode, so every arc end is expected
        // to be a node of the graph.
        Graph result = new UndirectedSparseGraph();
        be.ac.valtevel.scmbb.snow.graph.core.Graph graph = graphDataLinker.getGraph();
        result.addUserDatum("ObjectType", graph.getIdentifier(), UserData.CLONE);
        // Arcs find their end vertices through this map, so Node equality decides which vertex an
        // arc joins.
        Map<Node, Vertex> vertexByNode = new HashMap<Node, Vertex>();
        for (Node node : graph.getNodes()) {
            Vertex vertex = result.addVertex(new UndirectedSparseVertex());
            vertex.addUserDatum("ObjectType", node.getIdentifier(), UserData.CLONE);
            if (graphDataLinker.hasDataAnnotation(node.getIdentifier(), "Label")) {
                vertex.addUserDatum("label", graphDataLinker.getDataAnnotation(node.getIdentifier(), "Label"), UserData.CLONE);
            }
            vertexByNode.put(node, vertex);
        }
        // An unordered pair of end nodes is the key, so A->B and B->A give one edge, and the
        // Weight of the first such arc wins. A self-loop on A has the one-element key {A}.
        Set<Set<Node>> joined = new HashSet<Set<Node>>();
        for (Arc arc : graph.getArcs()) {
            Node tail = graph.getTail(arc);
            Node head = graph.getHead(arc);
            Set<Node> pair = new HashSet<Node>();
            pair.add(tail);
            pair.add(head);
            // A repeated pair is skipped whole: the later arc adds neither an edge nor its Weight.
            if (joined.add(pair)) {
                UndirectedSparseEdge edge = new UndirectedSparseEdge(vertexByNode.get(tail), vertexByNode.get(head));
                result.addEdge(edge);
                edge.addUserDatum("ObjectType", arc.getIdentifier(), UserData.CLONE);
                if (graphDataLinker.hasDataAnnotation(arc.getIdentifier(), "Weight")) {
                    edge.addUserDatum("Weight", graphDataLinker.getDataAnnotation(arc.getIdentifier(), "Weight"), UserData.CLONE);
                }
            }
        }
        return result;
    }
}
