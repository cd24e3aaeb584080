/*
 * Checks that TaxonomyComparator orders rank names from below species up to superkingdom, treats
 * no rank as equal to subspecies and below species, and ranks Domain and capitalised Genus like
 * superkingdom and genus.
 */
package be.ac.garvevex.bsb.parsers.ncbi;

import static org.junit.Assert.*;

import org.junit.Test;

public class TaxonomyComparatorTest {

	@Test
	public void ranksOrderFromBelowSpeciesToSuperkingdom() {
		TaxonomyComparator comparator = new TaxonomyComparator();
		String[] ascending = {"strain", TaxonomyProvider.SPECIES, TaxonomyProvider.GENUS, TaxonomyProvider.FAMILY, "order",
				TaxonomyProvider.CLASS, "phylum", TaxonomyProvider.SUPERKINGDOM};
		// Each adjacent pair is checked in both directions, so for example genus compares above
		// species and species below genus along the whole chain.
		for(int i = 0; i + 1 < ascending.length; i++){
			assertTrue(ascending[i + 1] + " > " + ascending[i], comparator.compare(ascending[i + 1], ascending[i]) > 0);
			assertTrue(comparator.compare(ascending[i], ascending[i + 1]) < 0);
		}
		assertEquals(0, comparator.compare("no rank", "subspecies"));
		assertTrue(comparator.compare("no rank", TaxonomyProvider.SPECIES) < 0);
		assertEquals(0, comparator.compare("Domain", TaxonomyProvider.SUPERKINGDOM));
		assertEquals(0, comparator.compare("Genus", TaxonomyProvider.GENUS));
	}
}
