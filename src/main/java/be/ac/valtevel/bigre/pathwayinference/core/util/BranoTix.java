package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.validation.Result;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.ExportSupport;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Static helpers on graphs, graph data linkers, Data and k-shortest-path results.
 */
public class BranoTix {

	private static final Logger LOGGER = Logger.getLogger(BranoTix.class.getName());

	/** system property naming the Cytoscape command (a path or a name on the PATH) */
	public static final String CYTOSCAPE_COMMAND_PROPERTY = "cytoscape.command";

	/** folder (in the working directory) that receives one sub-folder of Cytoscape files per display */
	public static final String CYTOSCAPE_FOLDER = "cytoscape";

	/** attribute and value marking the compounds removed by removeBioPoolCompounds */
	public static final String COMPOUND_STATUS = "CompoundStatus";
	public static final String BIOPOOL = "BioPool";

	/**
	 * The number of paths worth asking for in a graph: the given maximum, but no more than the
	 * number of ordered node pairs of the graph.
	 * @param graphDataLinker graph
	 * @param maxPathNumber maximal path number
	 * @return min(maxPathNumber, n*(n-1)) for n nodes
	 */
	public static Integer calculateMaximalPathNumber(GraphDataLinker graphDataLinker, Integer maxPathNumber) {
		// long arithmetic keeps n*(n-1) from overflowing for large graphs, e.g. 50000 nodes give
		// 2499950000 pairs. 0 or 1 node gives 0 pairs, so 0 paths.
		long n = graphDataLinker.getGraph().getNumNodes();
		long pairs = n * (n - 1);
		// The cast cannot overflow, since the minimum is never above maxPathNumber, which is an
		// int. For 5 nodes and a maximum of 100, this gives 20.
		return (int) Math.min(maxPathNumber.longValue(), pairs);
	}

	/**
	 * Deep copy: a new graph with the same node and arc identifiers, and a copy of every Data
	 * (collection values are copied, other values are shared, as they are immutable).
	 * @param graphDataLinker graph data linker to copy
	 * @return the copy
	 */
	public static GraphDataLinker copyGraphDataLinker(GraphDataLinker graphDataLinker) {
		GraphDataLinker copy = GraphDataLinker.newGraphDataLinker(graphDataLinker.getGraph().copy());
		for (Data data : graphDataLinker.getDatas()) {
			copy.addData(copyData(data));
		}
		return copy;
	}

	/**
	 * Writes the graph in Cytoscape's files (ExportSupport.toCytoscape: a .sif network, .noa node
	 * and .eda arc attribute files) into cytoscape/<name>/ of the working directory, then starts the
	 * Cytoscape command named by the system property cytoscape.command on them
	 * (-N network -n node attributes -e arc attributes), and waits for it. If the property is not
	 * set or the command is not found, this is said and the program goes on.
	 * @param graphDataLinker graph to display
	 * @param name name of the display
	 */
	public static void displayInCytoscapeWithCheck(GraphDataLinker graphDataLinker, String name) {
		// Files are written before the command is looked up, so they stay in cytoscape/<name>/
		// even when Cytoscape cannot be started.
		File folder = new File(CYTOSCAPE_FOLDER, name);
		List<String> command = new ArrayList<String>();
		List<String> attributeArgs = new ArrayList<String>();
		String network = null;
		try {
			folder.mkdirs();
			Map files = ExportSupport.toCytoscape(graphDataLinker);
			// Each file's role is taken from its extension only: the .sif file is the network and
			// the .noa and .eda files become -n and -e arguments.
			for (Object key : files.keySet()) {
				String fileName = (String) key;
				File file = new File(folder, fileName);
				Files.write(file.toPath(), files.get(key).toString().getBytes(StandardCharsets.UTF_8));
				if (fileName.endsWith(".sif")) {
					network = file.getPath();
				} else if (fileName.endsWith(".noa")) {
					attributeArgs.add("-n");
					attributeArgs.add(file.getPath());
				} else if (fileName.endsWith(".eda")) {
					attributeArgs.add("-e");
					attributeArgs.add(file.getPath());
				}
			}
		} catch (IOException e) {
			LOGGER.severe("Could not write the Cytoscape files of " + name + " to " + folder + ": " + e.getMessage());
			return;
		}
		LOGGER.info("Cytoscape files of " + name + " written to " + folder.getPath());
		// The property is read at each call, so it can be set or changed while the program runs.
		String cytoscape = findCommand(System.getProperty(CYTOSCAPE_COMMAND_PROPERTY));
		if (cytoscape == null) {
			LOGGER.warning("No Cytoscape command found (system property " + CYTOSCAPE_COMMAND_PROPERTY + " = "
					+ System.getProperty(CYTOSCAPE_COMMAND_PROPERTY) + "), " + name + " is not displayed.");
			return;
		}
		command.add(cytoscape);
		command.add("-N");
		command.add(network);
		command.addAll(attributeArgs);
		try {
			Process process = new ProcessBuilder(command).inheritIO().start();
			// This blocks the caller until the Cytoscape process ends, not just until it has
			// started.
			int exit = process.waitFor();
			if (exit != 0) {
				LOGGER.warning("Cytoscape command ended with exit code " + exit + " for " + name + ".");
			}
		} catch (IOException e) {
			LOGGER.warning("Cytoscape command " + cytoscape + " could not be started: " + e.getMessage());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The command itself when it names an executable file, else the executable of that name found
	 * on the PATH, else null.
	 */
	private static String findCommand(String command) {
		if (command == null || command.trim().isEmpty()) {
			return null;
		}
		File file = new File(command);
		// A command containing a separator is taken as a path and never searched on the PATH, e.g.
		// "bin/cytoscape.sh" versus "cytoscape".
		if (command.contains(File.separator)) {
			return (file.isFile() && file.canExecute()) ? file.getPath() : null;
		}
		String path = System.getenv("PATH");
		if (path != null) {
			// The PATH entries are tried in order and the first executable file wins.
			for (String dir : path.split(File.pathSeparator)) {
				File candidate = new File(dir, command);
				if (candidate.isFile() && candidate.canExecute()) {
					return candidate.getPath();
				}
			}
		}
		return null;
	}

	/**
	 * Exports a graph data linker to a file in the given format: Dot, GML, GXL, Pajek, GDL or
	 * Cytoscape (for Cytoscape, location is a folder receiving the .sif/.noa/.eda files).
	 * @param graphDataLinker graph to export
	 * @param format format name
	 * @param location file (folder for Cytoscape)
	 * @param directed false draws the arcs of a Dot export without arrow heads
	 * @param verbose log the file written
	 */
	public static void exportGraphDataLinkerInGivenFormat(GraphDataLinker graphDataLinker, String format, String location, boolean directed, boolean verbose) {
		String content = null;
		try {
			if (format.equalsIgnoreCase("Dot")) {
				content = ExportSupport.toDot(graphDataLinker);
				if (!directed) {
					// The line is inserted after the first line, the graph header. With no newline
					// at all, indexOf gives -1, so the line goes at the very start.
					int firstLineEnd = content.indexOf('\n') + 1;
					content = content.substring(0, firstLineEnd) + "  edge [dir=none]\n" + content.substring(firstLineEnd);
				}
			} else if (format.equalsIgnoreCase("GML")) {
				content = ExportSupport.toGML(graphDataLinker);
			} else if (format.equalsIgnoreCase("GXL")) {
				content = ExportSupport.toGXL(graphDataLinker);
			} else if (format.equalsIgnoreCase("Pajek")) {
				content = ExportSupport.toPajek(graphDataLinker);
			} else if (format.equalsIgnoreCase("GDL")) {
				// GDL and Cytoscape write their own files and leave content null, so the write
				// below is skipped for them.
				graphDataLinker.save(location);
			} else if (format.equalsIgnoreCase("Cytoscape")) {
				File folder = new File(location);
				folder.mkdirs();
				Map files = ExportSupport.toCytoscape(graphDataLinker);
				for (Object key : files.keySet()) {
					Files.write(new File(folder, (String) key).toPath(), files.get(key).toString().getBytes(StandardCharsets.UTF_8));
				}
			} else {
				LOGGER.severe("Unknown export format " + format + ", " + graphDataLinker.getGraph().getIdentifier() + " is not exported.");
				return;
			}
			if (content != null) {
				// GXL is written in UTF-16, every other text format in UTF-8.
				Files.write(new File(location).toPath(), content.getBytes(format.equalsIgnoreCase("GXL") ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8));
			}
			if (verbose) {
				LOGGER.info(graphDataLinker.getGraph().getIdentifier() + " exported in " + format + " to " + location);
			}
		} catch (IOException e) {
			LOGGER.severe("Could not export " + graphDataLinker.getGraph().getIdentifier() + " to " + location + ": " + e.getMessage());
		}
	}

	/**
	 * The identifiers of the data elements whose (last effective) value of the given attribute
	 * equals the given value.
	 * @param graphDataLinker graph data linker
	 * @param attribute attribute name
	 * @param value wanted value (compared with the value's string form)
	 * @return the element identifiers
	 */
	public static Set<String> getDataElementsHavingAttributeAndValue(GraphDataLinker graphDataLinker, String attribute, String value) {
		Set<String> result = new HashSet<String>();
		for (Data data : graphDataLinker.getDatas()) {
			for (String element : data.getElements()) {
				// An element found through one Data is not tested again when it appears in
				// another. The value checked is the linker's value, not that Data's value.
				if (!result.contains(element) && graphDataLinker.hasDataAnnotation(element, attribute)
						&& graphDataLinker.getDataAnnotation(element, attribute).toString().equals(value)) {
					result.add(element);
				}
			}
		}
		return result;
	}

	/**
	 * The string form of the (last effective) value of an attribute of an element, or "" when the
	 * element does not carry it.
	 * @param graphDataLinker graph data linker
	 * @param identifier element identifier
	 * @param attribute attribute name
	 * @return the value as a string
	 */
	public static String getDataValueHavingIdentifierAndAttribute(GraphDataLinker graphDataLinker, String identifier, String attribute) {
		if (!graphDataLinker.hasDataAnnotation(identifier, attribute)) {
			return "";
		}
		return graphDataLinker.getDataAnnotation(identifier, attribute).toString();
	}

	/**
	 * One-line description of a graph: identifier, nodes and arcs (tail->head), sorted.
	 * @param graph graph
	 * @return e.g. "g: nodes [a, b] arcs [a->b]"
	 */
	public static String graphToString(Graph graph) {
		List<String> nodes = new ArrayList<String>();
		for (Node node : graph.getNodes()) {
			nodes.add(node.getIdentifier());
		}
		List<String> arcs = new ArrayList<String>();
		for (Arc arc : graph.getArcs()) {
			arcs.add(graph.getTail(arc).getIdentifier() + "->" + graph.getHead(arc).getIdentifier());
		}
		// Sorting makes the string independent of the graph's iteration order, so two equal graphs
		// give equal strings.
		java.util.Collections.sort(nodes);
		java.util.Collections.sort(arcs);
		return graph.getIdentifier() + ": nodes " + nodes + " arcs " + arcs;
	}

	/**
	 * Writes one k-shortest-path result (a Data holding, under the graph identifier, "Weight" and
	 * "path") as "weight TAB attribute part TAB node TAB node TAB ...". The attribute part holds
	 * the values of the given attribute of the path nodes that carry it, in path order, joined by
	 * "-"; it is empty when no node carries it (or the attribute is "").
	 * @param pathData one path of the result vector
	 * @param graphDataLinker graph the path runs in
	 * @param start start node
	 * @param fromStart true: the path is written beginning at the start node (reversed when the
	 *        start is its last node)
	 * @param attribute attribute shown in the attribute part
	 * @return the path string
	 */
	public static String pathToString(Data pathData, GraphDataLinker graphDataLinker, String start, boolean fromStart, String attribute) {
		String graphId = graphDataLinker.getGraph().getIdentifier();
		StringBuilder result = new StringBuilder();
		if (pathData.hasAnnotation(graphId, "Weight")) {
			result.append(pathData.getAnnotation(graphId, "Weight"));
		}
		result.append("\t");
		List<String> path = new ArrayList<String>();
		if (pathData.hasAnnotation(graphId, "path")) {
			path.addAll((Collection<String>) pathData.getAnnotation(graphId, "path"));
		}
		// The path is reversed only when start is its last node and not its first. A one-node
		// path, or a cycle on start, is left as it is.
		if (fromStart && !path.isEmpty() && !path.get(0).equals(start) && path.get(path.size() - 1).equals(start)) {
			java.util.Collections.reverse(path);
		}
		List<String> values = new ArrayList<String>();
		if (!attribute.equals("")) {
			for (String node : path) {
				if (graphDataLinker.hasDataAnnotation(node, attribute)) {
					values.add(graphDataLinker.getDataAnnotation(node, attribute).toString());
				}
			}
		}
		// Example: weight 3.0, path [A, B, C], attribute values x on A and z on C give
		// "3.0\tx-z\tA\tB\tC\t". Without a weight the line begins with a tab.
		result.append(String.join("-", values));
		result.append("\t");
		for (String node : path) {
			// Every node, the last included, is followed by a tab.
			result.append(node).append("\t");
		}
		return result.toString();
	}

	/**
	 * The inferred pathway stored in a result (flat format of GraphFlatFileExporter, node type
	 * attributes and every other attribute read), named after the result's pathway; a graph named
	 * "Dummy" when the result holds none. The arcs are read as stored, whether or not the graph is
	 * directed.
	 * @param result result
	 * @param directed whether the pathway is directed
	 * @return the inferred pathway
	 */
	public static GraphDataLinker getInferredPathwayFromResult(Result result, boolean directed) {
		GraphFlatFileImporter importer = new GraphFlatFileImporter(result.getPathwayName());
		importer.parseWithPredefAttribs(result.getInferredPathway(), true, false, false);
		return importer.getParsedGraphDataLinker();
	}

	/**
	 * Stores the pathway in the result in the flat format of GraphFlatFileExporter, with its node
	 * type attributes and every other node attribute (e.g. the exclusion attribute).
	 * @param pathway inferred pathway
	 * @param result result receiving it
	 * @param directed whether the pathway is directed (the arcs are written as they are)
	 */
	public static void putInferredPathwayIntoResult(GraphDataLinker pathway, Result result, boolean directed) {
		result.setInferredPathway(new GraphFlatFileExporter(pathway, true, false).exportToStringWithPredefAttribs(true, false, false));
	}

	/**
	 * Removes, in place, the compounds whose CompoundStatus is BioPool (with their arcs).
	 * @param graphDataLinker pathway
	 */
	public static void removeBioPoolCompounds(GraphDataLinker graphDataLinker) {
		Graph graph = graphDataLinker.getGraph();
		// Iterates over a copy of the node list because nodes are removed from the graph during
		// the loop.
		for (Node node : new ArrayList<Node>(graph.getNodes())) {
			if (graphDataLinker.hasDataAnnotation(node.getIdentifier(), COMPOUND_STATUS)
					&& graphDataLinker.getDataAnnotation(node.getIdentifier(), COMPOUND_STATUS).equals(BIOPOOL)) {
				graph.removeNode(node);
			}
		}
	}

	/**
	 * Union of two graph data linkers: a new linker whose graph holds the nodes and arcs of both
	 * (by identifier; the first graph's identifier is kept) and whose Data are the union of the
	 * Data of both, Data of the same identifier being merged (values of the second win).
	 * @param first first linker
	 * @param second second linker
	 * @return the union
	 */
	public static GraphDataLinker unionGraphDataLinker(GraphDataLinker first, GraphDataLinker second) {
		Graph graph = first.getGraph().copy();
		addGraph(graph, second.getGraph(), false);
		GraphDataLinker result = GraphDataLinker.newGraphDataLinker(graph);
		// The first linker's Data are copied so that the merge below never changes them.
		for (Data data : first.getDatas()) {
			result.addData(copyData(data));
		}
		for (Data data : second.getDatas()) {
			if (result.hasDataById(data.getIdentifier())) {
				// A Data present in both is merged with force, so the second linker's value wins
				// for the same element and key.
				putAll(result.getDataById(data.getIdentifier()), data);
			} else {
				result.addData(copyData(data));
			}
		}
		return result;
	}

	/**
	 * Union of two graphs in a new graph (identifier of the first). Nodes are joined by
	 * identifier. An arc of the second graph joining two nodes already joined in the same
	 * direction is an alias of that arc and is not added; an arc whose identifier is taken by an
	 * arc between other nodes is added under the identifier "tail->head".
	 * @param first first graph
	 * @param second second graph
	 * @return the union
	 */
	public static Graph unionGraphWithAliasing(Graph first, Graph second) {
		Graph result = first.copy();
		addGraph(result, second, true);
		return result;
	}

	/**
	 * Union of two Data: a new Data with the first one's identifier holding the annotations of both
	 * (values of the second win).
	 * @param first first Data
	 * @param second second Data
	 * @return the union
	 */
	public static Data unionData(Data first, Data second) {
		Data result = copyData(first);
		putAll(result, second);
		return result;
	}

	/** Adds the nodes and arcs of source to target (see unionGraphWithAliasing for aliasing). */
	private static void addGraph(Graph target, Graph source, boolean aliasing) {
		// All nodes are added before any arc, so the getNode lookups below always find the tail
		// and the head in target.
		for (Node node : source.getNodes()) {
			if (!target.hasNode(node.getIdentifier())) {
				target.addNode(node.getIdentifier());
			}
		}
		for (Arc arc : source.getArcs()) {
			Node tail = target.getNode(source.getTail(arc).getIdentifier());
			Node head = target.getNode(source.getHead(arc).getIdentifier());
			String arcId = arc.getIdentifier();
			if (target.hasArc(arcId)) {
				Arc existing = target.getArc(arcId);
				// Nodes are compared by reference. Both come from target, so the same identifier
				// means the same object.
				if (target.getTail(existing) == tail && target.getHead(existing) == head) {
					continue;
				}
			}
			if (aliasing) {
				// With aliasing, any arc already joining tail to head makes this arc an alias,
				// whatever its identifier.
				if (!target.getArcs(tail, head).isEmpty()) {
					continue;
				}
				if (target.hasIdentifier(arcId)) {
					// The new name may itself be taken, in which case the arc is dropped with the
					// warning below.
					arcId = tail.getIdentifier() + "->" + head.getIdentifier();
				}
			}
			// Without aliasing, an arc whose identifier is held by an arc with other ends is
			// dropped, not renamed.
			if (!target.hasIdentifier(arcId)) {
				target.addArc(arcId, tail, head);
			} else {
				LOGGER.warning("Arc " + arcId + " not added to " + target.getIdentifier() + ": its identifier is taken.");
			}
		}
	}

	/**
	 * Adds to the target each Data of the source that the target does not hold, restricted to the
	 * nodes and arcs of the target's graph.
	 * @param source linked graph whose Data are copied
	 * @param target linked subgraph receiving them
	 */
	public static void addDataOfGraphElements(GraphDataLinker source, GraphDataLinker target) {
		for (Data data : source.getDatas()) {
			// A Data the target already holds is skipped entirely, not merged.
			if (!target.hasDataById(data.getIdentifier())) {
				Data copy = Data.newData(data.getIdentifier());
				for (String element : data.getElements()) {
					if (target.getGraph().hasIdentifier(element)) {
						for (String key : data.getAnnotations(element)) {
							// Unlike copyData, the values are put as they are, so collections are
							// shared with the source.
							copy.put(element, key, data.getAnnotation(element, key));
						}
					}
				}
				// A Data none of whose elements are in the target graph is still added, empty.
				target.addData(copy);
			}
		}
	}

	/** A copy of a Data; collection values are copied. */
	private static Data copyData(Data data) {
		Data copy = Data.newData(data.getIdentifier());
		putAll(copy, data);
		return copy;
	}

	/** Forces every annotation of source into target; collection values are copied. */
	private static void putAll(Data target, Data source) {
		for (String element : source.getElements()) {
			for (String key : source.getAnnotations(element)) {
				Object value = source.getAnnotation(element, key);
				// Only these three collection types are copied, and the copy is shallow, so their
				// elements stay shared. Every other value is shared.
				if (value instanceof Vector) {
					value = new Vector((Vector) value);
				} else if (value instanceof HashSet) {
					value = new HashSet((HashSet) value);
				} else if (value instanceof ArrayList) {
					value = new ArrayList((ArrayList) value);
				}
				// force replaces an existing value of the same element and key.
				target.force(element, key, value);
			}
		}
	}
}
