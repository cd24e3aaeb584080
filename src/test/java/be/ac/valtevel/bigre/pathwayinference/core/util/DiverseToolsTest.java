/*
 * Checks how DiverseTools parses bracketed, comma-separated text into a set and back, and how it
 * splits text on a literal separator into a set or a list.
 */
package be.ac.valtevel.bigre.pathwayinference.core.util;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.Test;

public class DiverseToolsTest {

	@Test
	public void stringToSetKeepsIdentifiersHoldingCommas() {
		// The expected set keeps (R,R)-BUTANEDIOL-DEHYDROGENASE-RXN whole, so the commas inside an
		// identifier do not split entries.
		Set<String> seeds = DiverseTools.stringToSet("[PEPDEPHOS-RXN, (R,R)-BUTANEDIOL-DEHYDROGENASE-RXN, 6PFRUCTPHOS-RXN]");
		assertEquals(Set.of("PEPDEPHOS-RXN", "(R,R)-BUTANEDIOL-DEHYDROGENASE-RXN", "6PFRUCTPHOS-RXN"), seeds);
		assertEquals(seeds, DiverseTools.stringToSet(seeds.toString()));
		assertEquals(0, DiverseTools.stringToSet("[]").size());
	}

	@Test
	public void splitsOnALiteralSeparator() {
		// The doubled and the trailing slash produce no empty members, so only metA and metE
		// remain.
		assertEquals(Set.of("metA", "metE"), DiverseTools.stringToSet("metA//metE/", "/"));
		assertEquals(0, DiverseTools.stringToSet("", "/").size());
		assertEquals(List.of("a.b", "c"), DiverseTools.stringToList("a.b|c", "|"));
	}
}
