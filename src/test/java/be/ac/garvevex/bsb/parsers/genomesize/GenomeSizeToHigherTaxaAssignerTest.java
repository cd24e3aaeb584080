package be.ac.garvevex.bsb.parsers.genomesize;

import static org.junit.Assert.*;

import org.junit.Test;
import org.ujmp.core.Matrix;

import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;

public class GenomeSizeToHigherTaxaAssignerTest {

	private static double size(Matrix matrix, int row) {
		return matrix.getAsDouble(row, 5);
	}

	/** The main's setting: rank, lineage and lineage ranks given as columns. */
	@Test
	public void higherTaxaGetMedianAndSpeciesWithoutSizeTheNearestAncestors() {
		GenomeSizeToHigherTaxaAssigner assigner = new GenomeSizeToHigherTaxaAssigner(
				getClass().getResource("/bsb/c2/taxonVsGenomeSizePreproc.txt").getPath(), "\t", 0, 5);
		assigner.setLineageRankColumn(3);
		assigner.setTaxonLineageColumn(2);
		assigner.setTaxonRankColumn(1);
		assigner.setMaxAllowedTaxonLevel(TaxonomyProvider.SUPERKINGDOM);
		assigner.setFillMissingValuesWithNextHigherTaxonValue(true);
		assigner.setMaximalReplacementTaxonRank(TaxonomyProvider.FAMILY);
		assigner.setAggregatingStrategy(GenomeSizeToHigherTaxaAssigner.MEDIAN);
		assigner.assignGenomeSizeToHigherTaxa();

		Matrix out = assigner.getOutputMatrix();
		assertEquals("Bacteria", out.getAsString(1, 0));
		for(int row = 1; row <= 5; row++){ // superkingdom .. genus: median of 4.2, 5.4, 5.2 Mb
			assertEquals(5200000, size(out, row), 0);
		}
		assertEquals(4200000, size(out, 6), 0);
		// Bacillus novus from its genus, Geobacillus sp (genus not in the table) from its family
		assertEquals(5200000, size(out, 9), 0);
		assertEquals(GenomeSizeToHigherTaxaAssigner.GENOME_SIZE_SET_FROM_SUPER_TAXON, out.getAsString(9, 6));
		assertEquals(5200000, size(out, 10), 0);
		// Clostridia sp: its nearest ancestor is a class, above the replacement rank family
		assertEquals(0, size(out, 11), 0);
		assertEquals("-", out.getAsString(11, 6));
	}
}
