/*
 * Runs the terminal-seed evaluation over each annotated pathway. For each one it removes bio-pool
 * compounds, drops pathways that are too small, takes the terminal nodes as seeds and checks that
 * they exist in the input graph, then runs every configured algorithm on that seed set. Each
 * ranked inferred pathway is scored against the annotated pathway by the inherited
 * getResultOfInference. The result is tagged with algorithm, rank and runtime, and is saved
 * through a JDBCResultDAO when saveResults is set. The annotated pathways, algorithms, connection
 * and experiment id all come from inherited state, which the constructors fill through the
 * parent's initializer.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * Evaluates pathway inference with the terminal nodes of each annotated pathway as seeds: every
 * algorithm infers pathways from them, and each inferred pathway (by rank) is compared with the
 * annotated one. Results are saved in the database (on the connection given) when saveResults is
 * set.
 *
 * @see BasicPathwayinferenceEvaluator
 */
public class PathwayinferenceEvaluatorTerminalSeeds extends BasicPathwayinferenceEvaluator {

	/**
	 * Passes the graph location, the pathway directory, the three configurations and the algorithm
	 * list to the parent's initializer; evaluate reads them back through the inherited getters.
	 */
	public PathwayinferenceEvaluatorTerminalSeeds(String metabolicGraphDataLinkerLocation, String metabolicPathwayDirectory, Data kShortestPathData, Data pathwayinferenceConfigData, Data evaluationConfigData, ArrayList<String> algorithms) {
		super.initBasicPathwayinference(metabolicGraphDataLinkerLocation, metabolicPathwayDirectory, kShortestPathData, pathwayinferenceConfigData, evaluationConfigData, algorithms);
	}

	/**
	 * Variant that takes one pathway file and a delimiter instead of a directory, handed to the
	 * parent's other initializer.
	 */
	public PathwayinferenceEvaluatorTerminalSeeds(String metabolicGraphDataLinkerLocation, String metabolicPathwayFile, String pathwayDelimiter, Data kShortestPathData, Data pathwayinferenceConfigData, Data evaluationConfigData, ArrayList<String> algorithms) {
		super.initBasicPathwayinference(metabolicGraphDataLinkerLocation, metabolicPathwayFile, pathwayDelimiter, kShortestPathData, pathwayinferenceConfigData, evaluationConfigData, algorithms);
	}

	/**
	 * The terminal nodes of the pathway, whatever the seed node number.
	 */
	@Override
	public HashSet<String> getSeedNodes(GraphDataLinker annotatedPathway, int seedNodeNumber) {
		// The seed node number is passed on unchanged; evaluate calls this with -100, so the
		// terminal-node selection alone decides the seed set.
		return super.getTerminalSeedNodes(annotatedPathway, seedNodeNumber);
	}

	/**
	 * Evaluates every annotated pathway (the first testMaxNumber in test mode) with at least
	 * MinimalNodeNumber nodes (5 by default; all when FilterPathways is false), skipping the
	 * pathway and algorithm pairs whose results are saved already.
	 */
	@Override
	public void evaluate() {
		if (verbose) System.out.println("Start evaluation...");
		// Saving needs both the experiment id and the database connection; without either, the JVM
		// exits with status -1 before any inference runs.
		if (saveResults && (!_expUnidSet || !_connectionSet)) {
			LOGGER.severe(PathwayinferenceEvaluatorTerminalSeeds.class.getName() + " Unique id of experiment or connection to database has not been set!");
			System.exit(-1);
		}
		Data evaluationConfigData = super.getEvaluationConfigData();
		// FilterPathways defaults to true when the PARAM annotation is absent; both casts assume
		// the annotations hold a Boolean and an Integer, otherwise a ClassCastException is thrown.
		boolean filterPathways = !evaluationConfigData.hasAnnotation("PARAM", "FilterPathways") || (Boolean) evaluationConfigData.getAnnotation("PARAM", "FilterPathways");
		int minNodeNumber = evaluationConfigData.hasAnnotation("PARAM", "MinimalNodeNumber") ? (Integer) evaluationConfigData.getAnnotation("PARAM", "MinimalNodeNumber") : 5;
		if (log) super.initLoggingToFile();
		try {
			// The DAO exists only when saving; every later use of resultDao sits behind a
			// saveResults check (short-circuited in the containsResult test), so the null is never
			// dereferenced.
			JDBCResultDAO resultDao = saveResults ? new JDBCResultDAO(super.getConnection()) : null;
			// In test mode the loop stops after testMaxNumber pathways, e.g. testMaxNumber 3
			// visits indices 0, 1 and 2; pathways that are filtered out still use up an index.
			for (int pathwayIndex = 0; pathwayIndex < super.getAnnotatedPathways().size() && !(test && pathwayIndex >= testMaxNumber); pathwayIndex++) {
				GraphDataLinker annotatedPathway = super.getAnnotatedPathways().get(pathwayIndex);
				String pathwayName = annotatedPathway.getGraph().getIdentifier();
				// Bio-pool compounds are removed before the size filter and seed selection, so
				// both of them work on the pathway without these compounds.
				BranoTix.removeBioPoolCompounds(annotatedPathway);
				if (filterPathways && !EvaluationTools.filterPathwayLength(annotatedPathway, minNodeNumber)) {
					LOGGER.info("Pathway " + pathwayName + " has been filtered out.");
					continue;
				}
				LOGGER.info("Processing pathway " + pathwayName);
				HashSet<String> seedNodes = getSeedNodes(annotatedPathway, -100);
				LOGGER.info("Seed nodes: " + seedNodes);
				if (!super.seedNodeCheck(seedNodes)) {
					LOGGER.warning("Seed node set " + seedNodes + " is not used for pathway inference evaluation, because not all of the seeds are present in the input Graph.");
					continue;
				}
				for (String algorithm : super.getAlgorithms()) {
					// The check is per experiment, pathway, seed set and algorithm, so all ranks
					// of an already saved pair are skipped together and a rerun only adds the
					// missing pairs.
					if (saveResults && resultDao.containsResult(super.getExpUnid(), pathwayName, seedNodes, algorithm)) {
						LOGGER.info("Pathway inference for experiment id " + super.getExpUnid() + ", pathway " + pathwayName + ", algorithm " + algorithm + " and seed node identifiers " + seedNodes + " has been already done and is not repeated.");
						continue;
					}
					// Runtime is measured around the whole inference call, so every rank from the
					// same result vector gets the same runtime.
					long timeBefore = System.currentTimeMillis();
					Vector<GraphDataLinker> inferredPathways = super.doPathwayinference(seedNodes, algorithm);
					long runtime = System.currentTimeMillis() - timeBefore;
					for (int rankIndex = 0; rankIndex < inferredPathways.size(); rankIndex++) {
						Result res = super.getResultOfInference(annotatedPathway, inferredPathways.get(rankIndex), seedNodes);
						res.setAlgorithm(algorithm);
						res.setRank(rankIndex);
						res.setRuntime(runtime);
						// An inferred pathway with no nodes is stored as the Dummy placeholder,
						// which Result.isEmpty reports as empty; non-empty pathways are attached
						// by the parent.
						if (inferredPathways.get(rankIndex).getGraph().getNodes().size() > 0)
							super.addInferredPathwayToResult(res, algorithm, inferredPathways.get(rankIndex));
						else
							res.setInferredPathway("Dummy");
						// Each rank is saved as soon as it is scored; an SQLException here leaves
						// the loops at once and jumps to the catch below.
						if (saveResults) resultDao.saveResult(res, super.getExpUnid(), false);
					}
				}
			}
			LOGGER.fine("Finished pathway inference evaluation successfully.");
		} catch (SQLException e) {
			// A database failure is only printed, and the pathways not yet reached are not
			// evaluated.
			e.printStackTrace();
		} finally {
			try {
				// The connection is closed whenever saving was on, also after an exception.
				if (saveResults) super.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
