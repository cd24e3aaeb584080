/*
 * Tests run SeedConverter in two ways. run calls it inside this JVM with System.out and System.in
 * swapped, so printed text can be captured. runProgram starts it as a separate java process, which
 * is needed for options that end the program, and returns the exit status with standard output.
 * loadData runs once before every test: it points kegg.location at the bundled KEGG folder and
 * loads the SQL script into a local PostgreSQL metabolicdb, so that database must be reachable.
 * Output is compared after lines drops "#" lines and blank lines, while mappingFile compares a
 * .tab output as a set.
 */
package branotix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs SeedConverter's jobs on the made-up metabolic database (src/test/resources/seedconverter/
 * metabolicdb-data.sql, loaded into metabolicdb, which db/metabolicdb/setup.sh creates) and the
 * made-up KEGG folder beside it.
 */
public class SeedConverterTest {

    /**
     * Created once for the whole class and shared by every test, so each test must use its own
     * file and folder names, as kegg-out and kegg-out-rpairs do.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so runProgram can hand the same folder to the child process, which does not inherit
     * this JVM's system properties.
     */
    private static String keggLocation;

    @BeforeClass
    public static void loadData() throws Exception {
        // Turning the resource URL into a File works only while test resources sit on the file
        // system, because File(URI) accepts only file: URIs.
        keggLocation = new File(SeedConverterTest.class.getResource("/seedconverter/kegg").toURI()).getPath();
        // KeggClient reads this property on every getText call, so in-JVM runs read the bundled
        // folder from here on.
        System.setProperty("kegg.location", keggLocation);
        String sql = new String(SeedConverterTest.class.getResourceAsStream("/seedconverter/metabolicdb-data.sql")
                .readAllBytes(), StandardCharsets.UTF_8);
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/metabolicdb",
                "metabolic", "metabolic")) {
            // The whole script is sent in a single execute call; closing the connection also
            // releases the unclosed statement.
            connection.createStatement().execute(sql);
        }
    }

    /** Runs the converter in this JVM and returns what it printed on standard output. */
    private static String run(String stdin, String... args) {
        // The original streams are saved so the finally block can restore them even when execute
        // throws; otherwise later tests would print into a stale buffer.
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            // Autoflush makes each println reach the buffer before it is read at the end.
            System.setOut(new PrintStream(captured, true));
            // The converter reads seeds from standard input when no -i is given, as in the third
            // case of the string-seed test.
            System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
            new SeedConverter(args).execute();
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        return captured.toString();
    }

    /** Runs the converter as a program (for the paths that end it); returns exit status and output. */
    private static String[] runProgram(String... args) throws Exception {
        // The child uses the same java binary and class path, so it finds SeedConverter and the
        // test resources.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dkegg.location=" + keggLocation, SeedConverter.class.getName()));
        command.addAll(Arrays.asList(args));
        // Standard error is discarded so that only standard output is compared and the child never
        // waits on an unread error pipe.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Output is read to its end before waitFor, because a child blocked on a full output pipe
        // would never exit.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The status is returned as text, so tests compare strings such as "1", "2" and "255".
        return new String[] { String.valueOf(process.waitFor()), output };
    }

    /** Lines that are not "#" comments. */
    private static List<String> lines(String text) {
        List<String> lines = new ArrayList<String>();
        // Splitting on "\n" leaves any "\r" in place; for example "#h\nR00509\tg1\n\n" yields just
        // ["R00509\tg1"].
        for (String line : text.split("\n"))
            if (!line.startsWith("#") && !line.equals(""))
                lines.add(line);
        return lines;
    }

    private static List<String> lines(File file) throws Exception {
        return lines(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static String write(String name, String content) throws Exception {
        // The name resolves under the shared temporary root, so writing the same name twice
        // overwrites the earlier file.
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** The one file of the directory whose name starts with prefix. */
    private static Set<String> mappingFile(File dir, String prefix) throws Exception {
        // If the converter never created dir, listFiles returns null and the next line throws
        // instead of failing the assertion.
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".tab"));
        // Exactly one file may match: a second file with the same prefix fails the test.
        assertEquals(1, files.length);
        // A set ignores row order and repeated rows.
        return new HashSet<String>(lines(files[0]));
    }

    private static Set<String> set(String... lines) {
        return new HashSet<String>(Arrays.asList(lines));
    }

    /**
     * Expected statuses: -V and -h end with 1, and an unknown option ends with 2 and prints the
     * usage on standard output.
     */
    @Test
    public void versionHelpAndBadOptionEndWithTheirStatus() throws Exception {
        String[] version = runProgram("-V");
        assertEquals("1", version[0]);
        assertEquals("branotix.util.SeedConverter 1.1", version[1].trim());
        String[] help = runProgram("-h");
        assertEquals("1", help[0]);
        assertTrue(help[1].contains("OPTIONS"));
        String[] bad = runProgram("-Q");
        assertEquals("2", bad[0]);
        assertTrue(bad[1].startsWith("USAGE"));
    }

    @Test
    public void stringSeedsGoToFileStandardOutAndComeFromStandardIn() throws Exception {
        String file = new File(tmp.getRoot(), "seeds.txt").getPath();
        // With -i, "#" separates groups and "/" separates members; the expected labels show that a
        // group is named after its members joined by ", " with "_group" appended.
        run("", "-i", "MET3/MET14#MET17", "-O", "sce", "-s", "none", "-o", file);
        List<String> expected = Arrays.asList("R00509\tMET14, MET3_group", "R00529\tMET14, MET3_group",
                "R01287\tMET17_group");
        assertEquals(expected, lines(new File(file)));
        assertEquals(expected, lines(run("", "-i", "MET3/MET14#MET17", "-O", "sce", "-s", "none")));
        // One group per line on standard input gives the same result as the "#"-separated -i form.
        assertEquals(expected, lines(run("MET3/MET14\nMET17\n", "-O", "sce", "-s", "none")));
    }

    @Test
    public void pairsGiveStartEndLinesAndAGroupThatIsNoPairIsRefused() throws Exception {
        assertEquals(Arrays.asList("R00509\tR00858", "R00529\tR01287"),
                lines(run("", "-i", "MET3/MET17#MET14/MET5", "-f", "-O", "sce", "-s", "none")));
        // A group of three members is not a pair, so the run ends with status 255 and prints
        // nothing.
        String[] refused = runProgram("-i", "MET3/MET17/MET5", "-f", "-s", "none");
        assertEquals("255", refused[0]);
        assertEquals("", refused[1]);
    }

    @Test
    public void clusterFileColumnsWithAndWithoutPathFinding() throws Exception {
        // The header starts with "#" and is skipped; -m 0 selects the gene column, -g 2 the group
        // column, and column 1 is ignored.
        String clusters = write("clusters.tab", "# gene\tunused\tgroup\nMET3\tx\tg1\nMET14\tx\tg1\nMET17\tx\tg2\n");
        assertEquals(Arrays.asList("R00509\tg1", "R00529\tg1", "R01287\tg2"),
                lines(run("", "-i", clusters, "-I", "clusterfile", "-m", "0", "-g", "2", "-s", "none")));
        // for path finding, -m gives the start column and -g the end column
        String pairs = write("pairs.tab", "MET17\tx\tMET3\n");
        // The start is MET3 from column 2 and the end is MET17 from column 0, so the line reads
        // R00529 then R01287.
        assertEquals(Arrays.asList("R00529\tR01287"),
                lines(run("", "-i", pairs, "-I", "clusterfile", "-f", "-m", "2", "-g", "0", "-s", "none")));
    }

    @Test
    public void condensedFileWithExcludedGroupAndLogOfUnmappedMembers() throws Exception {
        // Each condensed row holds a group name, a tab, then members separated by ";"; excluded
        // group g2 produces no line.
        String condensed = write("groups.tab", "g1\tMET3;nosuchgene\ng2\tMET17\ng3\tMET5\n");
        String exclude = write("exclude.txt", "g2\n");
        File log = new File(tmp.getRoot(), "unmapped.log");
        assertEquals(Arrays.asList("R00529\tg1", "R00858\tg3"), lines(run("", "-i", condensed, "-I", "condensed",
                "-O", "sce", "-s", "none", "-x", exclude, "-l", log.getPath())));
        // The unmapped member is logged together with the group it came from.
        assertEquals(Arrays.asList("nosuchgene\tg1"), lines(log));
    }

    @Test
    public void ecNumberSeedsAndMetaCycIds() throws Exception {
        assertEquals(Arrays.asList("R01287\t2.5.1.49_group", "R04859\t2.5.1.49_group"),
                lines(run("", "-i", "2.5.1.49", "-t", "ECNUMBER", "-s", "none")));
        // a reaction without a MetaCyc id (R02021 of 1.8.4.8) is left out
        assertEquals(Arrays.asList("SULFATE-ADENYLYLTRANS-RXN\t1.8.4.8, 2.7.7.4_group"),
                lines(run("", "-i", "2.7.7.4/1.8.4.8", "-t", "ECNUMBER", "-D", "MetaCyc", "-s", "none")));
        // -D MetaCyc prints MetaCyc reaction ids in place of KEGG ones.
        assertEquals(Arrays.asList("HOMSUCTRAN-RXN\tmetA_group"),
                lines(run("", "-i", "metA", "-O", "coli", "-D", "MetaCyc", "-s", "none")));
    }

    @Test
    public void viaECNumberReachesReactionsTheGeneIsNotLinkedTo() throws Exception {
        // met25 is a synonym of MET17
        assertEquals(Arrays.asList("R01287\tmet25_group"), lines(run("", "-i", "met25", "-O", "sce", "-s", "none")));
        // With -c the gene also reaches R04859 through its EC number 2.5.1.49.
        assertEquals(Arrays.asList("R01287\tmet25_group", "R04859\tmet25_group"),
                lines(run("", "-i", "met25", "-O", "sce", "-s", "none", "-c")));
    }

    @Test
    public void mainReactantPairsJoinedPerReactionOrKeptInTheGivenGroup() throws Exception {
        // With -r each line pairs a reactant pair with its reaction; adding -k keeps the group
        // label instead.
        assertEquals(Arrays.asList("RP00131\tR00529", "RP01234\tR01287", "RP05678\tR01287"),
                lines(run("", "-i", "MET17/MET3", "-O", "sce", "-s", "none", "-r")));
        assertEquals(Arrays.asList("RP00131\tMET3, MET17_group", "RP01234\tMET3, MET17_group",
                "RP05678\tMET3, MET17_group"), lines(run("", "-i", "MET17/MET3", "-O", "sce", "-s", "none", "-r", "-k")));
    }

    @Test
    public void ecGroupsDirectedNodesAndRefusalOfECGroupsForPathFinding() throws Exception {
        // With -e the group label becomes each reaction's EC number.
        assertEquals(Arrays.asList("R00858\t1.8.1.2", "R01287\t2.5.1.49", "R04859\t2.5.1.49"),
                lines(run("", "-i", "MET17#MET5", "-O", "sce", "-s", "none", "-e")));
        // With -d each reaction is split into a "<" node and a ">" node.
        assertEquals(Arrays.asList("R00529<\tMET3_group", "R00529>\tMET3_group"),
                lines(run("", "-i", "MET3", "-O", "sce", "-s", "none", "-d")));
        // EC grouping combined with path finding is refused, with status 255 and no output.
        String[] refused = runProgram("-i", "MET3/MET17", "-O", "sce", "-s", "none", "-e", "-f");
        assertEquals("255", refused[0]);
        assertEquals("", refused[1]);
    }

    @Test
    public void allGenesOfAKeggOrganismFromKegg() throws Exception {
        File dir = new File(tmp.getRoot(), "kegg-out");
        // With all_in_org, -o names a directory that receives .tab mapping files instead of a seed
        // file.
        run("", "-I", "all_in_org", "-O", "sce", "-s", "api", "-o", dir.getPath());
        assertEquals(set("MET3\t2.7.7.4", "MET14\t2.7.1.25", "MET5\t1.8.1.2", "MET17\t2.5.1.49", "MET17\t2.5.1.47"),
                mappingFile(dir, "gene2ec"));
        Set<String> ecToReaction = mappingFile(dir, "ec2rct");
        assertEquals(5, ecToReaction.size());
        assertTrue(ecToReaction.contains("2.5.1.49\tR04859\tO-Acetyl-L-homoserine + Methanethiol <=> L-Methionine + Acetate"));
        File rpairDir = new File(tmp.getRoot(), "kegg-out-rpairs");
        run("", "-I", "all_in_org", "-O", "sce", "-s", "api", "-r", "-o", rpairDir.getPath());
        // With -r the second column of ec2rct holds a reactant pair and the third its compound
        // pair.
        assertEquals(set("2.7.7.4\tRP00131\tC00059_C00224", "2.7.1.25\tRP00200\tC00224_C00053",
                "2.5.1.49\tRP01234\tC01077_C00155", "2.5.1.49\tRP05678\tC00283_C00155",
                "2.5.1.49\tRP04859\tC01077_C00033"), mappingFile(rpairDir, "ec2rct"));
    }

    @Test
    public void allGenesOfAnOrganismFromTheDatabase() throws Exception {
        File dir = new File(tmp.getRoot(), "db-out");
        run("", "-I", "all_in_org", "-O", "sce", "-s", "none", "-o", dir.getPath());
        Set<String> geneToReaction = mappingFile(dir, "gene2rct");
        assertEquals(5, geneToReaction.size());
        assertTrue(geneToReaction.contains("MET3\tR00529\tATP + Sulfate <=> Diphosphate + Adenylyl sulfate"));
        File ecDir = new File(tmp.getRoot(), "db-out-ec");
        // With -c the database run writes gene2ec and ec2rct in place of gene2rct, which the last
        // assertion checks is absent.
        run("", "-I", "all_in_org", "-O", "sce", "-s", "none", "-c", "-o", ecDir.getPath());
        assertEquals(set("MET3\t2.7.7.4", "MET14\t2.7.1.25", "MET16\t1.8.4.8", "MET5\t1.8.1.2", "MET17\t2.5.1.49"),
                mappingFile(ecDir, "gene2ec"));
        assertEquals(6, mappingFile(ecDir, "ec2rct").size());
        assertFalse(ecDir.list((d, name) -> name.startsWith("gene2rct")).length > 0);
    }

    @Test
    public void helpExampleRunsAgainstKeggByDefault() throws Exception {
        File dir = tmp.newFolder("example");
        // No -s is given, so this exercises the default source; the expected lines reach RP04859,
        // which the KEGG folder supplies.
        String[] example = runProgram("-i", "met3/met14/met16/met5/met17", "-I", "string", "-O", "sce", "-o",
                new File(dir, "seedfile.txt").getPath(), "-r");
        assertEquals("0", example[0]);
        // met16 is unknown to the KEGG folder, met5's reaction has no reactant pairs, and EC 2.5.1.47 of
        // met17 is not in the database
        assertEquals(Arrays.asList("RP00200\tR00509", "RP00131\tR00529", "RP01234\tR01287", "RP05678\tR01287",
                "RP04859\tR04859"), lines(new File(dir, "seedfile.txt")));
    }
}
