/*
 * Turns seed genes, EC numbers or gene groups into an input batch file for pathway inference or
 * path finding. In the all_in_org mode it instead writes tab-delimited tables that link every gene
 * of one organism to EC numbers and reactions. The constructor parses the command line into
 * instance fields through the setters, and execute reads them back to choose one path. Seed
 * strings and cluster files are first parsed into a group-to-members map or a set of start/end
 * pairs and handed to a BioentityGroupsToBatchFileWriter; all_in_org walks genes from the KEGG
 * service or the metabolic database and prints mapping lines. The database work in execute runs
 * inside one Hibernate transaction obtained through InitSessionFactory, so main must construct the
 * object before calling execute.
 */
package branotix.util;

import be.ac.valtevel.bigre.keggclient.client.KeggClient;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.kgml.KGML2MetabolicDBPathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.queries.ECNumberGetter;
import be.ac.valtevel.bigre.metabolicdatabase.queries.OrganismGetter;
import be.ac.valtevel.bigre.metabolicdatabase.util.BioentityGroupsToBatchFileWriter;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.CompareClassesParser;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.logging.Logger;

import org.hibernate.HibernateException;

/**
 * Each instance holds the settings of one run. The constructor fills every field once from the
 * command line, and afterwards only input is rewritten, by execute, when seeds come from standard
 * input.
 */
public class SeedConverter {

    /**
     * Holds either the seed text itself (string format: groups joined by # and members by /) or a
     * path to a cluster file, depending on inputFormat. An empty value means standard input.
     */
    private String input;
    /**
     * Compared case-insensitively against string, clusterfile and all_in_org. Any other value,
     * condensed included, makes execute pass the input path straight to the batch writer's
     * file-location constructor.
     */
    private String inputFormat;
    /**
     * Column index of members in a cluster file (default 0, the first column in the help's
     * format), or of the start seed when path finding. execute exits if it is negative.
     */
    private int memberColumn;
    /**
     * Column index of group names in a cluster file (default 1), used as the map key, or of the
     * end seed when path finding. A negative value makes execute exit.
     */
    private int groupColumn;
    /**
     * File name for the batch file, or the target directory for the all_in_org tables. Empty means
     * standard output for the batch file and the PWD directory for the tables.
     */
    private String output;

    /**
     * Handed unchanged to the batch writer as bioentityType. The default is GENE, and the help
     * lists ECNUMBER as the other supported value.
     */
    private String idType;
    /**
     * Organism abbreviation used for KEGG gene queries, for the database organism lookup with
     * partial matching, and by the batch writer. all_in_org throws when it is empty.
     */
    private String organism;
    private boolean directed; // graph is directed
    /**
     * An empty value means no exclusion; otherwise the path is given to the batch writer as
     * groupsToExclude.
     */
    private String excludeGroups; // names of groups to exclude from mapping to
                                  // reactions
    private boolean keepGroups; // preserve input groups during
                                 // rpair joining
    private boolean goViaECNumber; // link genes to reactions via EC numbers
    /**
     * Cannot be combined with pfInput: execute stops with status -1 when both are set.
     */
    private boolean keepECGroups; // group reactions/reactant pairs
                                 // according to the EC numbers of the genes
    private boolean mapToRPAIR; // map reactions to main reactant pairs
    /**
     * Matched by substring after upper-casing. KEGG or AMAZE select KEGG reaction identifiers,
     * BIOCYC, METACYC or ECOCYC select BioCyc identifiers, and anything else stops a batch-file
     * run. all_in_org also passes it to the organism lookup and the reaction identifier lookup.
     */
    private String sourceDB; // if seeds are parsed from another db to the
                             // internal db, from which database?
    private boolean pfInput; // generate input for path finding;
    // effect: only two members per group, first corresponds
    // to start and second to end.
    private String geneInfoSource; // source where gene related information is
                                   // obtained from

    private String logFile; // location where log file should be printed to

    /**
     * The four connection settings are passed together to InitSessionFactory.getInstance when
     * execute opens its transaction.
     */
    private String ipAddress; // ip address of metabolic database
    private String dbName; // name of metabolic database
    private String user; // owner of metabolic database
    private String password; // password of owner of metabolic database
    private boolean verbose;

    /**
     * Splits string input into groups. It is also the joiner used when standard-input lines are
     * collected, so each input line ends up as one group.
     */
    private static String GROUP_SEPARATOR = "#";
    /**
     * Separates members inside one group of string input, e.g. met3/met14 is one group of two
     * members.
     */
    private static String MEMBER_SEPARATOR = "/";
    private static String DEFAULT_ID_TYPE = "GENE";
    private static int DEFAULT_MEMBER_COL = 0;
    private static int DEFAULT_GROUP_COL = 1;
    /**
     * The default source is the KEGG API. Unless -s changes it, all_in_org takes its genes from
     * KEGG, and a batch run using KEGG identifiers sets queryKEGGDatabase.
     */
    private static String DEFAULT_GENE_INFO_SOURCE = KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_API;
    private static String DEFAULT_SOURCE_DB = "KEGG";

    /**
     * Format name for tab-delimited member/group files. These are parsed inside execute before the
     * database transaction starts.
     */
    private static String CLUSTER_FILE = "clusterfile";
    /**
     * Format that reads no seeds: standard input stays unread, the organism's genes are walked,
     * and mapping tables are written instead of a batch file.
     */
    private static String ALL_IN_ORGANISM = "all_in_org";

    /**
     * Default format: the -i value, or the joined standard-input lines, is itself the seed text.
     */
    private static String STRING = "string";
    private static String DEFAULT_GROUP_NAME = "group";
    /**
     * No branch in execute compares against this value. A condensed file therefore reaches the
     * batch writer through the file-location constructor, like any format other than string and
     * clusterfile.
     */
    private static String CONDENSED_GROUPS_FILE = "condensed";
    private static String DEFAULT_INPUT_FORMAT = STRING;

    /**
     * File name prefixes for the all_in_org tables. Each gets the date-based suffix built in
     * execute appended directly, e.g. gene2ecWww_Mmm_dd_hh_mm_ss_zzz_yyyy.tab.
     */
    private static String GENE_TO_ECNUMBER_FILE_NAME = "gene2ec";
    private static String GENE_TO_REACTIONFILE_NAME = "gene2rct";
    private static String EC_TO_REACTION_FILE_NAME = "ec2rct";

    /**
     * Instance logger used for every error and warning message; severe messages usually come just
     * before a System.exit.
     */
    private Logger LOGGER = Logger.getLogger(SeedConverter.class.getName());
    /**
     * Tab serves as the column delimiter for both cluster-file parsers and as indentation in the
     * usage and help text.
     */
    private String TAB = "\t";

    /**
     * Registers each option with the jargs parser, parses args, then copies each value, or its
     * default, into the fields through the setters. A parse error prints usage and exits with
     * status 2. -V prints the version and exits with status 1 before any field is set. -h exits
     * with status 1 only after every field has been set.
     */
    public SeedConverter(String[] args) {
        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option input = parser.addStringOption('i', "input");
        CmdLineParser.Option groupcol = parser
                .addIntegerOption('g', "groupcol");
        CmdLineParser.Option membercol = parser.addIntegerOption('m',
                "membercol");
        CmdLineParser.Option inputFormat = parser.addStringOption('I',
                "inputformat");
        CmdLineParser.Option output = parser.addStringOption('o', "output");
        CmdLineParser.Option org = parser.addStringOption('O', "organism");
        CmdLineParser.Option db = parser.addStringOption('D', "sourcedb");

        CmdLineParser.Option idType = parser.addStringOption('t', "idtype");

        CmdLineParser.Option geneinfosource = parser.addStringOption('s',
                "geneinfosource");
        CmdLineParser.Option rpairs = parser.addBooleanOption('r', "rpairs");
        CmdLineParser.Option keepGroups = parser.addBooleanOption('k',
                "keepgroups");
        CmdLineParser.Option keepECGroups = parser.addBooleanOption('e',
                "ecgroups");
        CmdLineParser.Option viaEC = parser.addBooleanOption('c', "viaec");

        CmdLineParser.Option pathfinder = parser.addBooleanOption('f',
                "pathfinder");
        CmdLineParser.Option directed = parser.addBooleanOption('d', "directed");
        CmdLineParser.Option logFile = parser.addStringOption('l', "log");
        CmdLineParser.Option excludedGroupsFile = parser.addStringOption('x',
                "excludegroups");
        CmdLineParser.Option ipAddress = parser
                .addStringOption('S', "ipaddress");
        CmdLineParser.Option user = parser.addStringOption('U', "user");
        CmdLineParser.Option password = parser.addStringOption('P', "password");
        CmdLineParser.Option dbname = parser.addStringOption('N', "dbname");
        CmdLineParser.Option version = parser.addBooleanOption('V', "version");
        CmdLineParser.Option v = parser.addBooleanOption('v', "verbose");
        CmdLineParser.Option h = parser.addBooleanOption('h', "help");

        try {
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            LOGGER.severe(e.getMessage());
            printUsage();
            System.exit(2);
        }

        // The Boolean casts depend on getOptionValue returning the supplied default false when the
        // flag is absent, so a missing flag never unboxes null.
        if ((Boolean) parser.getOptionValue(version, false)) {
            printVersion();
            System.exit(1);
        }

        /*
         * Set parameters
         */
        setInput((String) parser.getOptionValue(input, ""));
        setInputFormat((String) parser.getOptionValue(inputFormat,
                DEFAULT_INPUT_FORMAT));
        setMemberColumn((Integer) parser.getOptionValue(membercol,
                DEFAULT_MEMBER_COL));
        setGroupColumn((Integer) parser.getOptionValue(groupcol,
                DEFAULT_GROUP_COL));
        setDirected((Boolean) parser.getOptionValue(directed, false));
        setMapToRPAIR((Boolean) parser.getOptionValue(rpairs, false));
        setKeepGroups((Boolean) parser.getOptionValue(keepGroups, false));
        setKeepECGroups((Boolean) parser.getOptionValue(keepECGroups, false));
        setGoViaECNumber((Boolean) parser.getOptionValue(viaEC, false));
        setPfInput((Boolean) parser.getOptionValue(pathfinder, false));
        setIdType((String) parser.getOptionValue(idType, DEFAULT_ID_TYPE));
        setOrganism((String) parser.getOptionValue(org, ""));
        setSourceDB((String) parser.getOptionValue(db, DEFAULT_SOURCE_DB));
        setGeneInfoSource((String) parser.getOptionValue(geneinfosource,
                DEFAULT_GENE_INFO_SOURCE));
        setLogFile((String) parser.getOptionValue(logFile, ""));
        setExcludeGroups((String) parser.getOptionValue(excludedGroupsFile, ""));
        // Database name, user, password and host fall back to built-in literals when -N, -U, -P or
        // -S is absent. printHelp repeats the same literals, so both places must change together.
        setDbName((String) parser.getOptionValue(dbname, "metabolicdb"));
        setUser((String) parser.getOptionValue(user, "metabolic"));
        setPassword((String) parser.getOptionValue(password, "metabolic"));
        setIpAddress((String) parser.getOptionValue(ipAddress, "localhost"));

        setOutput((String) parser.getOptionValue(output, ""));
        setVerbose((Boolean) parser.getOptionValue(v, false));

        // Help is checked last, so -h combined with other options still prints help and exits
        // without running execute.
        if ((Boolean) parser.getOptionValue(h, false)) {
            printHelp();
            System.exit(1);
        }
    }// end constructor

    /**
     * Chooses the label printed for a gene. For name it returns the name, or one element of the
     * set built from the synonyms string when the name is null. For synonyms it returns the whole
     * synonyms string, or the name when synonyms are null. Any other type, or a gene with neither
     * field, yields an empty string. execute always passes name.
     */
    private String getGeneId(String geneIdentifierType, Gene gene) {
        if (geneIdentifierType.equals("name") && gene.getName() != null)
            return gene.getName();
        else if (geneIdentifierType.equals("name") && gene.getSynonyms() != null) {
            Set<String> synonyms = DataLoadingHelper.stringToSet(gene
                    .getSynonyms());
            // Which synonym is returned depends on the iteration order of the set that
            // DataLoadingHelper.stringToSet builds.
            return synonyms.iterator().next();
        } else if (geneIdentifierType.equals("synonyms")
                && gene.getSynonyms() != null)
            return gene.getSynonyms();
        else if (geneIdentifierType.equals("synonyms") && gene.getName() != null)
            return gene.getName();
        else
            return "";
    }

    /**
     * Runs one conversion from the fields. It validates the column indices, supplies input from
     * standard input when needed, and parses seeds into groupNamesVsMembers or seedPairs. Then,
     * inside one database transaction, it either writes all_in_org mapping tables or configures
     * and runs the batch writer. Database and runtime exceptions are printed rather than rethrown,
     * and the session factory is closed whenever the finally block is reached.
     */
    public void execute() {
        // These three settings are fixed for every run: exclusive reactant pairs are always joined
        // and partial name matches always allowed when passed to the writer. standardOut is
        // derived from -o below.
        boolean joinExclusiveRPAIRs = true;
        boolean allowPartialStringMatches = true;
        boolean standardOut = false;

        // An empty -o sends the batch file to standard output. In all_in_org mode the same empty
        // value instead makes the PWD directory the target.
        if (getOutput().equals(""))
            standardOut = true;

        // Column indices are checked for every format, even though only clusterfile parsing reads
        // them.
        if (getGroupColumn() < 0) {
            LOGGER.severe("Group column index is below 0!");
            System.exit(-1);
        }

        if (getMemberColumn() < 0) {
            LOGGER.severe("Member column index is below 0!");
            System.exit(-1);
        }

        // open default buffered reader in case no input file is given
        if (getInput().equals("")) {
            // Without -i, the string format reads its seeds from standard input, each line one
            // group; the file formats read the file /dev/stdin.
            BufferedReader inBuffered = new BufferedReader(
                    new InputStreamReader(System.in));
            // lines() consumes standard input up to end of stream before any parsing starts.
            // all_in_org reads no seeds, so its input stays empty.
            if (getInputFormat().equalsIgnoreCase(STRING))
                setInput(inBuffered.lines().collect(Collectors.joining(GROUP_SEPARATOR)));
            else if (!getInputFormat().equalsIgnoreCase(ALL_IN_ORGANISM))
                setInput("/dev/stdin");
        }

        // group name (key) and members (values)
        HashMap<String, Set<String>> groupNamesVsMembers = new HashMap<String, Set<String>>();

        // path finding input
        Set<List<String>> seedPairs = new HashSet<List<String>>();

        // process command line input
        if (getInputFormat().equalsIgnoreCase(STRING)) {
            String[] groups = null;
            String groupName = "";

            // Without a # the whole text is one group, so a single seed such as hisB forms a group
            // with one member.
            if (getInput().contains(GROUP_SEPARATOR))
                groups = getInput().split(GROUP_SEPARATOR);
            else {
                groups = new String[1];
                groups[0] = getInput();
            }

            // Each group text is split on / into a set, so a member repeated within one group is
            // kept once.
            for (String group : groups) {
                Set<String> members = DiverseTools.stringToSet(group,
                        MEMBER_SEPARATOR);

                // Groups that yield no members are skipped silently and add neither a map entry
                // nor a pair.
                if (!members.isEmpty()) {
                    // The key comes from the set's string form: brackets are removed, semicolons
                    // become underscores and _group is appended. A set printing as [metA, metE]
                    // thus gives the key metA, metE_group. Two groups with equal member sets
                    // produce the same key, so the later put replaces the earlier one.
                    groupName = members.toString();
                    groupName = groupName.replace("[", "");
                    groupName = groupName.replace("]", "");
                    groupName = groupName.replace(";", "_");

                    groupName += "_" + DEFAULT_GROUP_NAME;

                    // Path finding needs member order, so the group text is split again into a
                    // list instead of reusing the set. The first element is the start seed and the
                    // second the end seed.
                    if (!isPfInput())
                        groupNamesVsMembers.put(groupName, members);
                    else {
                        List<String> seedPair = DiverseTools.stringToList(
                                group, MEMBER_SEPARATOR);

                        // Exactly two members are required: a group such as a/b/c stops the
                        // program with status -1. Identical pairs collapse into one because
                        // seedPairs is a HashSet compared by list content.
                        if (seedPair.size() == 2)
                            seedPairs.add(seedPair);
                        else {
                            LOGGER.severe("For pathfinding, each group must have two members for start and end.");
                            System.exit(-1);
                        }
                    }
                }// end if members not empty
            }// end for
        }// end if STRING

        // clusterfile input is always read from the path in input, which is /dev/stdin when -i was
        // absent. Its result replaces the empty collection created above.
        if (getInputFormat().equalsIgnoreCase(CLUSTER_FILE)) {
            if (isPfInput()) {
                CompareClassesParser parser = new CompareClassesParser(
                        getInput());
                // For path finding, the member column is passed as the first gene column and the
                // group column as the second. This matches the start/end layout shown in the help.
                parser.firstGeneColumn = getMemberColumn();
                parser.secondGeneColumn = getGroupColumn();
                parser.setColumnDelimiter(TAB);
                // The comment symbol is the same # that separates groups in string input, but here
                // it marks comment lines in the file.
                parser.setCommentSymbol("#");
                seedPairs = parser.parse();
            } else {
                TwoColumnHashMapParser parser = new TwoColumnHashMapParser(
                        getInput());
                // Outside path finding, the group column becomes the map key and the member column
                // the value. This yields the same groupNamesVsMembers shape as string input.
                parser.setKeyColumn(getGroupColumn());
                parser.setValueColumn(getMemberColumn());
                parser.setColumnDelimiter(TAB);
                parser.setCommentSymbol("#");
                groupNamesVsMembers = parser.parse();
            }
        }

        // Everything from opening the transaction to its commit sits in this block. Exit calls
        // inside it end the process before the commit line is reached.
        try {

            // initiate session factory and get current session
            InitSessionFactory.getInstance(getIpAddress(), getDbName(),
                    getUser(), getPassword()).getCurrentSession()
                    .beginTransaction();

            // write mapping files for all genes of the organism
            if (getInputFormat().equalsIgnoreCase(ALL_IN_ORGANISM)) {
                // Mapping tables always label genes by name; getGeneId falls back to a synonym
                // only when the name is null.
                String geneIdentifierType = "name";

                PrintWriter geneToECNumber = null;
                PrintWriter ecNumberToReaction = null;
                PrintWriter geneToReaction = null;

                // Placeholders reassigned inside the loops: polypep holds the record of the
                // current KEGG gene and ecNumber the database copy of its EC number.
                Polypeptide polypep = new Polypeptide();
                Ecnumber ecNumber = new Ecnumber();

                // If -o names a missing path, it is created as a directory. If it then is not a
                // directory, such as an existing file, its parent directory is used. With no -o,
                // or no parent, the PWD environment variable gives the directory.
                String resultLocation = getOutput();
                Date today = new Date();
                // Date.toString has the form Www Mmm dd hh:mm:ss zzz yyyy. Replacing colons and
                // spaces turns it into Www_Mmm_dd_hh_mm_ss_zzz_yyyy, and .tab is appended.
                String fileNameSuffix = today.toString();
                fileNameSuffix = fileNameSuffix.replace(":", "_");
                fileNameSuffix = fileNameSuffix.replace(" ", "_");
                fileNameSuffix += ".tab";

                if (!resultLocation.equals("")) {
                    File resultDir = new File(resultLocation);
                    if (!resultDir.exists())
                        resultDir.mkdirs();
                    if (!resultDir.isDirectory())
                        resultLocation = resultDir.getParent();
                }
                if (resultLocation == null || resultLocation.equals(""))
                    resultLocation = System.getenv("PWD");

                try {
                    // gene2rct is opened only when genes come from the database without EC
                    // numbers, that is when neither -c is set nor a KEGG gene source is chosen.
                    // Every other combination opens gene2ec and ec2rct. Opening a PrintWriter
                    // creates or truncates the file immediately.
                    if (!isGoViaECNumber()
                            && !getGeneInfoSource()
                                    .equalsIgnoreCase(
                                            KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_API)
                            && !getGeneInfoSource()
                                    .equalsIgnoreCase(
                                            KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_HTML)) {
                        geneToReaction = new PrintWriter(resultLocation
                                + PathwayinferenceConstants.PATH_SEPARATOR
                                + GENE_TO_REACTIONFILE_NAME + fileNameSuffix);
                    } else {
                        geneToECNumber = new PrintWriter(resultLocation
                                + PathwayinferenceConstants.PATH_SEPARATOR
                                + GENE_TO_ECNUMBER_FILE_NAME + fileNameSuffix);
                        ecNumberToReaction = new PrintWriter(
                                resultLocation
                                        + PathwayinferenceConstants.PATH_SEPARATOR
                                        + EC_TO_REACTION_FILE_NAME
                                        + fileNameSuffix);
                    }

                    String rctIdentifier = "";
                    Organism org = new Organism();

                    // The organism is checked only after the files are opened. The
                    // IllegalArgumentException is a RuntimeException, so the finally below closes
                    // the writers and the outer catch prints it.
                    if (getOrganism().equals(""))
                        throw new IllegalArgumentException(
                                "Please specify an organism!");

                    // collect associations between genes and
                    // reactions
                    if (getGeneInfoSource()
                            .equalsIgnoreCase(
                                    KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_API)
                            || getGeneInfoSource()
                                    .equalsIgnoreCase(
                                            KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_HTML)) {
                        LOGGER.info("Genes are obtained from the current KEGG database!");
                        // Gene identifiers for the organism come from the KEGG service, and each
                        // one is printed to standard output as it is processed.
                        String[] geneIds = KeggClient
                                .getAllGenesInKeggOrg(getOrganism());

                        if (geneIds != null && geneIds.length > 0) {
                            for (String geneKEGGId : geneIds) {
                                System.out.println(geneKEGGId);

                                // Fetches the polypeptide record for one gene through the chosen
                                // KEGG access method, API or HTML.
                                if (getGeneInfoSource()
                                        .equalsIgnoreCase(
                                                KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_API))
                                    polypep = MetabolicDBHelperTools
                                            .getGeneInfoFromKEGGAPI(geneKEGGId,
                                                    getOrganism());
                                else if (getGeneInfoSource()
                                        .equalsIgnoreCase(
                                                KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_HTML))
                                    polypep = MetabolicDBHelperTools
                                            .getGeneInfoFromKEGGHTML(
                                                    geneKEGGId, getOrganism());
                                else
                                    LOGGER.severe("Query of specified gene information source ("
                                            + getGeneInfoSource()
                                            + ") not implemented! Check option -s for further info.");

                                // Only records with EC numbers produce lines. For each gene entity
                                // and each EC number, one gene2ec line is written, followed by
                                // that EC number's reaction lines. ec2rct therefore repeats the
                                // same EC lines once for every gene carrying that EC number.
                                if (!polypep.getEcnumbers().isEmpty()) {
                                    for (Bioentity geneB : polypep.getGenes()) {
                                        for (Ecnumber ec : polypep
                                                .getEcnumbers()) {
                                            geneToECNumber
                                                    .println(getGeneId(
                                                            geneIdentifierType,
                                                            (Gene) geneB)
                                                            + "\t"
                                                            + ec.getEcNumber());

                                            // query metabolic database for
                                            // reactions associated to ec numer
                                            ECNumberGetter ecGetter = new ECNumberGetter(
                                                    ec.getEcNumber());
                                            // The EC number from KEGG is looked up in the
                                            // metabolic database, and only the first object found
                                            // is used for its reactions.
                                            ecGetter.fetchObjects();

                                            if (!ecGetter.getObjects()
                                                    .isEmpty()) {
                                                ecNumber = (Ecnumber) ecGetter
                                                        .getObjects()
                                                        .iterator().next();
                                                for (Transformation rctT : ecNumber
                                                        .getReactions()) {
                                                    // Only subreactions whose reactant-pair class is
                                                    // main are written, as EC number, subreaction KEGG
                                                    // id and subreaction equation; other classes are
                                                    // dropped. The cast treats every transformation of
                                                    // the EC number as a Reaction.
                                                    if (isMapToRPAIR()) { // collect
                                                                          // reactant
                                                                          // pairs
                                                                          // instead
                                                                          // of
                                                                          // reactions
                                                        for (ReactionVersusSubreaction rvS : ((Reaction) rctT)
                                                                .getReactionVersusSubreaction()) {
                                                            if (rvS
                                                                    .getRpairClass()
                                                                    .equals("main")) {
                                                                ecNumberToReaction
                                                                        .println(ec.getEcNumber()
                                                                                + "\t"
                                                                                + rvS.getSubreactionKeggId()
                                                                                + "\t"
                                                                                + rvS.getSubreaction()
                                                                                        .getEquation());
                                                            }
                                                        }
                                                    } else { // associate ec
                                                             // numbers with
                                                             // reactions

                                                        rctIdentifier = MetabolicDBHelperTools
                                                                .getIdentifierOfObject(
                                                                        rctT,
                                                                        getSourceDB());

                                                        // Reactions without an identifier in the chosen
                                                        // source database are skipped rather than written
                                                        // with an empty id column.
                                                        if (!rctIdentifier
                                                                .equals(""))
                                                            ecNumberToReaction
                                                                    .println(ec.getEcNumber()
                                                                            + "\t"
                                                                            + rctIdentifier
                                                                            + "\t"
                                                                            + rctT.getEquation());
                                                    }
                                                }// end reactions
                                            } else {
                                                // An EC number that KEGG reports but the database
                                                // lacks only logs a warning, and the gene's other EC
                                                // numbers still get processed.
                                                LOGGER.warning("EC number "
                                                        + ec.getEcNumber()
                                                        + " present in KEGG not present in metabolic database.");
                                            }
                                        }// end ecnumbers
                                    }// end for bioentties
                                    // Both writers were opened in this branch, so they can be
                                    // flushed after each gene. Lines written so far reach the
                                    // files even if a later gene fails.
                                    geneToECNumber.flush();
                                    ecNumberToReaction.flush();
                                } else {
                                    LOGGER.warning("No EC numbers obtained for gene "
                                            + geneKEGGId + ".");
                                }
                            }// end for
                        } else {
                            LOGGER.severe("Could not obtain genes for KEGG organism "
                                    + getOrganism() + "!");
                        }
                    } else {
                        LOGGER.info("Enzyme-coding genes are obtained from the metabolic database!");
                        // Partial string matching lets a partial organism name match. With several
                        // hits, the first from the set's iterator is used, as the warning states.
                        OrganismGetter orgGetter = new OrganismGetter(
                                getOrganism(), getSourceDB());
                        orgGetter.allowPartialStringMatch = true;
                        orgGetter.fetchObjects();
                        Set<Object> orgs = orgGetter.getObjects();
                        if (!orgs.isEmpty()) {
                            if (orgs.size() > 1)
                                LOGGER.warning("More than one organism collected for given organism name ("
                                        + getOrganism()
                                        + ") and database ("
                                        + getSourceDB()
                                        + ")! One organism is selected randomly.");
                            org = (Organism) orgs.iterator().next();

                            // collect genes associated to organism
                            for (Bioentity geneB : org.getGenes()) {
                                // collect ec numbers and reactions associated
                                // to organism-specific polypeptides
                                for (Bioentity polyB : ((Gene) geneB)
                                        .getPolypeptides()) {
                                    // With -c, the gene goes to gene2ec and the EC number's
                                    // reactions, read from the database objects directly, go to
                                    // ec2rct. Without -c, the polypeptide's own reactions go to
                                    // gene2rct with the gene label in the first column.
                                    if (isGoViaECNumber()) {
                                        for (Ecnumber ec : ((Polypeptide) polyB)
                                                .getEcnumbers()) {

                                            geneToECNumber
                                                    .println(getGeneId(
                                                            geneIdentifierType,
                                                            (Gene) geneB)
                                                            + "\t"
                                                            + ec.getEcNumber());

                                            for (Transformation rctT : ec
                                                    .getReactions()) {
                                                if (isMapToRPAIR()) { // collect
                                                                      // reactant
                                                                      // pairs
                                                                      // instead
                                                                      // of
                                                                      // reactions
                                                    for (ReactionVersusSubreaction rvS : ((Reaction) rctT)
                                                            .getReactionVersusSubreaction()) {
                                                        if (rvS
                                                                .getRpairClass()
                                                                .equals("main")) {
                                                            ecNumberToReaction
                                                                    .println(ec.getEcNumber()
                                                                            + "\t"
                                                                            + rvS.getSubreactionKeggId()
                                                                            + "\t"
                                                                            + rvS.getSubreaction()
                                                                                    .getEquation());
                                                        }
                                                    }
                                                } else {
                                                    // In this mode the reaction is written under its
                                                    // identifier in the source database given by -D,
                                                    // together with its equation.
                                                    rctIdentifier = MetabolicDBHelperTools
                                                            .getIdentifierOfObject(
                                                                    rctT,
                                                                    getSourceDB());

                                                    if (!rctIdentifier
                                                            .equals(""))
                                                        ecNumberToReaction
                                                                .println(ec.getEcNumber()
                                                                        + "\t"
                                                                        + rctIdentifier
                                                                        + "\t"
                                                                        + rctT.getEquation());
                                                }
                                            }
                                        } // for
                                          // each
                                          // EC
                                          // number
                                    } else {
                                        for (Transformation rctT : ((Polypeptide) polyB)
                                                .getReactions()) {

                                            if (isMapToRPAIR()) { // collect
                                                                  // reactant
                                                                  // pairs
                                                                  // instead of
                                                                  // reactions
                                                for (ReactionVersusSubreaction rvS : ((Reaction) rctT)
                                                        .getReactionVersusSubreaction()) {
                                                    // Reactant-pair mode without -c writes gene label,
                                                    // subreaction KEGG id and equation, again only for
                                                    // main pairs.
                                                    if (rvS.getRpairClass()
                                                            .equals("main")) {
                                                        geneToReaction
                                                                .println(getGeneId(
                                                                        geneIdentifierType,
                                                                        (Gene) geneB)
                                                                        + "\t"
                                                                        + rvS.getSubreactionKeggId()
                                                                        + "\t"
                                                                        + rvS.getSubreaction()
                                                                                .getEquation());
                                                    }
                                                }
                                            } else {
                                                rctIdentifier = MetabolicDBHelperTools
                                                        .getIdentifierOfObject(
                                                                rctT,
                                                                getSourceDB());

                                                // As in the EC path, reactions lacking an identifier
                                                // in the source database produce no line.
                                                if (!rctIdentifier.equals(""))
                                                    geneToReaction
                                                            .println(getGeneId(
                                                                    geneIdentifierType,
                                                                    (Gene) geneB)
                                                                    + "\t"
                                                                    + rctIdentifier
                                                                    + "\t"
                                                                    + rctT.getEquation());
                                            }
                                        }// for each reaction
                                    }
                                }// for each polypeptide
                                // The same -c test that picked the writers decides which ones to
                                // flush after each gene.
                                if (isGoViaECNumber()) {
                                    geneToECNumber.flush();
                                    ecNumberToReaction.flush();
                                } else
                                    geneToReaction.flush();
                            } // for each gene
                        } else {
                            // An unknown organism stops the program with status -1, before the
                            // transaction commit.
                            LOGGER.severe("No organism found for given organism name ("
                                    + getOrganism()
                                    + ") and database ("
                                    + getSourceDB() + ")!");
                            System.exit(-1);
                        }
                    }

                } catch (FileNotFoundException e) {
                    // A table file that cannot be created only prints a stack trace. The run then
                    // continues to the commit with no tables written.
                    e.printStackTrace();
                } finally {
                    // Uses the same condition, negated, as the choice of writers above, so the
                    // writers closed here, also after an error, are the ones that were opened.
                    if (isGoViaECNumber()
                            || getGeneInfoSource()
                                    .equalsIgnoreCase(
                                            KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_API)
                            || getGeneInfoSource()
                                    .equalsIgnoreCase(
                                            KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_HTML)) {
                        // Null checks are needed because an exception can occur before a writer
                        // has been assigned.
                        if (geneToECNumber != null) {
                            geneToECNumber.close();
                        }
                        if (ecNumberToReaction != null) {
                            ecNumberToReaction.close();
                        }
                    } else {
                        if (geneToReaction != null)
                            geneToReaction.close();
                    }
                }
            } else { // convert seeds into a batch file

                // For formats other than string and clusterfile, the input path is handed to the
                // writer; -o becomes the batch file name.
                String fileLocation = getInput();
                String batchFileName = getOutput();

                BioentityGroupsToBatchFileWriter batchFileWriter = null;
                // Seeds parsed above are passed as the group map or, for path finding, as the
                // start/end pairs. Every other format passes the file path with pfInput instead.
                if (getInputFormat().equalsIgnoreCase(CLUSTER_FILE)
                        || getInputFormat().equalsIgnoreCase(STRING)) {
                    if (!isPfInput()) {
                        batchFileWriter = new BioentityGroupsToBatchFileWriter(
                                groupNamesVsMembers, isMapToRPAIR());
                    } else {
                        batchFileWriter = new BioentityGroupsToBatchFileWriter(
                                seedPairs, isMapToRPAIR());
                    }
                } else
                    batchFileWriter = new BioentityGroupsToBatchFileWriter(
                            fileLocation, isPfInput(), isMapToRPAIR());

                // Logging to a file is enabled only when -l names a file; otherwise it is switched
                // off explicitly.
                if (!getLogFile().equals("")) {
                    batchFileWriter.logFileName = getLogFile();
                    batchFileWriter.logToFile = true;
                } else
                    batchFileWriter.logToFile = false;

                // The writer's test field is always false for command-line runs.
                batchFileWriter.test = false;

                // The EC-grouping check comes after the writer is built but before any association
                // is collected, so the run ends before any output is written.
                if (isKeepECGroups() && isPfInput()) {
                    LOGGER.severe("EC grouping is not possible for path finding!");
                    System.exit(-1);
                }

                // groupsToExclude is left at the writer's own value unless -x was given.
                if (!getExcludeGroups().equals(""))
                    batchFileWriter.groupsToExclude = getExcludeGroups();
                // Each remaining flag is copied onto the writer, along with the two fixed settings
                // from the start of execute.
                batchFileWriter.keepECGroups = isKeepECGroups();
                batchFileWriter.preserveGroupsDuringRPAIRJoining = isKeepGroups();
                batchFileWriter.joinExclusiveReactantPairs = joinExclusiveRPAIRs;
                batchFileWriter.directedReactions = isDirected();
                batchFileWriter.allowPartialStringMatches = allowPartialStringMatches;
                batchFileWriter.bioentityType = getIdType();
                batchFileWriter.goViaECNumber = isGoViaECNumber();

                // choose reaction identifiers for KEGG or BioCyc databases
                if (getSourceDB().toUpperCase().contains("KEGG")
                        || getSourceDB().toUpperCase().contains("AMAZE")) {
                    // The test is a substring match on the upper-cased name, so KEGG, kegg and
                    // aMAZE all select KEGG identifiers. -D MetaCyc upper-cases to METACYC and
                    // takes the BioCyc branch.
                    batchFileWriter.useKeggReactionIds = true;
                } else if (getSourceDB().toUpperCase().contains("BIOCYC")
                        || getSourceDB().toUpperCase().contains("METACYC")
                        || getSourceDB().toUpperCase().contains("ECOCYC")) {
                    batchFileWriter.useBioCycReactionIds = true;
                } else {
                    // Any other database name stops the program with status -1 before collection
                    // starts.
                    LOGGER.severe("The given database " + getSourceDB()
                            + " is not supported.");
                    System.exit(-1);
                }

                // retrieve enzyme codes from genes directly from KEGG
                // database
                if ((getGeneInfoSource()
                        .equalsIgnoreCase(
                                KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_API) || getGeneInfoSource()
                        .equalsIgnoreCase(
                                KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_HTML))
                        && !batchFileWriter.useBioCycReactionIds)
                    batchFileWriter.queryKEGGDatabase = true;

                // queryKEGGDatabase above is set only for a KEGG API or HTML gene source, and
                // never together with BioCyc identifiers; with the defaults (KEGG, KEGG API) it is
                // true. Every setting is assigned before associations are collected, and
                // collection runs before the batch file is written.
                batchFileWriter.organism = getOrganism();

                // collect associations between genes and
                // reactions
                batchFileWriter.collectBioentityReactionAssociations();

                // map cluster files to reactions and write batch file
                batchFileWriter.writeBatchFile(batchFileName, standardOut);
            }

            // commit the transaction
            InitSessionFactory.getInstance().getCurrentSession()
                    .getTransaction().commit();
        } catch (HibernateException e) {
            // Database errors are printed and the commit is skipped; the finally still closes the
            // factory.
            e.printStackTrace();
        } catch (RuntimeException e) {
            // Runtime exceptions, such as the missing-organism error, are handled the same way:
            // printed, with no commit.
            e.printStackTrace();
        } finally {
            // Closing happens on success and after a caught exception, but not after a System.exit
            // inside the try block.
            InitSessionFactory.close();
        }

    }

    /**
     * Print short usage info.
     */
    public void printUsage() {
        // Called after an option parse error and at the end of printHelp's description. The
        // example converts five genes in one group for organism sce, with reactant pairs, into
        // seedfile.txt.
        System.out
                .println("USAGE: "
                        + "\n"
                        + TAB
                        + "java "
                        + SeedConverter.class.getName()
                        + " [{-i,--input}] [{-o,--output}] [{-I,--inputformat}]\n"
                        + TAB
                        + "[{-g,--groupcol}] [{-m,--membercol}] [{-O,--organism}] [{-D,--sourcedb}] [{-r,--rpairs}] [{-e,--ecgroups}]\n"
                        + TAB
                        + "[{-t,--idtype}] [{-s,--geneinfosource}] [{-k,--keepgroups}] [{-f,--pathfinder}] [{-d,--directed}]\n"
                        + TAB
                        + "[{-c,--viaec}] [{-x,--excludegroups}] [{-l,--log}] [{-N,--dbname}] [{-S,--ipaddress}] [{-U,--user}] [{-P,--password}]\n"
                        + TAB
                        + "[{-V,--version}] [{-v,--verbose}] [{-h,--help}]"
                        + "\n\n"
                        + "EXAMPLE: "
                        + "\n"
                        + TAB
                        + "java branotix.util.SeedConverter -i met3/met14/met16/met5/met17 -I string -O sce -o seedfile.txt -r\n");
    }

    /**
     * Print brief description of functionality and usage.
     */
    public void printHelp() {
        // Prints the description, then the usage, then the option list, where each format,
        // separator and default is filled in from the class constants.
        System.out
                .println("NAME: \n"
                        + TAB
                        + SeedConverter.class.getSimpleName()
                        + "\n\n"
                        + "DESCRIPTION: \n"
                        + TAB
                        + "Generate an input file for pathfinder or pathwayinference from gene identifiers\n"
                        + TAB
                        + "or EC numbers given in a file or on command line.\n"
                        + TAB
                        + "Warning: This tool requires the custom metabolic database and access to the internet (for KEGG).\n"
                        + TAB
                        + "Note that for MetaCyc and KEGG organisms parsed to the custom metabolic database, \n"
                        + TAB
                        + "genes are directly linked to reactions, whereas for other KEGG organisms,\n"
                        + TAB
                        + "the current KEGG database is queried to obtain EC numbers, which are then\n"
                        + TAB
                        + "linked to reactions or reactant pairs using the custom metabolic database.\n");
        printUsage();
        // Defaults shown for -m, -g, -I, -t and -s come from the constants and so match the
        // constructor. The -N, -S, -U and -P defaults are literals repeated from the constructor.
        System.out.println("OPTIONS: \n"
                + TAB
                + "-i (default: standard in)"
                + TAB
                + "name of input file or input string\n"
                + TAB
                + "-m (default: "
                + DEFAULT_MEMBER_COL
                + ")"
                + TAB
                + "member column index of clusterfile\n"
                + TAB
                + "-g (default: "
                + DEFAULT_GROUP_COL
                + ")"
                + TAB
                + "group column index of clusterfile\n"
                + TAB
                + "-o (default: standard out)"
                + TAB
                + "name of output file\n"
                + TAB
                + "-I (default: "
                + DEFAULT_INPUT_FORMAT
                + ")"
                + TAB
                + "format of input file ("
                + CLUSTER_FILE
                + ", "
                + CONDENSED_GROUPS_FILE
                + ", "
                + ALL_IN_ORGANISM
                + " or "
                + STRING
                + ")\n"
                + TAB
                + TAB
                + "Remark: To provide seeds on command line, use the "
                + STRING
                + " format.\n"
                + TAB
                + TAB
                + "Groups are separated by "
                + GROUP_SEPARATOR
                + " and members by "
                + MEMBER_SEPARATOR
                + ".\n"
                + TAB
                + TAB
                + "Example: -i metA"
                + MEMBER_SEPARATOR
                + "metE"
                + GROUP_SEPARATOR
                + "trpA"
                + MEMBER_SEPARATOR
                + "trpB -I string\n"
                + TAB
                + TAB
                + "This command specifies two groups. The first contains metA and metE, the second trpA and trpB.\n"
                + TAB
                + TAB
                + "Note that for path finding, each group can only have two members: the first is treated as start\n"
                + TAB
                + TAB
                + "and the second as end. For pathway inference, a single gene can be specified, e.g. -i hisB -I string\n"
                + TAB
                + TAB
                + "If "
                + ALL_IN_ORGANISM
                + " is selected, tab-delimited files are created that link either genes\n"
                + TAB
                + TAB
                + "directly to reactions/main reactant pairs (-c not set and KEGG database not queried) or \n"
                + TAB
                + TAB
                + "that link genes to EC numbers and EC numbers to reactions or main reactant pairs.\n"
                + TAB
                + TAB
                + "These mapping files ARE NOT intended to serve as pathwayinference of pathfinding input directly.\n"
                + TAB
                + TAB
                + "The files, named "
                + GENE_TO_ECNUMBER_FILE_NAME
                + ", "
                + EC_TO_REACTION_FILE_NAME
                + " or "
                + GENE_TO_REACTIONFILE_NAME
                + " are either\n"
                + TAB
                + TAB
                + "placed in the directory indicated with option -o or in the current directory.\n"
                + TAB
                + TAB
                + "Description of the remaining two formats see below.\n"
                + TAB
                + "-D"
                + TAB
                + "source database of seeds\n"
                + TAB
                + TAB
                + "Remark: By default, supported databases are: KEGG, MetaCyc and aMAZE.\n"
                + TAB
                + "-O"
                + TAB
                + "source organism of seeds\n"
                + TAB
                + TAB
                + "Remark: By default, the metabolic database supports the organisms: eco (Escherichia coli),\n"
                + TAB
                + TAB
                + "sce (Saccharomyces cerevisiae), hsa (Homo sapiens), reference (KEGG reference maps) and\n"
                + TAB
                + TAB
                + "MetaCyc (MetaCyc pathways). The organisms are associated to aMAZE pathways.\n"
                + TAB
                + "-r (default: false)"
                + TAB
                + "map reactions to main reactant pairs\n"
                + TAB
                + "-t (default: "
                + DEFAULT_ID_TYPE
                + ")"
                + TAB
                + "type of seeds (supported: "
                + DEFAULT_ID_TYPE
                + ", "
                + "ECNUMBER"
                + ")\n"
                + TAB
                + "-s (default: "
                + DEFAULT_GENE_INFO_SOURCE
                + ")"
                + TAB
                + "for KEGG seeds only: source of gene info (supported: "
                + KGML2MetabolicDBPathway.NO_GENE_INFO
                + ", "
                + KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_HTML
                + " or "
                + KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_API
                + ")\n"
                + TAB
                + TAB
                + "Remark: For KEGG, if genes are not contained in metabolic database, the KEGG API can be used to get\n"
                + TAB
                + TAB
                + "enzymes associated to input genes from current KEGG database.\n"
                + TAB
                + "-k (default: false)"
                + TAB
                + "keep input groups\n"
                + TAB
                + TAB
                + "Remark: By default, if -r is true, exclusive reactant pairs are joined into separate groups.\n"
                + TAB
                + TAB
                + "This option allows to preserve given groups during this joining procedure as far as possible.\n"
                + TAB
                + "-e (default: false)"
                + TAB
                + "keep EC groups\n"
                + TAB
                + TAB
                + "Remark: If genes are given as input, group reactions/reactant pairs associated to them\n"
                + TAB
                + TAB
                + "according to the EC numbers associated to the genes\n"
                + TAB
                + "-f (default: false)"
                + TAB
                + "generate input for pathfinder\n"
                + TAB
                + "-d (default: false)"
                + TAB
                + "graph is directed graph\n"
                + TAB
                + "-c (default: false)"
                + TAB
                + "link genes to reactions via EC numbers\n"
                + TAB
                + TAB
                + "Remark: This option is only valid if genes are not obtained directly from the KEGG database (see option -s).\n"
                + TAB
                + TAB
                + "In case genes are directly obtained from KEGG, they are always linked to reactions via EC numbers.\n"
                + TAB
                + TAB
                + "This option modifies the output of -I set to "
                + ALL_IN_ORGANISM
                + ".\n"
                + TAB
                + "-x"
                + TAB
                + "location of file with names of groups to exclude from mapping \n"
                + TAB
                + "-l (default: false)"
                + TAB
                + "log to file of given name\n"
                + TAB
                + TAB
                + "Remark: A log file name can be specified with this option. If no log file name is specified, logging is disabled.\n"
                + TAB
                + "-N (default: "
                + "metabolicdb"
                + ")"
                + TAB
                + "name of metabolic database\n"
                + TAB
                + "-S (default: "
                + "localhost"
                + ")"
                + TAB
                + "IP address of metabolic database\n"
                + TAB
                + "-U (default: "
                + "metabolic"
                + ")"
                + TAB
                + "owner of metabolic database\n"
                + TAB
                + "-P (default: "
                + "metabolic"
                + ")"
                + TAB
                + "password of owner of metabolic database\n"
                + TAB
                + "-V (default: false)"
                + TAB
                + "print version and exit\n"
                + TAB
                + "-h (default: false)"
                + TAB
                + "print help and exit\n"
                + TAB
                + "-v (default: false)"
                + TAB
                + "verbose\n"
                + "CLUSTER FILE FORMAT:\n"
                + "	A cluster file has the format:\n"
                + "	memberA1	groupA\n"
                + "	memberA2	groupA\n"
                + "	memberA3	groupA\n"
                + "	memberB1	groupB\n"
                + "	memberB2	groupB\n"
                + "	...\n"
                + "	For path finding, this format is parsed in a different way:\n"
                + "	startA	endA\n"
                + "	startB	endB\n"
                + "	startC	endC\n"
                + "	...\n"
                + "	The indices of the member/start and group/end column can be specified.\n"
                + "	Comments are preceded by the symbol #. Columns are tab-delimited.\n"
                
                + "CONDENSED CLUSTER FILE FORMAT:\n"
                + "	A condensed cluster file has the format:\n"
                + "	groupA	memberA1;memberA2;memberA3\n"
                + "	groupB	memberB1;memberB2\n"
                + "	...\n"
                + "	For path finding, a group cannot have more than two members (which are treated as\n"
                + "	start and end in this order)."
                + "	The indices of the member/start and group/end column can be specified.\n"
                + "	Comments are preceded by the symbol #. Columns are tab-delimited.\n"
                + "\n"
                + "AUTHOR:\n" + "	Alex Sample (asample@mail.example) ");
    }

    /**
     * Print the program version.
     */
    public void printVersion() {
        // The version string is printed with the class's full name, and the constructor exits with
        // status 1 right after.
        System.out.println(SeedConverter.class.getName() + " "
                + "1.1");
    }

    // //////////////////// METHODS FOR ACCESSING NOT DIRECTLY VISIBLE ATTRIBUTES
    // //////////////////////////
    /**
     * Sets the name of the input file or the input string.
     * 
     * @param input
     *            name of input file or input string
     */
    public void setInput(String input) {
        // Also called by execute, which replaces an empty input with the joined standard-input
        // lines or with /dev/stdin.
        this.input = input;
    }

    /**
     * Returns the name of the input file or the input string.
     * 
     * @return name of input file or input string
     */
    public String getInput() {
        return input;
    }

    public void setInputFormat(String inputFormat) {
        // Stored as given; execute compares it case-insensitively, so CLUSTERFILE and clusterfile
        // behave the same.
        this.inputFormat = inputFormat;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public void setMemberColumn(int memberColumn) {
        // No range check here; execute rejects negative indices before any input is read.
        this.memberColumn = memberColumn;
    }

    public int getMemberColumn() {
        return memberColumn;
    }

    public void setGroupColumn(int groupColumn) {
        // Like the member column, it is unchecked here and validated at the start of execute.
        this.groupColumn = groupColumn;
    }

    public int getGroupColumn() {
        return groupColumn;
    }

    public void setOutput(String output) {
        // An empty value is meaningful: execute treats it as standard output or as the PWD
        // directory.
        this.output = output;
    }

    public String getOutput() {
        return output;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdType() {
        return idType;
    }

    public void setKeepGroups(boolean keepGroups) {
        // Given to the batch writer as preserveGroupsDuringRPAIRJoining; all_in_org ignores it.
        this.keepGroups = keepGroups;
    }

    public boolean isKeepGroups() {
        return keepGroups;
    }

    public void setKeepECGroups(boolean keepECGroups) {
        // Given to the batch writer as keepECGroups; execute exits if it is set together with
        // pfInput.
        this.keepECGroups = keepECGroups;
    }

    public boolean isKeepECGroups() {
        return keepECGroups;
    }

    public void setGoViaECNumber(boolean goViaECNumber) {
        // Selects the gene2ec and ec2rct tables in all_in_org, and is also passed to the batch
        // writer.
        this.goViaECNumber = goViaECNumber;
    }

    public boolean isGoViaECNumber() {
        return goViaECNumber;
    }

    public void setMapToRPAIR(boolean mapToRPAIR) {
        // Switches all_in_org output from reactions to main reactant pairs, and is passed to every
        // writer constructor.
        this.mapToRPAIR = mapToRPAIR;
    }

    public boolean isMapToRPAIR() {
        return mapToRPAIR;
    }

    public void setDirected(boolean directed) {
        // Given to the batch writer as directedReactions and not used elsewhere in execute.
        this.directed = directed;
    }

    public boolean isDirected() {
        return directed;
    }

    public void setPfInput(boolean pfInput) {
        // Decides whether seeds are parsed into start/end pairs rather than groups, and which
        // writer constructor is used.
        this.pfInput = pfInput;
    }

    public boolean isPfInput() {
        return pfInput;
    }

    public void setOrganism(String organism) {
        this.organism = organism;
    }

    public String getOrganism() {
        return organism;
    }

    public void setGeneInfoSource(String geneInfoSource) {
        // Compared case-insensitively with the KEGG API and KEGG HTML constants in both modes of
        // execute.
        this.geneInfoSource = geneInfoSource;
    }

    public String getGeneInfoSource() {
        return geneInfoSource;
    }

    public void setSourceDB(String sourceDB) {
        // Read by substring tests for the batch writer and passed whole to the database lookups in
        // all_in_org.
        this.sourceDB = sourceDB;
    }

    public String getSourceDB() {
        return sourceDB;
    }

    public void setExcludeGroups(String excludeGroups) {
        // A path to a file of group names to exclude; it stays empty unless -x is given.
        this.excludeGroups = excludeGroups;
    }

    public String getExcludeGroups() {
        return excludeGroups;
    }

    public void setLogFile(String logFile) {
        // An empty name disables the writer's file logging.
        this.logFile = logFile;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setIpAddress(String ipAddress) {
        // Host, name, user and password are read once, when execute first obtains the session
        // factory instance.
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbName() {
        return dbName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * The main procedure. Reads command line arguments and executes the
     * seed conversion.
     * 
     * @param args
     *            command line arguments
     */
    public static void main(String[] args) {
        // The constructor may end the process for -V, -h or a parse error, in which case execute
        // never runs.
        SeedConverter converter = new SeedConverter(args);
        converter.execute();
     }
}
