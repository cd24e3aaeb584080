/*
 * Parses a tab-separated file with the second column as key and the first as value. A key met once
 * maps to its string, and a key met twice maps to a set of its values. Lines starting with # are
 * skipped.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TwoColumnHashMapParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keySeenOnceGivesAStringAndRepeatedKeyASet() throws Exception {
		File file = folder.newFile("cluster.txt");
		Files.writeString(file.toPath(), "# member\tgroup\nmetA\tmet\nmetE\tmet\ntrpA\ttrp\n#trpB\ttrp\n");

		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(file.getPath());
		parser.setKeyColumn(1);
		parser.setValueColumn(0);
		HashMap<String, Object> map = parser.parse();

		assertEquals(2, map.size());
		assertEquals("trpA", map.get("trp"));
		assertEquals(Set.of("metA", "metE"), map.get("met"));
		assertFalse(map.containsKey("# member"));
	}
}
