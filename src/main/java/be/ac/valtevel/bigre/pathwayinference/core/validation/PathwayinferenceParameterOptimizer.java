/*
 * Runs a one-parameter sensitivity sweep of pathway inference and records which experiment id ran
 * which value. A list of numeric values is either supplied or generated from minVal, maxVal and
 * interval. Each value becomes a one-element combination keyed by an experiment id, and is
 * evaluated by writing and running a bash script that calls an Ant evaluation target with many
 * fixed properties plus the swept one. The inherited counter expUnid is shared state: it names
 * scripts, logs and properties, and it advances after each launch or skipped id, so ids stay
 * aligned with _idVersusCombination, which is finally written as an HTML table. Report text
 * accumulates through getReport/setReport, starting with a header of every setting.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.database.ConnectionHelper;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.publish.HTMLProvider;
import be.ac.valtevel.bigre.pathwayinference.core.util.CommandExecutor;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class PathwayinferenceParameterOptimizer extends EvaluationMetaLauncher {

    /* The parameter to optimize and the default algorithm configuration for the current sensitivity analysis */
    private ArrayList<Double> _values = new ArrayList<Double>();
    /**
     * Step, lower bound and upper bound of the generated sweep; they are only consulted when
     * _values is empty at fillCombinationList time. With these defaults the sweep is 0, 0.1, ...,
     * 1.0.
     */
    public double interval = 0.1;
    public double minVal = 0;
    public double maxVal = 1;

    /**
     * Only "ExtractionPercentage" and "MaxStepNumber" route the swept value into a property; with
     * any other name both stay at their fixed values (0.05 and 50), so the value has no effect on
     * the run.
     */
    public String parameterName = "ExtractionPercentage";
    /**
     * The launcher points graphDataLinkerLocation at documentRepository, a path separator, then
     * this name plus ".gdl"; it is also used in log messages and the report.
     */
    public String defaultGraphName = "kWalksREA_MetaCyc_Differential_Connectivity_Weight_directed_true";

    public String defaultWeightingScheme = "Differential_Connectivity_Weight";


    /**
     * Compared as text: "1" yields graphStructure 1, and any other string yields 0.
     */
    public String defaultGraphDirectionality = "0";

    public String defaultAlgorithm = "PathwayInference_KWalks_Hybrid";
    public Integer defaultIteration = 0;

    public boolean defaultInflationAfterIteration = false;
    public boolean defaultReuseWeights = false;


    /**
     * Builds the report header from the current field values, so its contents depend on when it is
     * called relative to fillCombinationList.
     */
    private String getIntroLineForReport() {

        Date today = new Date();
        String introLine = "# " + today + " Pathway inference evaluation report\n";
        // In all-combinations mode the count is the number of values, otherwise the size of the
        // inherited combinationsToDo list.
        introLine += "# Evaluation of " + (_allCombinations ? getValues().size() : getCombinationsToDo().size()) + " combinations\n";

        introLine += "# --------------------------- parameter to optimize --------------------------------\n";
        introLine += "# parameter name: " + parameterName + "\n";
        // Prints the width of the range, not its ends; with the defaults 1 - 0 gives 1.0.
        introLine += "# parameter value range: " + (maxVal - minVal) + "\n";
        introLine += "# parameter value intervals: " + interval + "\n";
        introLine += "# number of parameter values tested: " + getValues().size() + "\n";
        introLine += "# parameter values tested: " + getValues() + "\n";
        introLine += "# --------------------------- default parameters --------------------------------\n";
        introLine += "# Algorithm = " + defaultAlgorithm + "\n";
        introLine += "# Number of iterations = " + defaultIteration + "\n";
        introLine += "# Weighting scheme = " + defaultWeightingScheme + "\n";
        introLine += "# Inflation after iteration = " + defaultInflationAfterIteration + "\n";
        introLine += "# Graph directionality = " + defaultGraphDirectionality + " (0 = directed, 1 = undirected)\n";
        introLine += "# Reuse kWalks weights in repetitive REA (hybrid only) = " + defaultReuseWeights + "\n";

        introLine += "# ----------------------- evaluation parameters ------------------------------\n";
        introLine += "# Organism: " + organism + "\n";
        introLine += "# Start experiment unid: " + expUnid + "\n";
        introLine += "# Number of skipped combinations: " + getCombinationsToSkip().size() + "\n";
        introLine += "# Skipped combinations: " + getCombinationsToSkip().toString() + "\n";
        introLine += "# Run in selected combinations mode: " + !_allCombinations + "\n";
        introLine += "# Selected combinations: " + getCombinationsToDo().toString() + "\n";
        introLine += "# Skipped experiments: " + getExperimentIdsToSkip().toString() + "\n";
        introLine += "# Redo pathways: " + doSpecialComb + "\n";
        introLine += "# Dry run: " + dryRun + "\n";
        introLine += "# Resume: " + resume + "\n";
        introLine += "# Run locally (not on cluster): " + runLocal + "\n";
        introLine += "# Test: " + test + "\n";
        introLine += "# UseGivenGraphs: " + useGivenGraphs + "\n";
        introLine += "# Filter dubious reactions: " + filterDubiousReactions + "\n";
        introLine += "# Do not count alternative reactions as false positives: " + dontCountAlternativeReactionsAsFP + "\n";
        introLine += "# Graph name: " + defaultGraphName + "\n";
        return introLine;

    }

    /**
     * Launch a Pathwayinference evaluation on a given set of pathways and a given graph.
     */

    private void launchPathwayinferenceEvaluation(Double value) {
        // The id is part of the name, so each experiment gets its own script, e.g. id 341 gives
        // antLauncherScript_id341.sh.
        String antLauncherFileName = "antLauncherScript_id" + expUnid + ".sh";

        /**
         * Creation of the ANT launcher script that executes Pathway inference with all specific parameters
         */
        String antLauncherScript = "#!/bin/bash \n";
        antLauncherScript += "cd " + super.getAntDirectory() + "\n";
        // Lines starting with "#$" are read by the SGE scheduler as qsub options (job name, mail,
        // queue, working directory); in local mode they are left out.
        if (!runLocal) {
            antLauncherScript += "# set job name\n";
            antLauncherScript += "#$ -N pi_" + expUnid + "\n";
            antLauncherScript += "# set mail address\n";
            antLauncherScript += "#$ -M researcher@lab.example\n";
            antLauncherScript += "# set mail notification at end of job\n";
            antLauncherScript += "#$ -m e\n";
            antLauncherScript += "# queue (long = 72 CPU hours)\n";
            antLauncherScript += "#$ -q long\n";
            antLauncherScript += "# set execution of job in current directory\n";
            antLauncherScript += "#$ -cwd\n";
            antLauncherScript += "hostname\n";
        }
        // A single ant command line is assembled from "-Dname=value " pairs; each pair ends with a
        // space so the next can be appended, and the line is closed by the log redirection further
        // down.
        antLauncherScript += "ant ";
        if (verbose) antLauncherScript += "-d ";
        antLauncherScript += "evaluate_pathwayinference ";
        antLauncherScript += "-Devaluation.maxWeight=" + 5000 +
                " ";
        antLauncherScript += "-Devaluation.maxLevel=" + 20 +
                " ";
        antLauncherScript += "-Devaluation.exclusionAttribute=" + "ReferencedObject.PublicId" +
                " ";

        antLauncherScript += "-Devaluation.exclusionGroups=" +
                false +
                " ";

        // The inflation factor is passed only when the weighting scheme is the inflated one; every
        // other scheme gets 1.
        if (defaultWeightingScheme.equals(PathwayinferenceEvaluationMetaLauncher.INFLATED_WEIGHT)) {
            antLauncherScript += "-Devaluation.inflationParam=" +
                    PathwayinferenceEvaluationMetaLauncher.INFLATION_FACTOR +
                    " ";
        } else {
            antLauncherScript += "-Devaluation.inflationParam=" +
                    1 +
                    " ";
        }
        antLauncherScript += "-Devaluation.weightPolicy=" +
                defaultWeightingScheme +
                " ";

        antLauncherScript += "-Devaluation.reaExecutableLocation=" + super.getReaDirectory() +
                " ";
        antLauncherScript += "-Devaluation.kWalksAlgorithmLocation=" + super.getKWalksDirectory() +
                " ";

        antLauncherScript += "-Devaluation.reaGraph=" +
                true +
                " ";
        antLauncherScript += "-Devaluation.kWalksGraph=" +
                true +
                " ";
        antLauncherScript += "-Devaluation.standardGraph=" +
                true +
                " ";
        antLauncherScript += "-Devaluation.amazeGraph=" +
                false +
                " ";

        antLauncherScript += "-Devaluation.upto=" +
                true +
                " ";

        // For MaxStepNumber the value is truncated by intValue, e.g. 12.7 becomes 12.
        if (parameterName.equals("MaxStepNumber")) {
            antLauncherScript += "-Devaluation.maxStep=" +
                    value.intValue() +
                    " ";
        } else {
            antLauncherScript += "-Devaluation.maxStep=" +
                    "50" +
                    " ";
        }
        antLauncherScript += "-Devaluation.limited=" +
                true +
                " ";
        // For ExtractionPercentage the double is passed in its default text form, e.g. 0.05.
        if (parameterName.equals("ExtractionPercentage")) {
            antLauncherScript += "-Devaluation.percentage=" +
                    value +
                    " ";
        } else {
            antLauncherScript += "-Devaluation.percentage=" +
                    "0.05" +
                    " ";
        }

        antLauncherScript += "-Devaluation.extractionMode=" +
                "0" +
                " ";
        antLauncherScript += "-Devaluation.subgraphExtraction=" +
                "MyAutoExtraction" +
                " ";
        antLauncherScript += "-Devaluation.iterations=" +
                defaultIteration +
                " ";

        if (defaultReuseWeights)
            antLauncherScript += "-Devaluation.reuseKWalksWeights=" + true + " ";
        else
            antLauncherScript += "-Devaluation.reuseKWalksWeights=" + false + " ";
        if (defaultInflationAfterIteration)
            antLauncherScript += "-Devaluation.inflateAfterIteration=" + true + " ";
        else
            antLauncherScript += "-Devaluation.inflateAfterIteration=" + false + " ";
        antLauncherScript += "-Devaluation.antDirectory=" + super.getAntDirectory() + " ";
        antLauncherScript += "-Devaluation.timeOut=" + "10" + " ";
        antLauncherScript += "-Devaluation.distributedComputing=" + false + " ";
        antLauncherScript += "-Devaluation.resultDirectory=" + "Results" + " ";
        antLauncherScript += "-Devaluation.graphOrganisms=" + "all_in_metacyc" + " ";
        antLauncherScript += "-Devaluation.graphDB=" + "metacyc" + " ";
        antLauncherScript += "-Devaluation.pathwayOrg=" + organism + " ";
        antLauncherScript += "-Devaluation.pathwayDB=" + "biocyc" + " ";
        antLauncherScript += "-Devaluation.graphAll=" + true + " ";
        antLauncherScript += "-Devaluation.seedNodeSelection=" + "Terminal_Increasing" + " ";
        if (defaultGraphDirectionality.equals("1")) {
            antLauncherScript += "-Devaluation.graphStructure=" + "1" + " ";
        } else {
            antLauncherScript += "-Devaluation.graphStructure=" + "0" + " ";
        }
        antLauncherScript += "-Devaluation.mainSideAnnotation=" + "none" + " ";
        antLauncherScript += "-Devaluation.subreactionType=" + "all" + " ";
        antLauncherScript += "-Devaluation.ubicompoundsFiltered=" + false + " ";
        antLauncherScript += "-Devaluation.algorithms=" + defaultAlgorithm + " ";


        antLauncherScript += "-Devaluation.maxRank=" + "1" + " ";
        antLauncherScript += "-Devaluation.reactionSeedsOnly=" + true + " ";
        antLauncherScript += "-Devaluation.dontCountSeeds=" + true + " ";
        if (dontCountAlternativeReactionsAsFP) {
            antLauncherScript += "-Devaluation.dontCountAlternativeReactions=" + "true" + " ";
        } else {
            antLauncherScript += "-Devaluation.dontCountAlternativeReactions=" + "false" + " ";
        }

        if (doSpecialComb) {
            antLauncherScript += "-Devaluation.repeatComb=" + "true" + " ";
        } else {
            antLauncherScript += "-Devaluation.repeatComb=" + "false" + " ";
        }
        antLauncherScript += "-Devaluation.pathwayDirectory=" + super.getPathwaySetLocation() + " ";
        antLauncherScript += "-Devaluation.graphDataLinkerLocation=" + super.getDocumentRepository() + PathwayinferenceConstants.PATH_SEPARATOR + defaultGraphName + ".gdl" + " ";
        antLauncherScript += "-Devaluation.test=" + "false" + " ";
        antLauncherScript += "-Devaluation.host=" + ConnectionHelper.getEvaluationHost() + " ";
        antLauncherScript += "-Devaluation.verbose=" + verbose + " ";
        // Test mode turns off saving of results.
        if (test)
            antLauncherScript += "-Devaluation.saveResults=" + false + " ";
        else
            antLauncherScript += "-Devaluation.saveResults=" + true + " ";
        antLauncherScript += "-Devaluation.saveTempResults=" + false + " ";
        if (resume)
            antLauncherScript += "-Devaluation.resume=" + "true" + " ";
        else
            antLauncherScript += "-Devaluation.resume=" + false + " ";
        antLauncherScript += "-Devaluation.log=" + false + " ";
        antLauncherScript += "-Devaluation.expUnid=" + expUnid + " ";
        // Ant output goes to evaluation_<id>.log; the script then packs it into a .tgz and removes
        // the plain log, so only the archive remains.
        antLauncherScript += "> evaluation_" + expUnid + ".log\n";
        antLauncherScript += "echo \"Experiment with id " + expUnid + " finished.\"\n";
        antLauncherScript += "tar -czvf evaluation_" + expUnid + ".log.tgz evaluation_" + expUnid + ".log\n";
        antLauncherScript += "rm evaluation_" + expUnid + ".log\n";

        // The script is written into the Ant directory and made executable before either execution
        // path runs it from there.
        IOTools.exportStringToFile(antLauncherScript, super.getAntDirectory() + PathwayinferenceConstants.PATH_SEPARATOR + antLauncherFileName);
        DiverseTools.makeScriptExecutable(antLauncherFileName, super.getAntDirectory());


        /**
         * Launch ANT file through a SGE qsub command, or directly when running locally
         */
        String submissionScript = "";
        String submissionFileName = "";
        // In cluster mode a second script changes to the Ant directory and submits the launcher
        // with qsub: long queue, stdout and stderr joined (-j y), a memory request, rerunnable (-r
        // y) and its own log file.
        if (!runLocal) {
            submissionScript = "#!/bin/bash\n";
            submissionScript += "cd " + getAntDirectory() + "\n";
            submissionScript += "qsub -q long -j y -l mem_total=800M -r y -o evaluationLauncher_" + expUnid + ".log " + antLauncherFileName + "\n";

            submissionFileName = "clusterSubmission_id" + expUnid + ".sh";
            IOTools.exportStringToFile(submissionScript, super.getAntDirectory() + PathwayinferenceConstants.PATH_SEPARATOR + submissionFileName);
            DiverseTools.makeScriptExecutable(submissionFileName, super.getAntDirectory());
            LOGGER.info("Submitting evaluation with id " + expUnid + " of graph " + defaultGraphName + " to cluster!");

            // A dry run writes the scripts but executes nothing; expUnid still advances below, so
            // ids in the report keep their order.
            if (!dryRun) {
                String[] cmd = new String[]{"bash", "-x", submissionFileName};
                CommandExecutor executor = new CommandExecutor(cmd, super.getAntDirectory(), verbose);
                executor.call();
                if (verbose) {
                    LOGGER.info(executor.getOutputString());
                }
                // Error output of the submission is printed whether or not verbose is set.
                System.err.println(executor.getErrorString());
            }
        } else {
            LOGGER.info("Launching evaluation for experiment with id " + expUnid + " on graph " + defaultGraphName + "!");
            if (!dryRun) {
                // In local mode the Ant launcher itself is run with bash -x from the Ant
                // directory.
                String[] cmd = new String[]{"bash", "-x", antLauncherFileName};
                CommandExecutor executor = new CommandExecutor(cmd, super.getAntDirectory(), verbose);
                executor.call();
                if (verbose) {
                    LOGGER.info(executor.getOutputString());
                }
                System.err.println(executor.getErrorString());
            }

        }
        // The id advances after every launch, dry runs included; callers rely on this and do not
        // increment it themselves after launching.
        expUnid++;
        // Scripts are removed unless keepLauncherScripts is set; the submission script exists only
        // in cluster mode, hence the inner check.
        if (!keepLauncherScripts) {
            IOTools.deleteFileInDirectory(antLauncherFileName, super.getAntDirectory());
            if (!runLocal) {
                IOTools.deleteFileInDirectory(submissionFileName, super.getAntDirectory());
            }
        }
        LOGGER.info("Evaluation done.");

    }

    /**
     * Writes an HTML page listing each experiment id recorded in _idVersusCombination with its
     * combination, so results stored under an id can be traced back to a parameter value.
     */
    private void writeExpUnidVersusCombinationTable() {
        Date today = new Date();
        String htmlHeader = HTMLProvider.htmlHeader("exp unid versus parameter combination");
        String htmlBody = "<body>\n";
        String headerString = "<h1>Table of experiment identifiers and corresponding parameter combinations</h1>\n";
        headerString += "# Date: " + today + "<br>\n";
        headerString += "# Parameter: " + parameterName + "<br>\n";
        String table = "<table>\n";
        table += "<tr><td>" + "Experiment id" + "</td><td>" + "Parameter value" + "</td></tr>\n";

        // The loop variable shadows the expUnid field; rows follow the map's key iteration order.
        for (int expUnid : _idVersusCombination.keySet()) {
            table += "<tr><td>" + expUnid + "</td><td>" + _idVersusCombination.get(expUnid) + "</td></tr>\n";


        }
        table += "</table>\n";
        htmlBody += headerString;
        htmlBody += table;
        htmlBody += "</body>\n";

        String htmlDocument = "<html>\n";
        htmlDocument += htmlHeader;
        htmlDocument += htmlBody;
        htmlDocument += "</html>\n";

        // The file name is fixed and placed in the document repository.
        IOTools.exportStringToFile(htmlDocument, getDocumentRepository() + PathwayinferenceConstants.PATH_SEPARATOR + "expUnidVersusParameters.html");

    }

    /**
     * Keys one-element combinations by consecutive experiment ids in the inherited combinations
     * map, generating the values first when none are set.
     */
    @Override
    public void fillCombinationList() {
        // Works on a local copy, so the inherited expUnid is not advanced; keys start at the
        // current id, and only values that are not skipped consume one.
        int localExpUnid = expUnid;
        List combination = new ArrayList();
        // On an empty list the generated values are also appended to _values, so launchEvaluations
        // iterates them afterwards.
        if(getValues().isEmpty()) {
            double range = maxVal - minVal;
            double stepNumber = range / interval;
            double value = minVal;
            // The step count is rounded before the <= test; with the defaults 1 / 0.1 gives about
            // 10, so indices 0 through 10 produce 11 values.
            stepNumber = DiverseTools.round(stepNumber, 1);
            for (int index = 0; index <= stepNumber; index++) {
                // A new list is needed each pass because the map stores the list object; reusing
                // one would leave every key sharing the last value.
                combination = new ArrayList();
                combination.add(value);
                // contains compares lists with equals, so a skip entry matches when its single
                // Double equals this value exactly.
                if (!super.getCombinationsToSkip().contains(combination)) {

                    getValues().add(value);
                    super.getCombinations().put(localExpUnid, combination);
                    localExpUnid++;
                } else {
                    setReport(getReport() + "Skipped combination " + combination.toString() + " because it is in the list of combinations to skip.\n");
                }
                value += interval;
            }
        } else{
            // Supplied values are only keyed here, not appended again.
            for (int index = 0; index < _values.size(); index++) {
                combination = new ArrayList();
                combination.add(getValues().get(index));
                if (!super.getCombinationsToSkip().contains(combination)) {
                    super.getCombinations().put(localExpUnid, combination);
                    localExpUnid++;
                } else {
                    setReport(getReport() + "Skipped combination " + combination.toString() + " because it is in the list of combinations to skip.\n");
                }
            }
        }
    }

    @Override
    public void launchEvaluations() {
        _allCombinations = true;
        // The intro is built before fillCombinationList runs, so when no values were set the
        // reported counts and value list are empty. Setting _allCombinations first makes the report
        // say "selected combinations mode: false".
        setReport(getReport() + getIntroLineForReport());
        List combination = new ArrayList();

        // Generation happens only when no values are set; otherwise the inherited combinations map
        // is not filled here, since the loop reads getValues directly.
        if (getValues().isEmpty())
            fillCombinationList();
        int counter = 0;

        for (int index = 0; index < getValues().size(); index++) {
            // In test mode the loop stops after testNumber launches; skipped combinations and
            // skipped ids do not count towards it.
            if (test && counter >= testNumber) {
                System.out.println("Tests done. Breaking...");
                break;
            }


            combination = new ArrayList();
            combination.add(getValues().get(index));
            // A skipped combination consumes no id, while a skipped experiment id does: expUnid is
            // advanced by hand because launchPathwayinferenceEvaluation, which normally advances
            // it, is not called.
            if (!getCombinationsToSkip().contains(combination)) {
                if (!getExperimentIdsToSkip().contains(expUnid)) {
                    setReport(getReport() + "Executing evaluation according to combination: " + combination.toString() + ". Current experiment id is " + expUnid + ".\n");
                    _idVersusCombination.put(expUnid, combination);
                    launchPathwayinferenceEvaluation(getValues().get(index));
                    counter++;
                } else {
                    LOGGER.info("Experiment with current id (" + expUnid + ") is in the list of experiments to be skipped and will not be executed.");
                    expUnid++;
                }
            } else {
                setReport(getReport() + "Skipped combination " + combination.toString() + " because it is in the list of combinations to skip.\n");
            }

        }
        setReport(getReport() + "Evaluations finished.\n");
        LOGGER.info("Finished.");
        writeExpUnidVersusCombinationTable();
    }

    @Override
    public void launchSelectedEvaluations() {
        setReport(getReport() + getIntroLineForReport());

        for (List combination : super.getCombinationsToDo()) {
            if (!getExperimentIdsToSkip().contains(expUnid)) {
                setReport(getReport() + "Executing evaluation according to combination: " + combination.toString() + ". Current experiment id is " + expUnid + ".\n");
                _idVersusCombination.put(expUnid, combination);
                launchPathwayinferenceEvaluation((Double) combination.get(0));
            } else {
                LOGGER.info("Experiment with current id (" + expUnid + ") is in the list of experiments to be skipped and will not be executed.");
                expUnid++;
            }

        }
        setReport(getReport() + "Evaluations finished.\n");
        LOGGER.info("Finished.");
        writeExpUnidVersusCombinationTable();


    }

    /**
     * Appends 22 fixed values from 0.001 to 0.1; it appends rather than replaces, so calling it
     * twice or after setValues lengthens the list.
     */
    public void setDefaultValues() {
        _values.add(0.001);
        _values.add(0.002);
        _values.add(0.003);
        _values.add(0.004);
        _values.add(0.005);
        _values.add(0.006);
        _values.add(0.007);
        _values.add(0.008);
        _values.add(0.009);
        _values.add(0.01);
        _values.add(0.015);
        _values.add(0.02);
        _values.add(0.025);
        _values.add(0.03);
        _values.add(0.035);
        _values.add(0.04);
        _values.add(0.045);
        _values.add(0.06);
        _values.add(0.07);
        _values.add(0.08);
        _values.add(0.09);
        _values.add(0.1);
    }

    public void setValues(ArrayList<Double> values) {
        // Keeps the caller's list itself, so values generated later into an empty list also appear
        // in the caller's list.
        _values = values;
    }

    public ArrayList<Double> getValues() {
        return _values;
    }

    /**
     * Builds combinations without launching anything. setDefaultValues fills _values before
     * fillCombinationList, so the supplied-values branch runs and the range settings above are not
     * consulted; with no skips the 22 values get keys 341 through 362, and the map is printed.
     */
    public static void main(String args[]) {

        ArrayList<Double> values = new ArrayList<Double>();
        values.add(0.001);
        values.add(0.002);
        values.add(0.003);
        values.add(0.004);
        values.add(0.005);
        values.add(0.006);
        values.add(0.007);
        values.add(0.008);
        values.add(0.009);
        values.add(0.01);
        values.add(0.015);
        values.add(0.02);
        values.add(0.025);
        values.add(0.03);

        values.add(0.035);
        values.add(0.04);
        values.add(0.045);
        values.add(0.06);
        values.add(0.07);
        values.add(0.08);
        values.add(0.09);
        values.add(0.1);

        PathwayinferenceParameterOptimizer optimizer = new PathwayinferenceParameterOptimizer();
        optimizer.minVal = 0.001;
        optimizer.maxVal = 0.1;
        optimizer.interval = 0.005;
        optimizer.expUnid = 341;
        System.out.println("number of experiments: " + values.size());
        optimizer.setDefaultValues();
        optimizer.fillCombinationList();
        TreeMap<Integer, List> expUnidVersusCombinations = optimizer.getCombinations();
        System.out.println(expUnidVersusCombinations);


    }
}
