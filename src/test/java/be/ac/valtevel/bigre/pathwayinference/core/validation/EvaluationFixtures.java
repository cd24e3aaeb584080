package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCExperimentDAO;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

/** Made-up metabolic pathways and evaluation rows shared by the evaluation and report tests. */
public class EvaluationFixtures {

	/**
	 * A pathway of chains of nodes joined in order ("|" starts a new chain). Nodes whose name
	 * starts with R are reactions; all carry ObjectType, ReferencedObject.PublicId and
	 * ExclusionAttribute (the name without &gt; or &lt;) and a Label.
	 */
	public static GraphDataLinker pathway(String id, String... chains) {
		// Every chain is added to one graph, so a node named in several chains becomes a single
		// node where the chains meet.
		Graph graph = Graph.newGraph(id);
		Data data = Data.newData("metabolic data");
		String previous = null;
		for (String node : chains) {
			if (node.equals("|")) {
				previous = null;
				continue;
			}
			// A node that is already present is neither re-added nor re-annotated.
			if (!graph.hasNode(node)) {
				graph.addNode(node);
				// Stripping the final > or < gives both directions of a reaction the same key,
				// e.g. R2> and R2< both get R2.
				String key = node.replaceAll("[<>]$", "");
				data.put(node, "ObjectType", node.startsWith("R") ? "Reaction" : "Compound");
				data.put(node, "ReferencedObject.PublicId", key);
				data.put(node, "ExclusionAttribute", key);
				data.put(node, "Label", "name of " + key);
			}
			// The arc is added only once when chains repeat a step.
			if (previous != null && !graph.hasArc(previous + "->" + node))
				graph.addArc(previous + "->" + node, graph.getNode(previous), graph.getNode(node));
			previous = node;
		}
		GraphDataLinker pathway = GraphDataLinker.newGraphDataLinker(graph);
		pathway.addData(data);
		return pathway;
	}

	/** the reference pathway "toy pathway.gdl": C1-R1-C2-R2-C3 */
	public static GraphDataLinker reference() {
		return pathway("toy pathway.gdl", "C1", "R1>", "C2", "R2>", "C3");
	}

	/** Writes the reference pathway into the folder "pathways" below parent, which it returns. */
	public static File referenceFolder(File parent) {
		File folder = new File(parent, "pathways");
		folder.mkdirs();
		reference().save(new File(folder, "toy pathway.gdl").getPath());
		return folder;
	}

	/** an inferred pathway: the reference, R4 alternative to R2, and the dead-end branch R3-C4 */
	public static GraphDataLinker inferred() {
		return pathway("inferred", "C1", "R1>", "C2", "R2>", "C3", "|", "C2", "R4>", "C3", "|", "C2", "R3>", "C4");
	}

	/** the metabolic graph: both directions of R1 to R4, and the side compound C5 of R2 */
	public static GraphDataLinker metabolicGraph() {
		// "C5", "R2>" and "R2<", "C5" make C5 a substrate of R2 in one direction and a product in
		// the other.
		return pathway("toy metabolic graph", "C1", "R1>", "C2", "R2>", "C3", "|", "C3", "R2<", "C2", "R1<", "C1",
				"|", "C5", "R2>", "|", "R2<", "C5", "|", "C2", "R4>", "C3", "R4<", "C2", "|", "C2", "R3>", "C4", "R3<", "C2");
	}

	/**
	 * A result of "toy pathway.gdl" with the inferred pathway above and seeds C1 and C3, counted
	 * without the seeds: TP 1 compound (C2) and 2 reactions, FP 1 compound (C4) and 2 reactions
	 * (R3, R4), no FN, union 4 compounds and 4 reactions. With failed, the inferred pathway is
	 * "Dummy" and every count -100.
	 */
	public static Result result(String algorithm, int rank, long runtime, boolean failed, String... seeds) {
		Result result = new Result();
		result.setPathwayName("toy pathway.gdl");
		result.setAlgorithm(algorithm);
		result.setRank(rank);
		result.setRuntime(runtime);
		result.setSeeds(new HashSet<String>(Arrays.asList(seeds)));
		if (failed) {
			result.setInferredPathway("Dummy");
		} else {
			BranoTix.putInferredPathwayIntoResult(inferred(), result, false);
		}
		// The counts follow the setter order below: unions, TP, FP, then FN, compounds before
		// reactions in each. This is not the order used by the tests' assertCounts.
		int[] counts = failed ? new int[] {-100, -100, -100, -100, -100, -100, -100, -100} : new int[] {4, 4, 1, 2, 1, 2, 0, 0};
		result.setUnionCompounds(counts[0]);
		result.setUnionReactions(counts[1]);
		result.setTPCompounds(counts[2]);
		result.setTPReactions(counts[3]);
		result.setFPCompounds(counts[4]);
		result.setFPReactions(counts[5]);
		result.setFNCompounds(counts[6]);
		result.setFNReactions(counts[7]);
		return result;
	}

	/** k-shortest-path parameters of the configuration */
	public static Data kShortestPathData() {
		Data data = Data.newData("ksp");
		data.put("PARAM", "EXCLUSION_ATTRIBUTE", "ExclusionAttribute");
		data.put("PARAM", "MAX_WEIGHT", 50);
		data.put("PARAM", "MAX_LEVEL", 10);
		return data;
	}

	/** pathway inference parameters of the configuration */
	public static Data pathwayinferenceData() {
		Data data = Data.newData("pi");
		data.put("PARAM", "kShortestPathAlgorithm", "REA");
		data.put("PARAM", "KWalksType", "Limited");
		return data;
	}

	/** evaluation parameters: every key the experiment needs, seeds not counted as true positives */
	public static Data evaluationData(String pathwayOrganism) {
		Data data = Data.newData("eval");
		data.put("PARAM", "AnnotatedPathwaysDB", "toyDB");
		data.put("PARAM", "AnnotatedPathwaysOrg", pathwayOrganism);
		data.put("PARAM", "GraphDB", "toyGraphDB");
		data.put("PARAM", "GraphOrgs", new Vector<String>(Arrays.asList("toy")));
		data.put("PARAM", "allAnnotatedCompoundsAndReactions", false);
		data.put("PARAM", "SeedSelectionModus", "Terminal");
		data.put("PARAM", "Graph.Structure", 0);
		data.put("PARAM", "MainSideAnnotation", "none");
		data.put("PARAM", "RPAIRS.Linkage.Type", "");
		data.put("PARAM", "UbicompoundsFiltered", false);
		data.put("PARAM", "SeedsAsTP", false);
		data.put("PARAM", "Weight.Policy", "Unit_Weight");
		data.put("PARAM", "Inflation_Param", 1.0);
		return data;
	}

	/**
	 * Stores experiment expUnid (replacing it), its configuration and a kWalks result (seeds C1, C3)
	 * and a failed REA result (seeds C1, C2, C3) of "toy pathway.gdl".
	 */
	public static void load(int expUnid) throws Exception {
		// The configuration and both results are written on the one connection, which is closed
		// afterwards.
		try (Connection conn = ConnectionHelper.getConnection()) {
			EvaluationPreparer.prepareEvaluation(kShortestPathData(), pathwayinferenceData(), evaluationData("toy"),
					new ArrayList<String>(Arrays.asList("kWalks", "REA")), true, conn, expUnid);
			JDBCResultDAO dao = new JDBCResultDAO(conn);
			dao.saveResult(result("kWalks", 0, 5, false, "C1", "C3"), expUnid, false);
			dao.saveResult(result("REA", 0, 7, true, "C1", "C2", "C3"), expUnid, false);
		}
	}

	/** Deletes experiment expUnid with its configuration and results. */
	public static void delete(int expUnid) throws Exception {
		try (Connection conn = ConnectionHelper.getConnection()) {
			new JDBCExperimentDAO(conn).deleteExperiment(expUnid);
		}
	}
}
