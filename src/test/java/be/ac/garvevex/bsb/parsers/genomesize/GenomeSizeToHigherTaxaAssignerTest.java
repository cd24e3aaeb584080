/*
 * Tests GenomeSizeToHigherTaxaAssigner, which reads a table of taxa with genome sizes, gives
 * higher taxa an aggregate (here a median) of their members' sizes, and can fill taxa without a
 * size from their nearest ancestor up to a maximal rank. One local HTTP server is started for the
 * whole class and serves static Taxonomy Browser pages from the temporary folder. The system
 * property ncbi.taxonomy.browser is set to its URL, and after the last test the server is stopped
 * and the property cleared. The first test uses a resource table that gives rank and lineage
 * columns; the others write small tables whose ranks or lineages have to be looked up on the
 * served pages.
 */
package be.ac.garvevex.bsb.parsers.genomesize;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ujmp.core.Matrix;

import com.sun.net.httpserver.HttpServer;

import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import webhosts.WebHostServer;

public class GenomeSizeToHigherTaxaAssignerTest {

	/**
	 * The folder is a static class rule because the server started in the BeforeClass method
	 * serves files from it for every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String BROWSER = "Taxonomy/Browser/wwwtax.cgi";

	private static HttpServer server;

	/**
	 * Parent directories are created first, so nested paths such as hosts/Taxonomy/Browser/... can
	 * be written.
	 */
	private static File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Taxonomy Browser pages of the web host stand-in: ranks, names of ids and lineages. */
	@BeforeClass
	public static void startTaxonomyBrowser() throws Exception {
		// Each pair is a query and the div body served for it: name queries answer with a rank or
		// a full lineage, and id queries answer with a page titled with the taxon's name.
		String[][] pages = {{"name=Bacillus+subtilis", "Rank: species"}, {"name=Bacillus+novus", "Rank: species"},
				{"name=Bacillus", "Rank: genus</div><div>Lineage( full ) root; cellular organisms; Bacteria"},
				{"name=Bsubtilis", "Lineage( full ) root; cellular organisms; Bacteria; Bacillus"},
				{"name=Bnovus", "Lineage( full ) root; cellular organisms; Bacteria; Bacillus"},
				{"id=1386", "Taxonomy browser (Bacillus)"}, {"id=1423", "Taxonomy browser (Bsubtilis)"}, {"id=1000001", "Taxonomy browser (Bnovus)"}};
		for (String[] page : pages)
			write("hosts/" + BROWSER + "?" + page[0], "<html><body><div>" + page[1] + "</div></body></html>");
		// Port 0 lets the system pick a free port, and the actual port is read back from
		// getAddress to build the URL.
		server = WebHostServer.start(new File(tmp.getRoot(), "hosts"), 0);
		System.setProperty("ncbi.taxonomy.browser", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + BROWSER);
	}

	@AfterClass
	public static void stopTaxonomyBrowser() {
		server.stop(0);
		System.clearProperty("ncbi.taxonomy.browser");
	}

	/**
	 * Column 5 holds the genome size in the resource table and in both ids tables, matching the
	 * last constructor argument.
	 */
	private static double size(Matrix matrix, int row) {
		return matrix.getAsDouble(row, 5);
	}

	/** The main's setting: rank, lineage and lineage ranks given as columns. */
	@Test
	public void higherTaxaGetMedianAndSpeciesWithoutSizeTheNearestAncestors() {
		// The arguments are the table path, the separator, the taxon column 0 and the genome size
		// column 5.
		GenomeSizeToHigherTaxaAssigner assigner = new GenomeSizeToHigherTaxaAssigner(
				getClass().getResource("/bsb/c2/taxonVsGenomeSizePreproc.txt").getPath(), "\t", 0, 5);
		assigner.setLineageRankColumn(3);
		assigner.setTaxonLineageColumn(2);
		assigner.setTaxonRankColumn(1);
		assigner.setMaxAllowedTaxonLevel(TaxonomyProvider.SUPERKINGDOM);
		assigner.setFillMissingValuesWithNextHigherTaxonValue(true);
		// Fill values may come only from ancestors up to family rank; a nearest ancestor at class
		// or above gives no value.
		assigner.setMaximalReplacementTaxonRank(TaxonomyProvider.FAMILY);
		assigner.setAggregatingStrategy(GenomeSizeToHigherTaxaAssigner.MEDIAN);
		assigner.assignGenomeSizeToHigherTaxa();

		Matrix out = assigner.getOutputMatrix();
		assertEquals("Bacteria", out.getAsString(1, 0));
		for(int row = 1; row <= 5; row++){ // superkingdom .. genus: median of 4.2, 5.4, 5.2 Mb
			// Sorted, the sizes are 4.2, 5.2 and 5.4 Mb, so the middle value 5200000 is expected
			// at every rank.
			assertEquals(5200000, size(out, row), 0);
		}
		assertEquals(4200000, size(out, 6), 0);
		// Bacillus novus from its genus, Geobacillus sp (genus not in the table) from its family
		assertEquals(5200000, size(out, 9), 0);
		// Column 6 is the flag column; it marks row 9's size as copied from a super taxon.
		assertEquals(GenomeSizeToHigherTaxaAssigner.GENOME_SIZE_SET_FROM_SUPER_TAXON, out.getAsString(9, 6));
		assertEquals(5200000, size(out, 10), 0);
		// Clostridia sp: its nearest ancestor is a class, above the replacement rank family
		assertEquals(0, size(out, 11), 0);
		assertEquals("-", out.getAsString(11, 6));
	}

	/** Ranks from the TaxonomyProvider: the fill step asks it for each row's own rank. */
	@Test
	public void fillStepTakesEachRowsRankFromTheProvider() throws Exception {
		// This is the part shared by both species rows: the lineage names, their ranks, the
		// source, and then the size that follows. No taxon rank column is set, so each row's rank
		// has to come from the served name pages.
		String lineage = "\tcellular organisms,Bacteria,Bacillus\tno rank,superkingdom,genus\tncbi\t";
		File table = write("names.txt", "taxon\tlineage\tlineage_ranks\tsource\tgenome_size\tflag\nBacillus subtilis" + lineage + "4200000\t-\n"
				+ "Bacillus novus" + lineage + "0\t-\nBacillus\tcellular organisms,Bacteria\tno rank,superkingdom\tncbi\t0\t-\n");
		GenomeSizeToHigherTaxaAssigner assigner = new GenomeSizeToHigherTaxaAssigner(table.getPath(), "\t", 0, 4);
		assigner.setTaxonLineageColumn(1);
		assigner.setLineageRankColumn(2);
		assigner.setFillMissingValuesWithNextHigherTaxonValue(true);
		assigner.assignGenomeSizeToHigherTaxa();
		// Row 3 is the genus Bacillus. The expected 4.2 Mb, rather than 2.1 Mb, means the zero
		// size of Bacillus novus does not enter the genus median.
		assertEquals(4200000, assigner.getOutputMatrix().getAsDouble(3, 4), 0);
		assertEquals(4200000, assigner.getOutputMatrix().getAsDouble(2, 4), 0); // Bacillus novus from its genus
	}

	/** NCBI ids: a lineage column of ids is searched for ids, lineages from the provider by names. */
	@Test
	public void ncbiIdsMatchIdLineagesAndProviderLineages() throws Exception {
		// Here the taxon and lineage columns hold NCBI ids, so the genus row 1386 has to be
		// matched against id lineages such as 131567,2,1386.
		String ids = "\tspecies\t131567,2,1386\tno rank,superkingdom,genus\tncbi\t";
		File table = write("ids.txt", "taxon\trank\tlineage\tlineage_ranks\tsource\tgenome_size\tflag\n1386\tgenus\t131567,2\tno rank,superkingdom\tncbi\t0\t-\n"
				+ "1423" + ids + "4200000\t-\n1396" + ids + "5400000\t-\n");
		GenomeSizeToHigherTaxaAssigner assigner = new GenomeSizeToHigherTaxaAssigner(table.getPath(), "\t", 0, 5);
		assigner.setTaxonRankColumn(1);
		assigner.setTaxonLineageColumn(2);
		assigner.setLineageRankColumn(3);
		assigner.assignGenomeSizeToHigherTaxa();
		// The two species sizes, 4.2 and 5.4 Mb, are an even count, so the median is their mean:
		// (4200000 + 5400000) / 2 = 4800000.
		assertEquals(4800000, size(assigner.getOutputMatrix(), 1), 0);

		// This table has no lineage columns, and x and y are filler columns. Ids are resolved to
		// names through the id pages and names to lineages through the name pages, for example
		// 1000001 to Bnovus to a lineage ending in Bacillus.
		table = write("ids-no-lineage.txt", "taxon\trank\tsource\tx\ty\tgenome_size\tflag\n1386\tgenus\tncbi\t-\t-\t0\t-\n"
				+ "1423\tspecies\tncbi\t-\t-\t4200000\t-\n1000001\tspecies\tncbi\t-\t-\t0\t-\n");
		assigner = new GenomeSizeToHigherTaxaAssigner(table.getPath(), "\t", 0, 5);
		assigner.setTaxonRankColumn(1);
		assigner.setFillMissingValuesWithNextHigherTaxonValue(true);
		assigner.assignGenomeSizeToHigherTaxa();
		assertEquals(4200000, size(assigner.getOutputMatrix(), 1), 0);
		// Row 3 is 1000001, which has size 0; it gets 4.2 Mb from the genus in row 1, whose only
		// sized member is 1423.
		assertEquals(4200000, size(assigner.getOutputMatrix(), 3), 0); // from its genus Bacillus, found by name
	}
}
