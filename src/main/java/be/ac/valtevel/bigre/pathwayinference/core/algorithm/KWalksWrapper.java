package be.ac.valtevel.bigre.pathwayinference.core.algorithm;

import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeWriter;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.CommandExecutor;
import be.ac.valtevel.bigre.pathwayinference.core.util.GraphToMatrixConversionHandler;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.list.DoubleArrayList;
import cern.colt.list.IntArrayList;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Runs kWalks between the seed groups and extracts the most relevant subgraph of the metabolic graph.
 * kWalks is the program kWalks (kWalks2 with the kWalks2 flag) in the folder kWalks.Executable (local=true),
 * or the kWalks server at Alg.Url, else at the server named by the system property kwalks.server (local=false).
 * The subgraph carries node (and arc) "weight" = kWalks relevance.
 */
public class KWalksWrapper extends AbstractPathwayinference {

  /** Setting: folder of the kWalks programs when the configuration gives none, or one without the program. */
  public static final String LOCATION_PROPERTY = "kwalks.location";
  /** Setting: the default kWalks server. */
  public static final String SERVER_PROPERTY = "kwalks.server";
  /** Attribute of the arc weights and of the relevances. */
  public static final String WEIGHT = "weight";

  /** Keep the temporary input and output files of kWalks. */
  public boolean keepTempFiles = false;
  /** Re-weight each iteration from the given weights rather than from the weights of the previous iteration. */
  public boolean forceOldIteration = false;

  /** node integer versus its relevance */
  private Map<Integer, Double> _nodeRelevances;
  /** arc relevances, indexed by node integer - 1 */
  private DoubleMatrix2D _arcRelevances;

  public KWalksWrapper(GraphDataLinker metabolicGraphDataLinker, Groups seeds, Data configurationData) {
    this._metabolicGraphDataLinker = metabolicGraphDataLinker;
    this._seeds = seeds;
    this._configurationData = configurationData;
  }

  /**
   * Runs kWalks (IterationNumber times with Iteration, re-weighting the arcs by their relevance) and extracts the subgraph.
   */
  public void execute() {
    // Node integers from the handler are 1-based: matrix index = node integer - 1, as arcEnd and
    // assembleInput assume.
    GraphToMatrixConversionHandler handler = new GraphToMatrixConversionHandler(this._metabolicGraphDataLinker,
        (Boolean) param("KWalksGraph", false), true, this._weightsData, WEIGHT, (String) param("NodeIntegerAttributeKey", "NodeIntegerKWalks"));
    DoubleMatrix2D givenCosts = handler.convertToAdjacencyMatrix((Boolean) param("AddReverseArcs", false));
    Hashtable<String, Integer> node2Integer = handler.getNode2IntegerLookup();
    // Without Iteration, kWalks runs exactly once and IterationNumber is ignored.
    int iterations = (Boolean) param("Iteration", false) ? ((Number) param("IterationNumber", 1)).intValue() : 1;
    double inflation = (Boolean) param("InflationAfterIteration", false) ? ((Number) param("InflateAfterIterateParam", 1.0)).doubleValue() : 1.0;

    DoubleMatrix2D costs = givenCosts.copy();
    // Iteration 1 uses the given costs. Later iterations re-weight from the relevances of the
    // previous run.
    for (int iteration = 1; iteration <= iterations; iteration++) {
      if (iteration > 1) {
        // With forceOldIteration the numerator comes from the given costs, but only arcs still
        // nonzero in the current costs are kept. An arc once dropped stays dropped.
        DoubleMatrix2D base = this.forceOldIteration ? givenCosts : costs;
        DoubleMatrix2D next = new SparseDoubleMatrix2D(costs.rows(), costs.columns());
        IntArrayList rows = new IntArrayList();
        IntArrayList columns = new IntArrayList();
        costs.getNonZeros(rows, columns, new DoubleArrayList());
        for (int k = 0; k < rows.size(); k++) {
          double relevance = this._arcRelevances.getQuick(rows.get(k), columns.get(k));
          // An arc kWalks gave no relevance is left out of the next costs, since 0 means no arc.
          if (relevance > 0) {
            // New cost = base cost / relevance^inflation. Base 2, relevance 0.5 and inflation 2
            // give 2 / 0.25 = 8.
            next.setQuick(rows.get(k), columns.get(k), base.getQuick(rows.get(k), columns.get(k)) / Math.pow(relevance, inflation));
          }
        }
        costs = next;
      }
      String output = runKWalks(assembleInput(costs, node2Integer));
      // On failure the subgraph is an empty "Dummy" graph, and later iterations, weight reuse and
      // saving are skipped.
      if (output == null) {
        this._subgraph = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
        return;
      }
      readOutput(output, costs.rows());
      if (this.verbose) {
        LOGGER.info("kWalks iteration " + iteration + " of " + iterations + " done.");
      }
    }
    if ((Boolean) param("ReuseKWalksWeights", false) && this._weightsData != null) {
      for (Arc arc : this._metabolicGraphDataLinker.getGraph().getArcs()) {
        double cost = costs.getQuick(arcEnd(handler, arc, true), arcEnd(handler, arc, false));
        // Arcs dropped by re-weighting, or absent from the matrix, get Double.MAX_VALUE as weight.
        this._weightsData.force(arc.getIdentifier(), WEIGHT, cost > 0 ? cost : Double.MAX_VALUE);
      }
    }
    this._subgraph = extractSubgraph(handler);
    if ((Boolean) param("Save.Relevances", false)) {
      GraphDataLinker linker = this._subgraph;
      if ((Boolean) param("Save.all.relevances", false)) {
        // Save.all.relevances writes relevances for the whole metabolic graph, not only the
        // extracted subgraph.
        linker = GraphDataLinker.newGraphDataLinker(this._metabolicGraphDataLinker.getGraph());
        linker.addData(relevanceData(handler));
      }
      saveRelevances(linker);
    }
  }

  /** kWalks gives no paths. */
  public Vector<Vector<Data>> getResult() {
    return new Vector<Vector<Data>>();
  }

  /** @return the configuration value of PARAM/key, or the default */
  private Object param(String key, Object defaultValue) {
    // The value is cast by the caller, so a configured value of another type throws
    // ClassCastException there.
    if (this._configurationData != null && this._configurationData.hasAnnotation("PARAM", key)) {
      return this._configurationData.getAnnotation("PARAM", key);
    }
    return defaultValue;
  }

  /** @return the seed groups of kWalks, as node integer sets: the seed groups with KWalksSets, else one per seed node */
  private List<Set<Integer>> seedGroups(Hashtable<String, Integer> node2Integer) {
    List<Set<Integer>> groups = new ArrayList<Set<Integer>>();
    // Groups are taken from layer 0. Their members come from the last layer.
    for (String group : this._seeds.getLayer(0)) {
      Set<Integer> members = new HashSet<Integer>();
      for (String member : this._seeds.getMembersOfGivenLayerAndSuperGroup(this._seeds.getLayerNumber(), group)) {
        // Seed nodes missing from the graph are warned about and left out.
        if (!node2Integer.containsKey(member)) {
          LOGGER.warning("Seed node " + member + " is not in the graph.");
        } else if ((Boolean) param("KWalksSets", true)) {
          members.add(node2Integer.get(member));
        } else {
          // Without KWalksSets, every seed node forms its own group.
          groups.add(new HashSet<Integer>(Arrays.asList(node2Integer.get(member))));
        }
      }
      // A group all of whose members are missing from the graph is not passed to kWalks.
      if (!members.isEmpty()) {
        groups.add(members);
      }
    }
    return groups;
  }

  /** @return the kWalks input: walk bound, seed groups and weighted arcs */
  private String assembleInput(DoubleMatrix2D costs, Hashtable<String, Integer> node2Integer) {
    // Any KWalksType other than "Limited" sends steps 0.
    int steps = param("KWalksType", "Limited").equals("Limited") ? ((Number) param("MaxStepNumber", 50)).intValue() : 0;
    StringBuilder input = new StringBuilder("steps " + steps + "\nupto " + param("UpTo", true) + "\n");
    for (Set<Integer> group : seedGroups(node2Integer)) {
      input.append("group");
      for (Integer member : group) {
        input.append(" ").append(member);
      }
      input.append("\n");
    }
    IntArrayList rows = new IntArrayList();
    IntArrayList columns = new IntArrayList();
    DoubleArrayList values = new DoubleArrayList();
    costs.getNonZeros(rows, columns, values);
    for (int k = 0; k < rows.size(); k++) {
      // Indices are converted back to the 1-based node integers kWalks uses.
      input.append("arc ").append(rows.get(k) + 1).append(" ").append(columns.get(k) + 1).append(" ").append(values.get(k)).append("\n");
    }
    return input.toString();
  }

  /** @return the output of the kWalks program or server, null if it failed */
  private String runKWalks(String input) {
    try {
      if ((Boolean) param("local", false)) {
        String program = (Boolean) param("kWalks2", false) ? "kWalks2" : "kWalks";
        String folder = (String) param("kWalks.Executable", null);
        // Falls back to the kwalks.location setting when no folder is configured or the program
        // there cannot be executed.
        if (folder == null || !new File(folder, program).canExecute()) {
          String location = System.getProperty(LOCATION_PROPERTY, "stubs/kwalks");
          if (folder != null) {
            LOGGER.warning("No " + program + " program in " + folder + ", using the one in " + location + ".");
          }
          folder = location;
        }
        File tempFolder = Files.createTempDirectory("kWalks").toFile();
        File inputFile = new File(tempFolder, "kWalks_input.txt");
        Files.write(inputFile.toPath(), input.getBytes(StandardCharsets.UTF_8));
        CommandExecutor executor = new CommandExecutor(new String[] {new File(folder, program).getAbsolutePath(), inputFile.getPath()},
            tempFolder.getPath(), this.verbose);
        int status = executor.call();
        if (this.keepTempFiles) {
          // The output file is only written when files are kept. It is written before the exit
          // status is checked, so failed runs keep their output too.
          Files.write(new File(tempFolder, "kWalks_output.txt").toPath(), executor.getOutputString().getBytes(StandardCharsets.UTF_8));
          LOGGER.info("kWalks files kept in " + tempFolder);
        } else {
          // Deleting the folder only works once it is empty, so the input file goes first.
          inputFile.delete();
          tempFolder.delete();
        }
        if (status != 0) {
          LOGGER.severe(program + " failed (exit status " + status + "): " + executor.getErrorString());
          return null;
        }
        return executor.getOutputString();
      }
      String url = (String) param("Alg.Url", System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8095/kWalks"));
      if (this.verbose) {
        LOGGER.info("Sending kWalks input to " + url);
      }
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(input.getBytes(StandardCharsets.UTF_8));
      }
      // Any answer other than 200 counts as failure.
      if (connection.getResponseCode() != 200) {
        LOGGER.severe("kWalks server " + url + " answered " + connection.getResponseCode());
        return null;
      }
      return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      LOGGER.severe("kWalks could not be run: " + e.getMessage());
      return null;
    }
  }

  /** Reads the node and arc relevances kWalks gives. */
  private void readOutput(String output, int size) {
    // Replaced on each run, so only the last iteration's relevances remain.
    this._nodeRelevances = new HashMap<Integer, Double>();
    this._arcRelevances = new SparseDoubleMatrix2D(size, size);
    for (String line : output.split("\n")) {
      String[] fields = line.trim().split("\\s+");
      // Lines other than "node" and "arc" are ignored. Malformed numbers throw
      // NumberFormatException.
      if (fields[0].equals("node")) {
        this._nodeRelevances.put(Integer.valueOf(fields[1]), Double.valueOf(fields[2]));
      } else if (fields[0].equals("arc")) {
        // kWalks gives 1-based node integers, and the matrix is 0-based.
        this._arcRelevances.setQuick(Integer.parseInt(fields[1]) - 1, Integer.parseInt(fields[2]) - 1, Double.parseDouble(fields[3]));
      }
    }
  }

  /** @return the matrix index of the tail (or head) of the arc */
  private int arcEnd(GraphToMatrixConversionHandler handler, Arc arc, boolean tail) {
    Graph graph = this._metabolicGraphDataLinker.getGraph();
    return handler.getNode2IntegerLookup().get((tail ? graph.getTail(arc) : graph.getHead(arc)).getIdentifier()) - 1;
  }

  /** @return the relevance of the node */
  private double relevance(GraphToMatrixConversionHandler handler, String node) {
    Double relevance = this._nodeRelevances.get(handler.getNode2IntegerLookup().get(node));
    // Nodes kWalks gave no relevance count as 0.
    return relevance == null ? 0.0 : relevance;
  }

  /**
   * MyAutoExtraction: the seed nodes and the ExtractionPercentage most relevant nodes of the graph (ExtractionModus 0, score);
   * with ExtractionModus 1 (score vs depth), further nodes by decreasing relevance until the seed nodes are connected.
   * @return the subgraph induced by these nodes, with their Data annotations and the relevances
   */
  private GraphDataLinker extractSubgraph(final GraphToMatrixConversionHandler handler) {
    if (!param("SubgraphExtraction", "MyAutoExtraction").equals("MyAutoExtraction")) {
      LOGGER.warning("Unknown subgraph extraction " + param("SubgraphExtraction", "") + ", MyAutoExtraction is used.");
    }
    Graph graph = this._metabolicGraphDataLinker.getGraph();
    List<String> ranked = new ArrayList<String>();
    for (Node node : graph.getNodes()) {
      if (relevance(handler, node.getIdentifier()) > 0) {
        ranked.add(node.getIdentifier());
      }
    }
    // Only nodes with positive relevance are ranked, most relevant first.
    Collections.sort(ranked, (a, b) -> Double.compare(relevance(handler, b), relevance(handler, a)));
    Set<String> seeds = new HashSet<String>(this._seeds.getLayer(this._seeds.getLayerNumber()));
    // Seed nodes missing from the graph are dropped, so they cannot block connectivity.
    seeds.retainAll(handler.getNode2IntegerLookup().keySet());
    Set<String> kept = new HashSet<String>(seeds);
    // ExtractionPercentage 0.05 on 101 nodes gives ceil(5.05) = 6 ranked positions. Seeds in those
    // positions use up slots without adding nodes.
    int number = (int) Math.ceil(((Number) param("ExtractionPercentage", 0.05)).doubleValue() * graph.getNumNodes());
    boolean connect = ((Number) param("ExtractionModus", 0)).intValue() == 1;
    // In mode 1 the loop stops when the seeds are connected or the ranked list runs out, so the
    // seeds may stay unconnected.
    for (int i = 0; i < ranked.size() && (i < number || (connect && !connected(graph, kept, seeds))); i++) {
      kept.add(ranked.get(i));
    }
    Graph subgraph = Graph.newGraph(graph.getIdentifier() + " kWalks subgraph");
    for (String node : kept) {
      subgraph.addNode(node);
    }
    for (Arc arc : graph.getArcs()) {
      // Only arcs with both ends kept enter the subgraph, keeping their identifiers.
      if (kept.contains(graph.getTail(arc).getIdentifier()) && kept.contains(graph.getHead(arc).getIdentifier())) {
        subgraph.addArc(arc.getIdentifier(), subgraph.getNode(graph.getTail(arc).getIdentifier()), subgraph.getNode(graph.getHead(arc).getIdentifier()));
      }
    }
    GraphDataLinker result = GraphDataLinker.newGraphDataLinker(subgraph);
    result.addData(relevanceData(handler));
    BranoTix.addDataOfGraphElements(this._metabolicGraphDataLinker, result);
    return result;
  }

  /** @return whether the seed nodes lie in one weak component of the subgraph induced by the nodes */
  private static boolean connected(Graph graph, Set<String> nodes, Set<String> seeds) {
    if (seeds.isEmpty()) {
      return true;
    }
    Set<String> reached = new HashSet<String>();
    List<String> front = new ArrayList<String>();
    // Starting seed is in the node set, since kept always contains the seeds.
    front.add(seeds.iterator().next());
    reached.addAll(front);
    while (!front.isEmpty()) {
      Node node = graph.getNode(front.remove(front.size() - 1));
      for (Node neighbor : graph.getNeighbors(node)) {
        // Only nodes in the set are walked through. add returns false for nodes already reached,
        // so each node is expanded at most once.
        if (nodes.contains(neighbor.getIdentifier()) && reached.add(neighbor.getIdentifier())) {
          front.add(neighbor.getIdentifier());
        }
      }
    }
    return reached.containsAll(seeds);
  }

  /** @return the relevances Data: node and arc "weight" */
  private Data relevanceData(GraphToMatrixConversionHandler handler) {
    Graph graph = this._metabolicGraphDataLinker.getGraph();
    Data relevances = Data.newData("kWalks relevances");
    for (Node node : graph.getNodes()) {
      relevances.put(node.getIdentifier(), WEIGHT, relevance(handler, node.getIdentifier()));
    }
    for (Arc arc : graph.getArcs()) {
      // Arcs between nodes the handler has no integer for would fail here, as arcEnd unboxes the
      // lookup result.
      relevances.put(arc.getIdentifier(), WEIGHT, this._arcRelevances.getQuick(arcEnd(handler, arc, true), arcEnd(handler, arc, false)));
    }
    return relevances;
  }

  /** Save.Relevances: writes the node relevances of the linker to the file "graph id"_kWalks_relevances.tab. */
  private void saveRelevances(GraphDataLinker linker) {
    AttributeWriter writer = new AttributeWriter(linker, Arrays.asList(WEIGHT));
    writer.nodesOnly = true;
    // Written relative to the working directory, named after the metabolic graph even when the
    // subgraph is saved.
    String location = this._metabolicGraphDataLinker.getGraph().getIdentifier() + "_kWalks_relevances.tab";
    writer.exportToAttributeFile(location);
    LOGGER.info("kWalks relevances saved to " + location);
  }
}
