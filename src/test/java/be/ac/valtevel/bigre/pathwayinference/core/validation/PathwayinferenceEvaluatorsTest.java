/*
 * Runs the pathway inference evaluators on a toy metabolic graph and reference pathway written to
 * a temporary folder before each test. It checks the seed sets they pick, the results they store
 * under experiments 9505 and 9506, and inference on seeds that cannot be joined. One helper
 * captures the seed sets an evaluator logs by attaching a handler to the logger of
 * BasicPathwayinferenceEvaluator.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The evaluators on the toy metabolic graph and reference pathway (C1-R1>-C2-R2>-C3) of EvaluationFixtures. */
public class PathwayinferenceEvaluatorsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Paths to the metabolic graph file and the reference pathway folder, renewed before each
	 * test.
	 */
	private String _graph, _pathways;

	@Before
	public void writeGraphAndPathway() {
		_graph = new File(folder.getRoot(), "graph.gdl").getPath();
		EvaluationFixtures.metabolicGraph().save(_graph);
		_pathways = EvaluationFixtures.referenceFolder(folder.getRoot()).getPath();
	}

	@After
	public void deleteResults() throws Exception {
		// Both ids are deleted after every test, whether or not the test saved anything under
		// them.
		EvaluationFixtures.delete(9505);
		EvaluationFixtures.delete(9506);
	}

	private static ArrayList<String> algorithms(String algorithm) {
		return new ArrayList<String>(Arrays.asList(algorithm));
	}

	private static Set<String> set(String... ids) {
		return new HashSet<String>(Arrays.asList(ids));
	}

	/** The k shortest path and evaluation data of the evaluators' mains. */
	private static Data kShortestPathData() {
		Data data = Data.newData("k shortest path data");
		data.put("PARAM", "MAX_WEIGHT", 1000);
		// The public id has no direction marker, so both directions of a reaction share one
		// exclusion value.
		data.put("PARAM", "EXCLUSION_ATTRIBUTE", "ReferencedObject.PublicId");
		return data;
	}

	private static Data evaluationData() {
		Data data = EvaluationFixtures.evaluationData("toy");
		// Unlike the fixture, seeds count as true positives and weights follow connectivity.
		data.replace("PARAM", "SeedsAsTP", true);
		data.replace("PARAM", "Weight.Policy", "Differential_Connectivity_Weight");
		data.put("PARAM", "timeout", 5);
		return data;
	}

	/**
	 * Collects the seed count of each stored result of the experiment, in the order getResults
	 * returns them.
	 */
	private static List<Integer> seedNumbers(int expUnid) throws Exception {
		List<Integer> numbers = new ArrayList<Integer>();
		try (Connection conn = ConnectionHelper.getConnection()) {
			for (Result result : new JDBCResultDAO(conn).getResults(expUnid))
				numbers.add(result.getSeedNodeNumber());
		}
		return numbers;
	}

	@Test
	public void pathfindingEvaluatorRunsAsItsMainDoes() throws Exception {
		Data kShortestPathData = kShortestPathData();
		kShortestPathData.put("PARAM", "NB_RANK", 5);
		kShortestPathData.put("PARAM", "MAX_LEVEL", 20);
		kShortestPathData.put("PARAM", "MIN_LEVEL", 1);
		PathwayinferenceEvaluatorPathfinding evaluator = new PathwayinferenceEvaluatorPathfinding(_graph, _pathways, kShortestPathData,
				EvaluationFixtures.pathwayinferenceData(), evaluationData(), algorithms("REA"));
		try (Connection conn = ConnectionHelper.getConnection()) {
			evaluator.setExpUnid(9505);
			evaluator.setConnection(conn);
			evaluator.test = true;
			evaluator.testMaxNumber = 2;
			// Results are saved through the connection set above, which the try block keeps open
			// until evaluate returns.
			evaluator.saveResults = true;
			evaluator.evaluate();
		}
		// the two paths from C1 to C3, through R2 (the reference) and through R4
		try (Connection conn = ConnectionHelper.getConnection()) {
			List<Result> results = new JDBCResultDAO(conn).getResults(9505);
			assertEquals(2, results.size());
			assertEquals(set("C1", "C3"), results.get(0).getSeeds());
			// A product of 0 means that at least one result has no false negative, whichever path
			// comes first.
			assertEquals(0, results.get(0).getFalseNegatives() * results.get(1).getFalseNegatives());
		}
	}

	@Test
	public void terminalSeedsIncreasingRunsAsItsMainDoesInTestMode() throws Exception {
		Data evaluationData = evaluationData();
		// With this flag false, the last step, a seed set equal to the whole 5-node pathway, is
		// not evaluated. The sets of increasingSeedSetsAndTheRepeatList, by contrast, end at all 5
		// nodes.
		evaluationData.put("PARAM", "Complete.Reference.Node.Set", false);
		PathwayinferenceEvaluatorTerminalSeedsIncreasing evaluator = new PathwayinferenceEvaluatorTerminalSeedsIncreasing(_graph, _pathways,
				kShortestPathData(), EvaluationFixtures.pathwayinferenceData(), evaluationData, algorithms("kWalks"));
		evaluator.setExpUnid(9506);
		evaluator.setConnection(ConnectionHelper.getConnection());
		evaluator.saveResults = true;
		evaluator.test = true;
		evaluator.evaluate();
		// terminal seeds, then one more node at a time, the whole pathway left out
		assertEquals("[2, 3, 4]", seedNumbers(9506).toString());
	}

	@Test
	public void terminalSeedsAndTheSeedCheck() {
		PathwayinferenceEvaluatorTerminalSeeds evaluator = new PathwayinferenceEvaluatorTerminalSeeds(_graph, _pathways, kShortestPathData(),
				EvaluationFixtures.pathwayinferenceData(), evaluationData(), algorithms("PathwayInference"));
		// For the reference pathway this call returns its two end compounds.
		assertEquals(set("C1", "C3"), evaluator.getSeedNodes(evaluator.getAnnotatedPathways().get(0), -100));
		GraphDataLinker branched = EvaluationFixtures.pathway("branched", "C1", "R1>", "C2", "R2>", "C3", "|", "C2", "R3>", "C4");
		// With 2 passed, all three end compounds of the branched pathway come back, so the number
		// does not cap the set size here.
		assertEquals(set("C1", "C3", "C4"), evaluator.getTerminalSeedNodes(branched, 2));
		// As these cases show, the check passes when every seed is a node of the metabolic graph
		// (C4 is, C9 is not) and fails for an empty set.
		assertTrue(evaluator.seedNodeCheck(new HashSet<String>(set("C1", "C4"))));
		assertFalse(evaluator.seedNodeCheck(new HashSet<String>(set("C1", "C9"))));
		assertFalse(evaluator.seedNodeCheck(new HashSet<String>()));
	}

	/**
	 * The timeout turns an inference that never ends into a test failure.
	 */
	@Test(timeout = 60000)
	public void inferenceEndsWhenTheSeedsCannotBeJoined() {
		String graph = new File(folder.getRoot(), "two parts.gdl").getPath();
		// Two chains with no link between them, so nothing joins C1 to C4.
		EvaluationFixtures.pathway("two parts", "C1", "R1>", "C2", "|", "C3", "R2>", "C4").save(graph);
		PathwayinferenceEvaluatorTerminalSeeds evaluator = new PathwayinferenceEvaluatorTerminalSeeds(graph, _pathways, kShortestPathData(),
				EvaluationFixtures.pathwayinferenceData(), evaluationData(), algorithms("PathwayInference"));
		// doPathwayinference still returns one pathway for these seeds.
		Vector<GraphDataLinker> inferred = evaluator.doPathwayinference(new HashSet<String>(set("C1", "C4")), "PathwayInference");
		assertEquals(1, inferred.size());
	}

	/**
	 * The seed sets the evaluator goes through, as it logs them. The metabolic graph lacks the
	 * pathway's nodes, so no seed set passes the seed check and nothing is inferred.
	 */
	private List<Set<String>> seedSets(Data evaluationData, HashMap<String, Set<Set<String>>> repeat) {
		// An empty graph makes every seed check fail, so evaluate only logs the seed sets it goes
		// through.
		String emptyGraph = new File(folder.getRoot(), "empty.gdl").getPath();
		GraphDataLinker.newGraphDataLinker(Graph.newGraph("empty")).save(emptyGraph);
		PathwayinferenceEvaluatorTerminalSeedsIncreasing evaluator = new PathwayinferenceEvaluatorTerminalSeedsIncreasing(emptyGraph, _pathways,
				kShortestPathData(), EvaluationFixtures.pathwayinferenceData(), evaluationData, algorithms("kWalks"));
		evaluator.test = true;
		if (repeat != null) evaluator.setPathwayAndSeedsToRepeat(repeat);
		final List<Set<String>> sets = new ArrayList<Set<String>>();
		// Collects every message starting with Seed nodes: and parses the bracketed rest with
		// stringToSet.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (record.getMessage().startsWith("Seed nodes: "))
					sets.add(DiverseTools.stringToSet(record.getMessage().substring("Seed nodes: ".length())));
			}
			public void flush() {}
			public void close() {}
		};
		Logger logger = Logger.getLogger(BasicPathwayinferenceEvaluator.class.getName());
		logger.addHandler(handler);
		try {
			evaluator.evaluate();
		} finally {
			// The handler is removed in finally, because the logger is shared by name and would
			// keep collecting in later tests.
			logger.removeHandler(handler);
		}
		return sets;
	}

	@Test
	public void increasingSeedSetsAndTheRepeatList() {
		// test mode with the default number of pathways still evaluates the pathway
		List<Set<String>> sets = seedSets(evaluationData(), null);
		// The terminal seeds C1 and C3, then one node added at a time up to all 5 nodes, make 4
		// sets.
		assertEquals(4, sets.size());
		assertEquals(set("C1", "C3"), sets.get(0));
		// Each set is one node larger than the one before and contains it.
		for (int i = 1; i < sets.size(); i++) {
			assertEquals(sets.get(i - 1).size() + 1, sets.get(i).size());
			assertTrue(sets.get(i).containsAll(sets.get(i - 1)));
		}
		assertEquals(set("C1", "R1>", "C2", "R2>", "C3"), sets.get(3));

		// reactions only, without the complete reference node set: one of the two reactions is added
		Data evaluationData = evaluationData();
		evaluationData.put("PARAM", "ReactionsOnly", true);
		evaluationData.put("PARAM", "Complete.Reference.Node.Set", false);
		sets = seedSets(evaluationData, null);
		assertEquals(2, sets.size());
		// Removing the terminal seeds leaves what the second step added, which must be a reaction
		// of the pathway.
		Set<String> added = new HashSet<String>(sets.get(1));
		added.removeAll(set("C1", "C3"));
		assertTrue(set("R1>", "R2>").containsAll(added));

		// a pathway of the repeat list gets its listed seed sets after the terminal seeds
		HashMap<String, Set<Set<String>>> repeat = new HashMap<String, Set<Set<String>>>();
		// The listed set is run right after the terminal seeds and takes the place of the
		// increasing sequence, giving two sets instead of four.
		repeat.put("toy pathway.gdl", new HashSet<Set<String>>(Arrays.asList(set("C1", "C2", "C3"))));
		assertEquals(Arrays.asList(set("C1", "C3"), set("C1", "C2", "C3")), seedSets(evaluationData(), repeat));
	}
}
