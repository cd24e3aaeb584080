/*
 * Checks how Groups reads a seeds string in which # separates groups and / joins the members of
 * one group.
 */
package be.ac.valtevel.bigre.pathwayinference.core.util;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

public class GroupsTest {

	@Test
	public void readsTheSeedsStringIntoGroupsOfMembers() {
		Groups groups = new Groups("metA/metE#trpA");

		// Layer 0 names each group by its text plus _group, while the layer at getLayerNumber
		// holds the single members.
		assertEquals(Set.of("metA/metE_group", "trpA_group"), groups.getLayer(0));
		assertEquals(Set.of("metA", "metE", "trpA"), groups.getLayer(groups.getLayerNumber()));
		assertEquals(Set.of("metA", "metE"),
				groups.getMembersOfGivenLayerAndSuperGroup(groups.getLayerNumber(), "metA/metE_group"));
		assertEquals(Set.of("trpA_group"), groups.getSuperGroupsOfMember("trpA"));
	}
}
