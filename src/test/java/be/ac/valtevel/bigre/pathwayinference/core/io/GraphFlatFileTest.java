/*
 * Round-trips a small pathway through GraphFlatFileExporter and GraphFlatFileImporter, once
 * through a string with predefined attributes and once through a file. pathway builds three nodes
 * and two arcs, with annotations on a compound, a reaction and an arc. The tests check the graph
 * shape, the arc direction and which annotations survive each route. A last check parses the text
 * Dummy into an empty graph of that name.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

public class GraphFlatFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static GraphDataLinker pathway() {
		Graph graph = Graph.newGraph("pathway");
		// The reaction identifier contains '>', and the assertions show it written and read back
		// unchanged on both routes.
		graph.addArc("a1", graph.addNode("C00022"), graph.addNode("R00200>"));
		graph.addArc("a2", graph.getNode("R00200>"), graph.addNode("C00074"));
		Data data = Data.newData("annotations");
		data.put("C00022", "ObjectType", "Compound");
		data.put("R00200>", "ObjectType", "Reaction");
		data.put("R00200>", "Label", "pyruvate kinase");
		data.put("R00200>", "Weight", 2.5);
		// An annotation on an arc rather than a node, which the string route carries as well.
		data.put("a1", "Weight", 1.0);
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
		gdl.addData(data);
		return gdl;
	}

	@Test
	public void roundTripsThroughAString() {
		// The three flags match the ones given to parseWithPredefAttribs below, so writer and
		// reader agree on the attributes.
		String text = new GraphFlatFileExporter(pathway()).exportToStringWithPredefAttribs(true, false, true);

		// The argument is not a file here. The graph read from the string is named inferred, while
		// in the Dummy case below the name comes from the text.
		GraphFlatFileImporter importer = new GraphFlatFileImporter("inferred");
		importer.parseWithPredefAttribs(text, true, false, true);
		GraphDataLinker read = importer.getParsedGraphDataLinker();

		assertEquals("inferred", read.getGraph().getIdentifier());
		assertEquals(3, read.getGraph().getNumNodes());
		Graph graph = read.getGraph();
		// a1 was added from C00022 to R00200>, so the head is the target and the tail the source.
		assertEquals("R00200>", graph.getHead(graph.getArc("a1")).getIdentifier());
		assertEquals("C00022", graph.getTail(graph.getArc("a1")).getIdentifier());
		assertEquals("Reaction", read.getDataAnnotation("R00200>", "ObjectType"));
		assertEquals(2.5, read.getDataAnnotation("R00200>", "Weight"));
		assertEquals(1.0, read.getDataAnnotation("a1", "Weight"));
		// With these flags the string route drops Label while keeping ObjectType and both Weights;
		// the file route below keeps Label.
		assertFalse(read.hasDataAnnotation("R00200>", "Label"));
	}

	@Test
	public void roundTripsThroughAFileAndReadsDummyAsNoGraph() {
		String location = new File(folder.getRoot(), "result.txt").getPath();
		// Written with the true flag and read back with plain parse, with no predefined attribute
		// list.
		new GraphFlatFileExporter(pathway()).exportToFile(location, true);

		GraphFlatFileImporter importer = new GraphFlatFileImporter(location);
		importer.parse();
		GraphDataLinker read = importer.getParsedGraphDataLinker();
		assertEquals("pathway", read.getGraph().getIdentifier());
		assertEquals(2, read.getGraph().getNumArcs());
		assertEquals("pyruvate kinase", read.getDataAnnotation("R00200>", "Label"));

		importer = new GraphFlatFileImporter("none");
		// The text Dummy alone gives a graph of that name with no nodes.
		importer.parseWithPredefAttribs("Dummy", true, false, false);
		assertEquals("Dummy", importer.getParsedGraphDataLinker().getGraph().getIdentifier());
		assertEquals(0, importer.getParsedGraphDataLinker().getGraph().getNumNodes());
	}
}
