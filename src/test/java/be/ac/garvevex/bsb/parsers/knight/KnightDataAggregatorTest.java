/*
 * Tests KnightDataAggregator, which turns a count table whose column names join a subject and a
 * body site into a matrix with one column per subject and one row per taxon and body site. The
 * first test follows oral-cavity settings and then applies MatrixToolsProvider's zero-row removal
 * and genus filter. The second builds a one-row table to check that the two stool swab columns
 * merge into a single Stool row.
 */
package be.ac.garvevex.bsb.parsers.knight;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;

public class KnightDataAggregatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The main's steps: oral cavity, body-site specific, missing values allowed, M2 omitted, zero rows removed, genus filter. */
	@Test
	public void mainSettings() {
		// The static dictionary is filled before ORAL_CAVITY is looked up in it.
		KnightDataAggregator.fillBodysitesOfHabitatDictionary();
		// The body sites are copied into a new list before being handed to the aggregator.
		List<String> bodysites = new ArrayList<String>(KnightDataAggregator.BODYSITES_OF_HABITAT_DICTIONARY.get(KnightDataAggregator.ORAL_CAVITY));
		KnightDataAggregator aggregator = new KnightDataAggregator(getClass().getResource("/bsb/c1/knight_counts_separated.txt").getPath());
		aggregator.setBodysitesToAssemble(bodysites);
		aggregator.setBodySiteMetadata(false);
		aggregator.setMergeStrategy(KnightDataAggregator.BODYSITE_SPEC);
		aggregator.setAggregatorFunction(KnightDataAggregator.MEDIAN);
		aggregator.setAllowMissingValues(true);
		aggregator.setOmitM2(true);
		aggregator.aggregate();
		Matrix result = MatrixToolsProvider.removeZeroRowsFromMatrix(aggregator.getProcessedData());
		Set<String> features = new HashSet<String>();
		features.add("Sex");
		// The genus filter keeps body-site rows at genus rank plus the features named in the set,
		// which is why the Sex row survives.
		result = MatrixToolsProvider.filterBodysiteSpecTaxaInMatrix(result, TaxonomyProvider.GENUS, features);

		// Each row name is the genus plus an underscore and a body-site abbreviation.
		assertEquals(Arrays.asList("Streptococcus_Mout", "Streptococcus_Tong", "Veillonella_Mout", "Sex"), Arrays.asList(result.getRowNames()));
		assertEquals(24, result.getMatrix().columns());
		assertEquals("F11", result.getColName(0));
		assertEquals(11.0, result.getMatrix().get(0, 0), 0.0); // duplicate taxon rows summed: 10 + 1
		assertEquals(41.0, result.getMatrix().get(1, result.getIndexOfColName("M11")), 0.0);
		// Subject F13 has no value for this row; with missing values allowed it is NaN.
		assertTrue(Double.isNaN(result.getMatrix().get(0, result.getIndexOfColName("F13"))));
		assertEquals(0.0, result.getMatrix().get(3, result.getIndexOfColName("M11")), 0.0);
	}

	/** Without missing values, the stool column is the median of Fcsp and Fcsw. */
	@Test
	public void stoolMergesBothSwabs() throws Exception {
		StringBuilder header = new StringBuilder("taxon");
		StringBuilder row = new StringBuilder("Streptococcus");
		// The header joins subject F11 with each female site name. Fcsp gets 2, Fcsw gets 6 and
		// every other site gets 1.
		for(String site : KnightDataAggregator.BODY_SITES_FEMALE){
			header.append("\tF11").append(site);
			row.append("\t").append(site.equals("Fcsp") ? 2 : (site.equals("Fcsw") ? 6 : 1));
		}
		File data = tmp.newFile("knight.txt");
		Files.write(data.toPath(), (header + "\n" + row + "\n").getBytes());
		KnightDataAggregator aggregator = new KnightDataAggregator(data.getPath());
		aggregator.setMergeStrategy(KnightDataAggregator.BODYSITE_SPEC);
		aggregator.aggregate();
		Matrix result = aggregator.getProcessedData();
		// The median of 2 and 6 is (2 + 6) / 2 = 4. The Stool row replaces the swab rows, so
		// Streptococcus_Fcsw is absent and its index is -1.
		assertEquals(4.0, result.getMatrix().get(result.getIndexOfRowName("Streptococcus_Stool"), 0), 0.0);
		assertEquals(-1, result.getIndexOfRowName("Streptococcus_Fcsw"));
	}
}
