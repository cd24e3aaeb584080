package be.ac.ucl.info.bioedge.graphutilities.algorithms.connectivity;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the BioEdge graph utilities' ConnectivityWeak (outside code that can't be had):
 * only the member this project calls. Splits a graph into its weakly connected components.
 */
public class ConnectivityWeak {

	/**
	 * The weakly connected components of a graph (arc directions ignored), each as a new graph
	 * with the same node and arc identifiers. Component i is named "&lt;graph id&gt;_component_i";
	 * components are ordered by their smallest node identifier.
	 * @param graph graph to split
	 * @return the components
	 */
	public List<Graph> getConnectedComponents(Graph graph) {
		TreeMap<String, Node> nodes = new TreeMap<String, Node>();
		for (Node node : graph.getNodes()) {
			nodes.put(node.getIdentifier(), node);
		}
		List<Graph> components = new ArrayList<Graph>();
		Set<String> seen = new HashSet<String>();
		for (Node first : nodes.values()) {
			if (seen.contains(first.getIdentifier())) {
				continue;
			}
			Graph component = Graph.newGraph(graph.getIdentifier() + "_component_" + components.size());
			Set<Arc> arcs = new HashSet<Arc>();
			Deque<Node> queue = new ArrayDeque<Node>();
			queue.add(first);
			seen.add(first.getIdentifier());
			while (!queue.isEmpty()) {
				Node node = queue.poll();
				component.addNode(node.getIdentifier());
				for (Arc arc : graph.getIncidentArcs(node)) {
					arcs.add(arc);
					Node other = graph.opposite(arc, node);
					if (seen.add(other.getIdentifier())) {
						queue.add(other);
					}
				}
			}
			for (Arc arc : arcs) {
				component.addArc(arc.getIdentifier(), component.getNode(graph.getTail(arc).getIdentifier()),
						component.getNode(graph.getHead(arc).getIdentifier()));
			}
			components.add(component);
		}
		return components;
	}
}
