/*
 * Saves a graph of four reactions and four EC numbers to a temporary file, then loads it back into
 * ReactionECGraphAnalyser. The lookups return tab-joined names with a trailing tab, or an empty
 * string for a node without arcs. exportDegreeDistributionTables writes one degree table per node
 * type into the given folder, which the test reads back.
 */
package be.ac.valtevel.bigre.pathwayinference.core.analysis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

public class ReactionECGraphAnalyserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Reaction nodes point to their EC numbers; R4 has none (its degree 0 is stored as a Double). */
	@Test
	public void buildsLookupAndDegreeTablesFromASavedGraph() throws Exception {
		Graph graph = Graph.newGraph("ecReactions");
		Data data = Data.newData("types");
		for (String reaction : new String[] { "R1", "R2", "R3", "R4" }) {
			graph.addNode(reaction);
			data.put(reaction, "ObjectType", "Reaction");
		}
		for (String ec : new String[] { "1.1.1.1", "2.2.2.2", "3.3.3.3", "4.4.4.4" }) {
			graph.addNode(ec);
			data.put(ec, "ObjectType", "ECNumber");
		}
		String[][] arcs = { { "R1", "1.1.1.1" }, { "R1", "2.2.2.2" }, { "R2", "2.2.2.2" }, { "R3", "2.2.2.2" },
				{ "R3", "3.3.3.3" }, { "R3", "1.1.1.1" } };
		for (int i = 0; i < arcs.length; i++)
			graph.addArc("a" + i, graph.getNode(arcs[i][0]), graph.getNode(arcs[i][1]));
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
		gdl.addData(data);
		String location = new File(folder.getRoot(), "KEGG_ECsReactions.gdl").getPath();
		gdl.save(location);

		ReactionECGraphAnalyser analyser = new ReactionECGraphAnalyser(GraphDataLinker.newGraphDataLinker(location));

		assertEquals(3, analyser.getReactionsOfECNumber("2.2.2.2").split("\t").length);
		assertEquals("", analyser.getReactionsOfECNumber("4.4.4.4"));
		assertEquals("", analyser.getECNumbersOfReaction("R4"));
		assertEquals("R3\t", analyser.getReactionsOfECNumber("3.3.3.3"));

		analyser.exportDegreeDistributionTables(folder.getRoot().getPath());
		// degrees 0, 1, 2, 3 for the reactions and for the EC numbers alike
		for (String name : new String[] { "degreevsReactionNodes.txt", "degreevsECNodes.txt" }) {
			List<String> lines = Files.readAllLines(new File(folder.getRoot(), name).toPath());
			assertEquals("#Graph id: ecReactions", lines.get(1));
			assertEquals(List.of("0\t1", "1\t1", "2\t1", "3\t1"), lines.subList(3, lines.size()));
		}
	}
}
