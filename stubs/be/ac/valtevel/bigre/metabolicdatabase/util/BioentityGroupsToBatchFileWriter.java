/*
 * Stands in for BioentityGroupsToBatchFileWriter of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: maps groups of seed genes or EC
 * numbers (or start/end pairs of them) of an organism to reactions or main reactant pairs of the
 * metabolic database, and writes them as a batch file:
 *   pathway inference: "#" header lines, then one "node TAB group" line per seed node;
 *   path finding: "#" header lines, then one "startNodes TAB endNodes" line per pair, the nodes of
 *   each side joined by "/".
 */
package be.ac.valtevel.bigre.metabolicdatabase.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.queries.ECNumberGetter;
import be.ac.valtevel.bigre.metabolicdatabase.queries.OrganismGetter;
import be.ac.valtevel.bigre.pathwayinference.core.io.CondensedGroupsParser;
import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;

public class BioentityGroupsToBatchFileWriter {

    private static final Logger LOGGER = Logger.getLogger(BioentityGroupsToBatchFileWriter.class.getName());

    public String logFileName = "";
    public boolean logToFile = false;
    public boolean test = false;
    /** location of a file with the names of the groups to leave out, one per line */
    public String groupsToExclude = "";
    /** group reactions by the EC numbers of the seeds */
    public boolean keepECGroups = false;
    /** with joinExclusiveReactantPairs: keep the given groups instead of one group per reaction */
    public boolean preserveGroupsDuringRPAIRJoining = false;
    /** with mapToRPAIR: the main reactant pairs of a reaction (alternatives) form one group */
    public boolean joinExclusiveReactantPairs = false;
    /** write the two direction nodes id> and id< of each reaction */
    public boolean directedReactions = false;
    /** a seed gene may match part of a gene name or synonym when nothing matches whole */
    public boolean allowPartialStringMatches = false;
    /** genes go to reactions through the EC numbers of their polypeptides */
    public boolean goViaECNumber = false;
    public boolean useKeggReactionIds = false;
    public boolean useBioCycReactionIds = false;
    /** EC numbers of seed genes come from KEGG */
    public boolean queryKEGGDatabase = false;
    /** GENE or ECNUMBER */
    public String bioentityType = "GENE";
    public String organism = "";

    private boolean pfInput;
    private boolean mapToRPAIR;
    /** group name versus its members (a String or a Set of Strings) */
    private Map<String, Object> groups = new TreeMap<String, Object>();
    /** pair name versus start and end */
    private Map<String, List<String>> pairs = new TreeMap<String, List<String>>();

    /** collected: group name versus nodes, or pair versus start nodes and end nodes */
    private Map<String, Set<String>> groupNodes = new TreeMap<String, Set<String>>();
    private Map<String, List<Set<String>>> pairNodes = new TreeMap<String, List<Set<String>>>();
    private List<Gene> genes = null;

    public BioentityGroupsToBatchFileWriter(HashMap<String, Set<String>> groupNameToMembers, boolean mapToRPAIR) {
        this.groups.putAll(groupNameToMembers);
        this.mapToRPAIR = mapToRPAIR;
    }

    public BioentityGroupsToBatchFileWriter(Set<List<String>> startEndPairs, boolean mapToRPAIR) {
        for (List<String> pair : startEndPairs)
            this.pairs.put(pair.get(0) + "/" + pair.get(1), pair);
        this.pfInput = true;
        this.mapToRPAIR = mapToRPAIR;
    }

    /**
     * @param condensedFileLocation file of "group TAB member1;member2" lines; for path finding,
     *            the two members are start and end
     */
    public BioentityGroupsToBatchFileWriter(String condensedFileLocation, boolean pfInput, boolean mapToRPAIR) {
        HashMap<String, Object> parsed = new CondensedGroupsParser(condensedFileLocation).parse();
        if (pfInput) {
            for (String group : parsed.keySet()) {
                List<String> pair = new ArrayList<String>(asSet(parsed.get(group)));
                if (pair.size() == 2)
                    this.pairs.put(group, pair);
                else
                    LOGGER.severe("For path finding, group " + group + " must have two members (start and end); it is left out.");
            }
        } else
            this.groups.putAll(parsed);
        this.pfInput = pfInput;
        this.mapToRPAIR = mapToRPAIR;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> asSet(Object members) {
        if (members instanceof String) {
            Set<String> set = new HashSet<String>();
            set.add((String) members);
            return set;
        }
        return (Set<String>) members;
    }

    /**
     * The genes of the organism (all genes when no organism is given).
     */
    private List<Gene> getGenes() {
        if (genes == null) {
            genes = new ArrayList<Gene>();
            if (organism.equals("")) {
                genes.addAll(InitSessionFactory.getInstance().getCurrentSession()
                        .createQuery("from Gene", Gene.class).list());
            } else {
                OrganismGetter orgGetter = new OrganismGetter(organism, useBioCycReactionIds ? "MetaCyc" : "KEGG");
                orgGetter.allowPartialStringMatch = allowPartialStringMatches;
                orgGetter.fetchObjects();
                for (Object org : orgGetter.getObjects())
                    genes.addAll(((Organism) org).getGenes());
                if (orgGetter.getObjects().isEmpty())
                    LOGGER.warning("No organism " + organism + " in the metabolic database.");
            }
        }
        return genes;
    }

    /**
     * Genes whose name or a synonym is the seed; failing that, with partial matches allowed,
     * genes whose name or synonyms contain it.
     */
    private List<Gene> findGenes(String seed) {
        List<Gene> found = new ArrayList<Gene>();
        for (Gene gene : getGenes()) {
            boolean match = seed.equalsIgnoreCase(gene.getName());
            if (gene.getSynonyms() != null)
                for (String synonym : DataLoadingHelper.stringToSet(gene.getSynonyms()))
                    match = match || seed.equalsIgnoreCase(synonym);
            if (match)
                found.add(gene);
        }
        if (found.isEmpty() && allowPartialStringMatches) {
            for (Gene gene : getGenes()) {
                String names = gene.getName() + " " + gene.getSynonyms();
                if (names.toLowerCase().contains(seed.toLowerCase()))
                    found.add(gene);
            }
        }
        return found;
    }

    /**
     * Reactions of the EC number in the metabolic database, added under the EC number.
     */
    private void addReactionsOfECNumber(String ecNumber, Map<Reaction, Set<String>> reactions) {
        ECNumberGetter ecGetter = new ECNumberGetter(ecNumber);
        ecGetter.fetchObjects();
        for (Object ec : ecGetter.getObjects())
            for (Reaction reaction : ((Ecnumber) ec).getReactions())
                addReaction(reaction, ((Ecnumber) ec).getEcNumber(), reactions);
        if (ecGetter.getObjects().isEmpty())
            LOGGER.warning("EC number " + ecNumber + " not present in metabolic database.");
    }

    private static void addReaction(Reaction reaction, String ecNumber, Map<Reaction, Set<String>> reactions) {
        if (!reactions.containsKey(reaction))
            reactions.put(reaction, new TreeSet<String>());
        if (ecNumber != null)
            reactions.get(reaction).add(ecNumber);
    }

    /**
     * Reactions of a seed, each with the EC numbers it was reached through (none when reached
     * directly).
     */
    private Map<Reaction, Set<String>> getReactions(String seed) {
        Map<Reaction, Set<String>> reactions = new LinkedHashMap<Reaction, Set<String>>();
        if (bioentityType.equalsIgnoreCase("ECNUMBER")) {
            addReactionsOfECNumber(seed, reactions);
        } else if (queryKEGGDatabase) {
            for (Ecnumber ec : MetabolicDBHelperTools.getGeneInfoFromKEGGAPI(seed, organism).getEcnumbers())
                addReactionsOfECNumber(ec.getEcNumber(), reactions);
        } else {
            for (Gene gene : findGenes(seed))
                for (Polypeptide polypeptide : gene.getPolypeptides()) {
                    if (goViaECNumber || keepECGroups) {
                        for (Ecnumber ec : polypeptide.getEcnumbers())
                            for (Reaction reaction : ec.getReactions())
                                addReaction(reaction, ec.getEcNumber(), reactions);
                    } else {
                        for (Reaction reaction : polypeptide.getReactions())
                            addReaction(reaction, null, reactions);
                    }
                }
        }
        return reactions;
    }

    /**
     * Nodes of a reaction: its identifier in the source database, or its main reactant pairs;
     * each as its two direction nodes when the reactions are directed.
     */
    private Set<String> getNodes(Reaction reaction) {
        Set<String> ids = new TreeSet<String>();
        if (mapToRPAIR) {
            for (ReactionVersusSubreaction rvs : reaction.getReactionVersusSubreaction())
                if ("main".equals(rvs.getRpairClass()))
                    ids.add(rvs.getSubreactionKeggId());
        } else {
            String id = MetabolicDBHelperTools.getIdentifierOfObject(reaction, useBioCycReactionIds ? "MetaCyc" : "KEGG");
            if (!id.equals(""))
                ids.add(id);
        }
        if (!directedReactions)
            return ids;
        Set<String> nodes = new TreeSet<String>();
        for (String id : ids) {
            nodes.add(id + ">");
            nodes.add(id + "<");
        }
        return nodes;
    }

    private void addNodes(String group, Set<String> nodes) {
        if (!groupNodes.containsKey(group))
            groupNodes.put(group, new TreeSet<String>());
        groupNodes.get(group).addAll(nodes);
    }

    /**
     * Maps every member of the groups (or both ends of every pair) to nodes. Groups named in the
     * groupsToExclude file are left out; members without nodes are logged.
     */
    public void collectBioentityReactionAssociations() {
        Set<String> excluded = new HashSet<String>();
        List<String> unmapped = new ArrayList<String>();
        if (!groupsToExclude.equals("")) {
            try {
                excluded = new OneColumnSetParser(groupsToExclude).parse();
            } catch (IOException e) {
                LOGGER.severe("Could not read groups to exclude from " + groupsToExclude + ": " + e.getMessage());
            }
        }
        for (String group : groups.keySet()) {
            if (excluded.contains(group))
                continue;
            for (String member : asSet(groups.get(group))) {
                boolean mapped = false;
                for (Map.Entry<Reaction, Set<String>> reaction : getReactions(member).entrySet()) {
                    Set<String> nodes = getNodes(reaction.getKey());
                    mapped = mapped || !nodes.isEmpty();
                    if (nodes.isEmpty())
                        continue;
                    if (keepECGroups)
                        for (String ecNumber : reaction.getValue())
                            addNodes(ecNumber, nodes);
                    else if (mapToRPAIR && joinExclusiveReactantPairs && !preserveGroupsDuringRPAIRJoining)
                        addNodes(MetabolicDBHelperTools.getIdentifierOfObject(reaction.getKey(), "KEGG"), nodes);
                    else
                        addNodes(group, nodes);
                }
                if (!mapped)
                    unmapped.add(member + "\t" + group);
            }
        }
        for (String pair : pairs.keySet()) {
            if (excluded.contains(pair))
                continue;
            List<Set<String>> ends = new ArrayList<Set<String>>();
            for (String member : pairs.get(pair)) {
                Set<String> nodes = new TreeSet<String>();
                for (Reaction reaction : getReactions(member).keySet())
                    nodes.addAll(getNodes(reaction));
                if (nodes.isEmpty())
                    unmapped.add(member + "\t" + pair);
                ends.add(nodes);
            }
            if (!ends.get(0).isEmpty() && !ends.get(1).isEmpty())
                pairNodes.put(pair, ends);
        }
        for (String member : unmapped)
            LOGGER.warning("Not mapped to " + (mapToRPAIR ? "reactant pairs" : "reactions") + " (member, group): " + member);
        if (logToFile) {
            try {
                PrintWriter log = new PrintWriter(logFileName);
                log.println("# members not mapped to " + (mapToRPAIR ? "reactant pairs" : "reactions") + ": member\tgroup");
                for (String member : unmapped)
                    log.println(member);
                log.close();
            } catch (FileNotFoundException e) {
                LOGGER.severe("Could not write log file " + logFileName + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes the batch file (see the top of this file).
     * 
     * @param fileName name of the batch file
     * @param standardOut write to standard output instead
     */
    public void writeBatchFile(String fileName, boolean standardOut) {
        PrintWriter out;
        try {
            out = standardOut ? new PrintWriter(System.out) : new PrintWriter(fileName);
        } catch (FileNotFoundException e) {
            LOGGER.severe("Could not write batch file " + fileName + ": " + e.getMessage());
            return;
        }
        out.println("# " + (pfInput ? "path finding" : "pathway inference") + " input; organism: " + organism
                + "; seeds: " + bioentityType + "; nodes: " + (mapToRPAIR ? "main reactant pairs" : "reactions")
                + (directedReactions ? " (directed)" : ""));
        if (pfInput) {
            out.println("# start nodes\tend nodes");
            for (List<Set<String>> ends : pairNodes.values())
                out.println(String.join("/", ends.get(0)) + "\t" + String.join("/", ends.get(1)));
        } else {
            out.println("# node\tgroup");
            for (String group : groupNodes.keySet())
                for (String node : groupNodes.get(group))
                    out.println(node + "\t" + group);
        }
        out.flush();
        if (!standardOut)
            out.close();
    }
}
