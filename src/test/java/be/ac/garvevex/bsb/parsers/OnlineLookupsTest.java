/*
 * Tests the NCBI, E-utilities, DDBJ and KEGG lookups against a local HTTP server. Before any test,
 * record writes each reply into a hosts folder under a file name made of the request path and
 * query, WebHostServer.start serves that folder on a free port, and system properties point every
 * lookup at the server's address. The tests then call the lookup classes, or a child JVM running
 * the NCBIDBOnlineQueries main, and compare what they parse with the recorded text. The properties
 * are JVM-wide and shared by all tests; stopHosts stops the server and clears them.
 */
package be.ac.garvevex.bsb.parsers;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.kegg.KO;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIDBOnlineQueries;
import be.ac.garvevex.bsb.parsers.ncbi.NCBITaxonDBQueryResult;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.util.MetadataPreparer;
import be.ac.garvevex.bsb.parsers.util.ParserTools;
import webhosts.WebHostServer;

/**
 * The NCBI, E-utilities, DDBJ and KEGG lookups against the web host stand-in, started on a free
 * port with the records written here.
 */
public class OnlineLookupsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each of these properties receives the bare base address of the local server.
	 */
	private static final String[] SETTINGS = {"ncbi.location", "ncbi.eutils.location", "ddbj.location", "kegg.location"};
	private static final String BROWSER = "/Taxonomy/Browser/wwwtax.cgi";
	private static final String EUTILS = "entrez/eutils/";

	private static HttpServer server;
	private static String address;

	private static void record(String name, String text) throws Exception {
		// Names contain slashes, so the parent folders are created before writing.
		File file = new File(tmp.getRoot(), "hosts/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** An HTML page, one block per line. */
	private static String page(String... lines) {
		// page("x", "y") gives <html><body><div>x</div>\n<div>y</div></body></html>, which puts
		// each block on its own line.
		return "<html><body><div>" + String.join("</div>\n<div>", lines) + "</div></body></html>";
	}

	private static String esearch(String... ids) {
		// Count and RetMax both equal the number of ids, and each id sits on its own line, so
		// esearch("816") reports a count of 1.
		return "<?xml version=\"1.0\" ?>\n<eSearchResult><Count>" + ids.length + "</Count><RetMax>" + ids.length
				+ "</RetMax><RetStart>0</RetStart><IdList>\n<Id>" + String.join("</Id>\n<Id>", ids) + "</Id>\n</IdList></eSearchResult>";
	}

	@BeforeClass
	public static void startHosts() throws Exception {
		record(EUTILS + "esearch.fcgi?db=nucleotide&retmax=3&term=GG692713.1,GG692714.1", esearch("255982001", "255982002"));
		// Each FASTA record's sequence is split over lines, such as ACGTAC and GGTT, which the
		// expected files join into one line.
		record(EUTILS + "efetch.fcgi?db=nucleotide&id=255982001,255982002&rettype=fasta&retmode=text",
				">gi|255982001|gb|GG692713.1| Bacteroides sp. D1 scaffold 1, whole genome shotgun sequence\nACGTAC\nGGTT\n\n"
				+ ">gi|255982002|gb|GG692714.1| Bacteroides sp. D1 scaffold 2, whole genome shotgun sequence\nTTGGCC\n");
		record(EUTILS + "esearch.fcgi?db=protein&retmax=3&term=EEF00001.1,EEF00002.1", esearch("300001", "300002"));
		record(EUTILS + "efetch.fcgi?db=protein&id=300001,300002&rettype=fasta&retmode=text",
				">gi|300001|gb|EEF00001.1| hypothetical protein [Bacteroides sp. D1]\nMKLV\nAAGG\n\n>gi|300002|gb|EEF00002.1| ABC transporter [Bacteroides sp. D1]\nMSTNPQ\n");
		record(EUTILS + "esearch.fcgi?db=taxonomy&retmax=2&term=Bacteroides", esearch("816"));
		// Three genome entries for taxon 562: two K-12 chromosome entries of 4,641,652 and 1,000
		// nt, which the test expects summed to 4,642,652, and a plasmid marked DRAFT, which the
		// test expects as incomplete and as a non-main replicator.
		record("sites/entrez?db=genome&cmd=Search&dopt=DocSum&term=txid562[Organism:exp]", page("Genome Results",
				"Links", "Escherichia coli K-12 chromosome, complete genome", "Length: 4,641,652 nt", "Created: 2001/10/15",
				"Links", "Escherichia coli K-12 chromosome, complete genome", "Length: 1,000 nt", "Created: 2001/10/15",
				"Links", "Escherichia coli O157 plasmid pO157 complete sequence, DRAFT", "Length: 92,721 nt", "Created: 2001/03/10"));
		// Each protein hit lists its accession and its GI in separate blocks, which
		// getGIForAccesionNumber pairs up.
		record("sites/entrez?db=protein&cmd=search&term=EEF00001.1+EEF00002.1", page("hypothetical protein",
				"Accession:", "EEF00001.1", "GI:", "300001", "ABC transporter", "Accession:", "EEF00002.1", "GI:", "300002"));
		// The test passes Escherichia_coli, and the request arrives with a + in place of the
		// underscore.
		record("sites/entrez?db=genome&cmd=search&term=Escherichia+coli", page("Genome Results for Escherichia coli",
				"NC_000913", "Escherichia coli K-12 chromosome, complete genome"));
		// The full lineage starts with root, and the expected lineages leave that first entry out.
		record(BROWSER + "?name=Bacteroides", page("Taxonomy browser (Bacteroides)", "Rank: genus",
				"Lineage( full ) root; cellular organisms; Bacteria; Bacteroidetes; Bacteroidia; Bacteroidales; Bacteroidaceae"));
		record(BROWSER + "?id=816", page("Taxonomy browser (Bacteroides)", "Rank: genus"));
		// The lineage lines follow the ORGANISM line and end in a period; the expected answer
		// joins them, drops the period and appends the organism name. AB000002 has no SOURCE line
		// and is still expected to parse.
		record("getentry/na/AB000001/?filetype=txt", "LOCUS       AB000001     1500 bp    DNA\nSOURCE      Bacteroides fragilis\n"
				+ "  ORGANISM  Bacteroides fragilis\n            Bacteria; Bacteroidetes; Bacteroidia; Bacteroidales;\n"
				+ "            Bacteroidaceae; Bacteroides.\nREFERENCE   1  (bases 1 to 1500)\n//\n");
		record("getentry/na/AB000002/?filetype=txt", "LOCUS       AB000002     900 bp    DNA\n  ORGANISM  Saccharomyces cerevisiae\n"
				+ "            Eukaryota; Fungi; Dikarya; Ascomycota.\nREFERENCE   1  (bases 1 to 900)\n//\n");
		// The EC numbers in the definition lead to the link/reaction records below. The RN block
		// and the block after it give R00623, R00754 and R07105, while the R11111 under Genes is
		// not among the expected reactions.
		record("dbget-bin/www_bget?ko+K00001", page("Entry K00001 KO", "Definition", "alcohol dehydrogenase [EC:1.1.1.1 1.1.1.71]",
				"Module", "M00001 Glycolysis, M00002 Glycolysis core module", "Class", "Metabolism",
				"Other DBs", "RN: R00623 R00754", "R07105", "COG: COG1012", "Genes", "HSA: 124 R11111"));
		record("link/reaction/ec:1.1.1.1", "ec:1.1.1.1\trn:R00623\nec:1.1.1.1\trn:R00754\n");
		record("link/reaction/ec:1.1.1.71", "ec:1.1.1.71\trn:R00625\n");
		// Expected split: compounds C00469 and C00003 before <=> and C00084 and C00004 after it,
		// with the coefficient 2 dropped; names Ethanol and NAD, then Acetaldehyde and NADH, come
		// from the definition, which spans two blocks.
		record("dbget-bin/www_bget?ligand+R00623", page("Entry R00623 Reaction", "Definition", "Ethanol + NAD",
				"<=> Acetaldehyde + NADH", "Equation", "C00469 + C00003 <=> C00084 + 2 C00004", "Reaction class RC00050"));
		// Port 0 lets the system choose a free port, which is then read back from the server's
		// address.
		server = WebHostServer.start(new File(tmp.getRoot(), "hosts"), 0);
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		for (String setting : SETTINGS)
			System.setProperty(setting, address);
		// Unlike the base-address settings, this one holds the full browser path.
		System.setProperty("ncbi.taxonomy.browser", address + BROWSER);
	}

	@AfterClass
	public static void stopHosts() {
		server.stop(0);
		for (String setting : SETTINGS)
			System.clearProperty(setting);
		System.clearProperty("ncbi.taxonomy.browser");
	}

	/** The main's job: both nucleotide records of one E-utilities query, each in test_<id>.fasta. */
	@Test
	public void mainWritesOneFastaFilePerId() throws Exception {
		File dir = tmp.newFolder();
		// The child JVM does not inherit this JVM's system properties, so the E-utilities address
		// is passed with -D. Its working folder is the fresh directory, where the FASTA files are
		// written, and its output is discarded.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dncbi.eutils.location=" + address, NCBIDBOnlineQueries.class.getName())
				.directory(dir).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, process.waitFor());
		// The expected headers stop at shotgun, and the two sequence lines are joined without a
		// break.
		assertEquals(">gi|255982001|gb|GG692713.1| Bacteroides sp. D1 scaffold 1, whole genome shotgun\nACGTACGGTT",
				new String(Files.readAllBytes(new File(dir, "test_GG692713.1.fasta").toPath()), StandardCharsets.UTF_8));
		assertEquals(">gi|255982002|gb|GG692714.1| Bacteroides sp. D1 scaffold 2, whole genome shotgun\nTTGGCC",
				new String(Files.readAllBytes(new File(dir, "test_GG692714.1.fasta").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void lookupsReadTheHostPages() {
		NCBITaxonDBQueryResult sizes = NCBIDBOnlineQueries.getNCBITaxonGenomeSize(562);
		Map<String, Integer> lengths = new HashMap<String, Integer>();
		lengths.put("Escherichia coli K-12", 4642652); // two chromosome entries of one taxon add up
		lengths.put("Escherichia coli O157 plasmid pO157", 92721);
		assertEquals(lengths, sizes.getTaxonNameVsLengths());
		assertEquals("complete", sizes.getTaxonNameVsGenomeStatus().get("Escherichia coli K-12"));
		assertEquals("incomplete", sizes.getTaxonNameVsGenomeStatus().get("Escherichia coli O157 plasmid pO157"));
		assertEquals(true, sizes.getTaxonNameVsIsNonMainReplicator().get("Escherichia coli O157 plasmid pO157"));
		assertEquals("NC_000913", NCBIDBOnlineQueries.getRefSeqGenomeAccessionNumberGivenOrganismName("Escherichia_coli"));
		// The space after each semicolon is kept here, unlike in getTaxonomicClassification below.
		assertEquals("cellular organisms; Bacteria; Bacteroidetes; Bacteroidia; Bacteroidales; Bacteroidaceae",
				NCBIDBOnlineQueries.getOrganismLineageGivenName("Bacteroides"));
		assertEquals("Bacteria; Bacteroidetes; Bacteroidia; Bacteroidales; Bacteroidaceae; Bacteroides; Bacteroides fragilis",
				NCBIDBOnlineQueries.getOrganismLineageGivenAccessionNumber("AB000001"));
		assertEquals("Eukaryota; Fungi; Dikarya; Ascomycota; Saccharomyces cerevisiae",
				NCBIDBOnlineQueries.getOrganismLineageGivenAccessionNumber("AB000002"));
		assertEquals(Collections.singletonMap("Bacteroides", "816"),
				NCBIDBOnlineQueries.getOrganismIdentifiersUsingEUtilities(Arrays.asList("Bacteroides")));
	}

	/** Several ids in one query: every answer is kept, each FASTA record under its own id. */
	@Test
	public void severalIdsInOneQuery() {
		Map<String, String> gis = new HashMap<String, String>();
		gis.put("EEF00001.1", "300001");
		gis.put("EEF00002.1", "300002");
		assertEquals(gis, NCBIDBOnlineQueries.getGIForAccesionNumber(Arrays.asList("EEF00001.1", "EEF00002.1")));
		Map<String, String> fasta = NCBIDBOnlineQueries.getSequenceUsingEUtilities("", Arrays.asList("EEF00001.1", "EEF00002.1"));
		// The map is keyed by accession, and the sequence lines MKLV and AAGG come back joined.
		assertEquals(2, fasta.size());
		assertEquals(">gi|300001|gb|EEF00001.1| hypothetical protein [Bacteroides sp. D1]\nMKLVAAGG", fasta.get("EEF00001.1"));
		assertEquals(">gi|300002|gb|EEF00002.1| ABC transporter [Bacteroides sp. D1]\nMSTNPQ", fasta.get("EEF00002.1"));
	}

	/** A name or accession the hosts don't know gives empty answers, not an error. */
	@Test
	public void unknownNameGivesEmptyAnswers() {
		assertEquals("", NCBIDBOnlineQueries.getOrganismLineageGivenName("Nosuchgenus"));
		assertEquals("", NCBIDBOnlineQueries.getOrganismLineageGivenAccessionNumber("ZZ999999"));
		assertEquals("", NCBIDBOnlineQueries.getRefSeqGenomeAccessionNumberGivenOrganismName("Nosuchgenus"));
		assertTrue(NCBIDBOnlineQueries.getGIForAccesionNumber(Arrays.asList("ZZ999999.1")).isEmpty());
		assertTrue(NCBIDBOnlineQueries.getNCBITaxonGenomeSize(1).getTaxonNameVsLengths().isEmpty());
		TaxonomyProvider taxonomy = new TaxonomyProvider();
		taxonomy.setTaxon("Nosuchgenus");
		assertEquals("", taxonomy.getTaxonomicLevel());
		assertEquals("", TaxonomyProvider.getTaxonNameGiveId(1));
	}

	@Test
	public void taxonomyProviderReadsTheTaxonomyBrowser() {
		TaxonomyProvider taxonomy = new TaxonomyProvider();
		taxonomy.setTaxon("Bacteroides");
		assertEquals("genus", taxonomy.getTaxonomicLevel());
		// This is the same lineage as from the browser page without root, but joined by ; with no
		// spaces.
		assertEquals("cellular organisms;Bacteria;Bacteroidetes;Bacteroidia;Bacteroidales;Bacteroidaceae", taxonomy.getTaxonomicClassification());
		assertEquals("Bacteroides", TaxonomyProvider.getTaxonNameGiveId(816));
	}

	/** MetadataPreparer's job: a lineage line per matrix row, read back as the main does; unknown names get "unknown". */
	@Test
	public void metadataPreparerAssignsLineages() throws Exception {
		File matrixFile = tmp.newFile("genus_counts.txt");
		// taxa is the corner label, and the rows are Bacteroides and Nosuchgenus.
		Files.write(matrixFile.toPath(), "taxa\ts1\nBacteroides\t4\nNosuchgenus\t1\n".getBytes(StandardCharsets.UTF_8));
		Matrix matrix = new Matrix();
		matrix.readMatrix(matrixFile.getPath(), false);
		MetadataPreparer preparer = new MetadataPreparer();
		preparer.setMatrix(matrix);
		preparer.setMetadataFile(new File(tmp.getRoot(), "metadata.txt").getPath());
		// assignLineages writes the file at the path given to setMetadataFile, which is then read
		// back with nine String attributes.
		preparer.assignLineages();
		List<String> attributes = Arrays.asList("root", "kingdom", "phylum", "class", "order", "family", "genus", "lineage", "taxon");
		matrix.readRowMetaData(preparer.getMetadataFile(), attributes, Collections.nCopies(attributes.size(), "java.lang.String"));
		assertEquals("cellular organisms/Bacteria/Bacteroidetes/Bacteroidia/Bacteroidales/Bacteroidaceae/Bacteroides",
				matrix.getRowMetaAnnotation(0, "lineage"));
		// The lineage uses / as its separator and ends with the row name, and the genus attribute
		// is expected as none.
		assertEquals("none", matrix.getRowMetaAnnotation(0, "genus"));
		assertEquals("unknown/Nosuchgenus", matrix.getRowMetaAnnotation(1, "lineage"));
	}

	@Test
	public void keggPagesGiveKOReactionsAndCompounds() {
		// The base address now has a trailing slash, and this value stays set until stopHosts
		// clears it.
		System.setProperty("kegg.location", address + "/"); // the README's form
		KO ko = ParserTools.getKOViaKEGGHTML("K00001");
		assertEquals("alcohol dehydrogenase [EC:1.1.1.1 1.1.1.71]", ko.getDefinition());
		assertEquals(new HashSet<String>(Arrays.asList("M00001", "M00002")), ko.getModules());
		assertEquals(new HashSet<String>(Arrays.asList("R00623", "R00754", "R07105")), ko.getReactions());
		assertEquals(new HashSet<String>(Arrays.asList("R00623", "R00754", "R00625")), ParserTools.getReactionsFromKOECNumberViaKEGGHTML("K00001"));
		assertEquals(Arrays.asList(Arrays.asList("C00469", "C00003"), Arrays.asList("C00084", "C00004"),
				Arrays.asList("Ethanol", "NAD"), Arrays.asList("Acetaldehyde", "NADH")),
				ParserTools.getSubstratesProductsFromKEGGReaction("R00623"));
	}
}
