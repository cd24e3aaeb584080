/*
 * Runs a pathway inference evaluation in which seed sets are drawn at random from annotated
 * pathways. The evaluate method reads the seed size bounds and the pathway filter settings from
 * the evaluation config data and opens a database connection. For each annotated pathway that
 * passes the filter, each algorithm and each seed size from the minimum to the maximum, it draws
 * seeds through getSeedNodes, runs inference through the base class and builds one Result per
 * ranked inferred pathway. When results are saved, the DAO is first asked whether the experiment
 * already holds that pathway, seed set and algorithm, and such combinations are skipped. The
 * connection is closed at the end, whether or not a database error occurred.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.database.JDBCResultDAO;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

/**
 * This class handles an evaluation run with all provided annotated pathways and
 * all set algorithms. The evaluation of pathway inference is performed with
 * random seeds by randomly picking seed nodes from the annotated pathways that
 * have been provided at construction of PathwayinferenceEvaluatorRandomSeeds.
 *
 */
public class PathwayinferenceEvaluatorRandomSeeds extends
BasicPathwayinferenceEvaluator {

    /**
     * Inclusive bounds of the seed size loop in evaluate; they are reset to defaults and then read
     * from config at the start of every evaluate call, so values from an earlier run never carry
     * over.
     */
    private int _minSeedNodeNumber;
    private int _maxSeedNodeNumber;

    /**
     * This function is used to initialize the PathwayinferenceEvaluatorRandomSeeds class with a
     * string to the folder where input data is stored.
     */
    public PathwayinferenceEvaluatorRandomSeeds(
            String metabolicGraphDataLinkerLocation,
            String metabolicPathwayDirectory,
            Data kShortestPathData,
            Data pathwayinferenceConfigData,
            Data evaluationConfigData,
            ArrayList<String> algorithms) {
        // Both constructors only pass their arguments on to the base class initializer; this
        // subclass keeps no state of its own beyond the two seed size fields.
        super.initBasicPathwayinference(
                metabolicGraphDataLinkerLocation,
                metabolicPathwayDirectory,
                kShortestPathData,
                pathwayinferenceConfigData,
                evaluationConfigData,
                algorithms);
    }

    /**
     * This function is used to initialize the PathwayinferenceEvaluatorRandomSeeds
     * class with a string to the file where input data is stored.
     */
    public PathwayinferenceEvaluatorRandomSeeds(
            String metabolicGraphDataLinkerLocation,
            String metabolicPathwayFile,
            String pathwayDelimiter,
            Data kShortestPathData,
            Data pathwayinferenceConfigData,
            Data evaluationConfigData,
            ArrayList<String> algorithms) {
        // Same as the directory variant, except that the annotated pathways come from a single
        // file split by pathwayDelimiter.
        super.initBasicPathwayinference(
                metabolicGraphDataLinkerLocation,
                metabolicPathwayFile,
                pathwayDelimiter,
                kShortestPathData,
                pathwayinferenceConfigData,
                evaluationConfigData,
                algorithms);
    }

    /**
     * This function runs an evaluation run for pathway inference with all
     * provided pathways and algorithms. For each seed node number between the
     * minimal and the maximal one, seed nodes are picked randomly from each
     * annotated pathway.
     */
    @Override
    public void evaluate() {
        // Defaults used when the config lacks MinimalSeedNodeNumber or MaximalSeedNodeNumber; with
        // these values each pathway and algorithm gets one run with two seeds and one with three.
        _minSeedNodeNumber = 2;
        _maxSeedNodeNumber = 3;

        if (verbose) {
            System.out.println("Start evaluation...");
        }

        // Saving results needs an experiment id and a connection flag set by the caller
        // beforehand; if either is missing, the whole JVM exits instead of running an evaluation
        // whose results could not be stored.
        if (saveResults && !_expUnidSet) {
            LOGGER.severe(PathwayinferenceEvaluatorTerminalSeeds.class.getName()
                    + " Unique id of experiment has not been set!");
            System.exit(-1);
        }

        if (saveResults && !_connectionSet) {
            LOGGER.severe(PathwayinferenceEvaluatorTerminalSeeds.class.getName()
                    + " Connection to database has not been set!");
            System.exit(-1);
        }

        // The annotation value is cast straight to Integer, so the config must store these
        // parameters as Integer objects.
        if (super.getEvaluationConfigData().hasAnnotation("PARAM",
                "MinimalSeedNodeNumber")) {
            _minSeedNodeNumber = (Integer) super.getEvaluationConfigData().getAnnotation(
                    "PARAM",
                    "MinimalSeedNodeNumber");
        } else {
            System.err.println("Value for minimal seed node number is missing in evaluation config data. Default is used (2).");
        }

        if (super.getEvaluationConfigData().hasAnnotation("PARAM",
                "MaximalSeedNodeNumber")) {
            _maxSeedNodeNumber = (Integer) super.getEvaluationConfigData().getAnnotation(
                    "PARAM",
                    "MaximalSeedNodeNumber");
        } else {
            System.err.println("Value for maximal seed node number is missing in evaluation config data. Default is used (3).");
        }

        // These checks run before any connection is opened in this method. A minimum of 1 is
        // rejected, and so is min 4 with max 3, which would otherwise leave the seed size loop
        // with nothing to do.
        if (_minSeedNodeNumber < 2) {
            throw new IllegalArgumentException("Minimal seed node number should be at least two!");
        }

        if (_maxSeedNodeNumber < _minSeedNodeNumber) {
            throw new IllegalArgumentException("Maximal seed node number should be equal to or larger than minimal seed node number!");
        }

        // Defaults for pathway filtering; MinimalNodeNumber is only read from config when
        // FilterPathways is present, so a config that gives only MinimalNodeNumber still filters
        // with 5.
        boolean filterPathways = true;
        int minNodeNumber = 5;

        HashSet<String> seedNodes = new HashSet<String>();
        Vector<GraphDataLinker> inferredPathways = new Vector<>();
        Result res;
        JDBCResultDAO resultDao;
        boolean hasBeenDoneBefore = false;

        // only annotated pathways with e.g. 5 nodes shall be used
        try {
            // The connection is replaced at the start of each evaluation, and the finally block
            // below closes it, so callers cannot reuse it after evaluate returns.
            super.setConnection(ConnectionHelper.getConnection());
            // Instantiate the DAO
            resultDao = new JDBCResultDAO(super.getConnection());

            if (super.getEvaluationConfigData().hasAnnotation(
                    "PARAM", "FilterPathways")) {
                filterPathways = (Boolean) getEvaluationConfigData().getAnnotation(
                        "PARAM",
                        "FilterPathways");

                if (super.getEvaluationConfigData().hasAnnotation(
                        "PARAM",
                        "MinimalNodeNumber")) {
                    minNodeNumber = (Integer) getEvaluationConfigData().getAnnotation(
                            "PARAM",
                            "MinimalNodeNumber");
                } else {
                    System.err.println(PathwayinferenceEvaluatorRandomSeeds.class.getName()
                            + " Evaluation data doesn't provide a minimal node number that should be present in annotated pathway. 5 is used by default.");
                }
            } else {
                System.err.println(PathwayinferenceEvaluatorRandomSeeds.class.getName()
                        + " Evaluation data doesn't provide boolean whether or not pathways should be filtered. True is used by default with 5 as default minimal node number.");
            }

            // File logging is switched on only after the connection and DAO are in place, so a
            // failure to connect is reported before any log file is set up.
            if (log)
                super.initLoggingToFile();

            // In test mode, only the first testMaxNumber pathways are processed; otherwise every
            // annotated pathway is visited in list order.
            for (int pathwayIndex = 0;
                    pathwayIndex < super.getAnnotatedPathways().size() && (pathwayIndex < testMaxNumber || !test);
                    pathwayIndex++) {

                // Called for each pathway before the length filter is applied, including pathways
                // that are then filtered out.
                BranoTix.removeBioPoolCompounds(super.getAnnotatedPathways().get(pathwayIndex));

                // A pathway is processed when EvaluationTools.filterPathwayLength accepts it for
                // minNodeNumber, or for any pathway at all when filtering is switched off.
                if (EvaluationTools.filterPathwayLength(
                        super.getAnnotatedPathways().get(pathwayIndex), minNodeNumber) == true || filterPathways == false) {

                    LOGGER.info("Processing pathway "
                            + super.getAnnotatedPathways().get(pathwayIndex).getGraph().getIdentifier());

                    // process for each algorithm
                    for (int algIndex = 0; algIndex < super.getAlgorithms().size(); algIndex++) {
                        // seed size ranges from the minimal to the maximal seed node number (both included)
                        int seedSize = _minSeedNodeNumber;
                        // Seeds are drawn anew for every algorithm, so two algorithms run on the
                        // same pathway usually get different random seed sets. With min 2 and max
                        // 3, each algorithm gets one draw of two seeds and one of three.
                        while (seedSize <= _maxSeedNodeNumber) {
                            // for each seed pair/triplet/quadruplet/...
                            seedNodes = getSeedNodes(
                                    super.getAnnotatedPathways().get(pathwayIndex), seedSize);
                            LOGGER.info("Seed nodes: " + seedNodes.toString());

                            // check whether all seeds are present in the Graph
                            if (super.seedNodeCheck(seedNodes)) {

                                // test whether combination of pathway and seeds has been done before
                                if (saveResults) {
                                    // A fresh DAO is built on the same connection for each check,
                                    // and the save below uses this DAO.
                                    resultDao = new JDBCResultDAO(super.getConnection());
                                    hasBeenDoneBefore = resultDao.containsResult(
                                            super.getExpUnid(),
                                            super.getAnnotatedPathways().get(
                                                    pathwayIndex).getGraph().getIdentifier(),
                                            seedNodes,
                                            super.getAlgorithms().get(algIndex));
                                }

                                // When saveResults is false, this flag stays false, so inference
                                // always runs and nothing is looked up or stored.
                                if (hasBeenDoneBefore == false) {

                                    // The timing covers only the inference call, not the
                                    // comparison or the saving that follow.
                                    Long timeBefore = System.currentTimeMillis();

                                    // do the pathway inference
                                    inferredPathways = super.doPathwayinference(
                                            seedNodes, super.getAlgorithms().get(algIndex));

                                    Long timeAfter = System.currentTimeMillis();
                                    // One runtime covers the whole ranked list, so every Result
                                    // from this call records the same value.
                                    Long runtime = timeAfter - timeBefore;

                                    // compare all inferred pathways with the annotated one
                                    for (int rankIndex = 0; rankIndex < inferredPathways.size(); rankIndex++) {
                                        // Each inferred pathway is compared with the annotated
                                        // pathway using the same seed set; rankIndex is its
                                        // position in the list the algorithm returned, starting at
                                        // 0.
                                        res = super.getResultOfInference(
                                                super.getAnnotatedPathways().get(pathwayIndex),
                                                inferredPathways.get(rankIndex),
                                                seedNodes);

                                        // set inference meta information
                                        res.setAlgorithm(super.getAlgorithms().get(algIndex));
                                        // Rank 0 marks the first pathway returned by the
                                        // algorithm.
                                        res.setRank(rankIndex);
                                        res.setRuntime(runtime);

                                        // add visualization of inferred pathway
                                        if (inferredPathways.get(rankIndex).getGraph().getNodes().size() > 0) {
                                            // Only inferred pathways with at least one node get a
                                            // rendered visualization; empty ones keep a
                                            // placeholder string, so a stored Result still has a
                                            // value in that field.
                                            super.addInferredPathwayToResult(res, super.getAlgorithms().get(algIndex), inferredPathways.get(rankIndex));
                                        } else {
                                            // empty inferred pathway: store a dummy in its place
                                            res.setInferredPathway("Dummy");
                                        }

                                        // save result if intended
                                        if (saveResults) {
                                            // Each ranked result is saved on its own; the false
                                            // argument is passed unchanged to the DAO.
                                            resultDao.saveResult(res, super.getExpUnid(), false);
                                        }
                                    }
                                } else {
                                    LOGGER.info("Pathway inference for experiment id "
                                            + super.getExpUnid()
                                            + ", pathway "
                                            + super.getAnnotatedPathways().get(pathwayIndex).getGraph().getIdentifier()
                                            + ", algorithm " + super.getAlgorithms().get(algIndex)
                                            + " and seed node identifiers " + seedNodes + " has been already done and is not repeated.");
                                }
                                // Reset after each seed set, so a skip decided for one combination
                                // cannot carry over to the next.
                                hasBeenDoneBefore = false;
                            } else {
                                LOGGER.info("Seed node set " + seedNodes + " is not used for pathway inference evaluation, because not all of the seeds are present in the input Graph.");
                            }
                            // next seed size should be larger by one
                            seedSize++;
                        }
                    }
                } else {
                    LOGGER.info("Pathway " + super.getAnnotatedPathways().get(pathwayIndex).
                            getGraph().getIdentifier() + " has been filtered out.");
                }
            }
            LOGGER.fine("Finished pathway inference evaluation successfully.");
        } catch (SQLException e) {
            // SQL and driver loading errors are printed but not rethrown, so evaluate returns
            // normally and the caller cannot tell that the run ended early.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The close runs on both success and failure, since the connection was opened at the
            // start of the try block.
            try {
                super.getConnection().close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This function returns a given number of seeds for a given input pathway.
     *
     * @param annotatedPathway
     * @param seedNodeNumber
     * @return randomly picked seed node identifiers, empty if not enough suitable nodes are present
     */
    @Override
    public HashSet<String> getSeedNodes(GraphDataLinker annotatedPathway,
            int seedNodeNumber) {
        // ReactionsOnly is read from config on every call, so changing it between calls changes
        // how later seeds are chosen.
        boolean reactionSeedsOnly = false;

        if (super.getEvaluationConfigData().hasAnnotation(
                "PARAM",
                "ReactionsOnly")) {
            reactionSeedsOnly = (Boolean) super.getEvaluationConfigData().getAnnotation(
                    "PARAM",
                    "ReactionsOnly");
        } else {
            System.err.println("Evaluation config data doesn't specify whether or not only reactions should be considered. Default is used (compounds and reactions considered).");
        }

        HashSet<String> seedNodes = new HashSet<String>();
        ArrayList<Node> nodes = new ArrayList<Node>(annotatedPathway.getGraph().getNodes());
        String seedNode;

        // The pathway needs strictly more nodes than the requested seed count: with 3 nodes and 3
        // seeds requested, an empty set is returned.
        if (nodes.size() > seedNodeNumber) {
            ArrayList<Integer> randomIndices = new ArrayList<Integer>();
            for (int i = 0; i < nodes.size(); i++) {
                randomIndices.add(i);
            }
            // Shuffling the list of indices gives a random order without repeats, so no node is
            // picked twice; taking the first seedNodeNumber entries is a uniform random draw.
            Collections.shuffle(randomIndices);

            if (reactionSeedsOnly) {
                // i counts accepted reaction seeds and counter counts nodes inspected in shuffled
                // order; the loop stops once enough reactions are found or every node has been
                // tried.
                int i = 0, counter = 0;
                while (i < seedNodeNumber) {
                    // check whether selected node is a reaction
                    seedNode = nodes.get(randomIndices.get(counter)).getIdentifier();
                    // The counter is advanced before the type check, so every node inspected
                    // counts toward the stop condition at the end of the list.
                    counter++;
                    if (annotatedPathway.getDataAnnotation(seedNode, "ObjectType").equals("Reaction")) {
                        seedNodes.add(seedNode);
                        i++;
                    }

                    // Once the shuffled list is used up, the loop stops, whether or not enough
                    // reactions were found.
                    if (counter == nodes.size()) {
                        break;
                    }
                }
                // For example, 6 nodes with 2 reactions and 3 seeds requested: counter reaches 6
                // with i at 2, so the partial set is discarded and an empty set is returned.
                if (i < seedNodeNumber) {
                    seedNodes = new HashSet<String>();
                    System.err.println(PathwayinferenceEvaluatorRandomSeeds.class.getName()
                            + " getSeedNodes: Annotated pathway doesn't contain as many reaction nodes as seeds requested! Empty seed node set returned!");
                }
            } else {
                // Without the reaction restriction, nodes of any type are taken from the front of
                // the shuffled order.
                for (int i = 0; i < seedNodeNumber; i++) {
                    seedNodes.add(nodes.get(randomIndices.get(i)).getIdentifier());
                }
            }
        } else {
            // An empty set is returned instead of a smaller one, so every non-empty result has
            // exactly the requested number of entries, provided node identifiers are distinct.
            System.err.println(PathwayinferenceEvaluatorRandomSeeds.class.getName()
                    + " getSeedNodes: Warning: Equal to or less nodes in annotated pathway than seed nodes requested! Empty seed node set returned.");
        }

        if (verbose) {
            System.out.println(PathwayinferenceEvaluatorRandomSeeds.class.getName()
                    + " Collected seed nodes: " + seedNodes.toString());
        }

        // The caller passes this set to seedNodeCheck before inference, so an empty or partly
        // unknown set is caught there.
        return seedNodes;
    }
}
