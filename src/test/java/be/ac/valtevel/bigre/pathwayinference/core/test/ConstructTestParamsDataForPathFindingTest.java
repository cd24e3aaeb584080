/*
 * Checks the E. coli builder of ConstructTestParamsDataForPathFinding on a four-node graph. The
 * test writes the two GDL files the builder reads into a temporary folder. It then starts this
 * class's own main in a child JVM with that folder as working directory. Finally it compares the
 * single line main prints with the expected START, END, REVERSE and weight entries.
 */
package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

public class ConstructTestParamsDataForPathFindingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs in a child JVM whose working directory holds the two graphs the E. coli builder reads
	 * by relative names; prints the START and END nodes, the REVERSE arcs and the arc weights.
	 */
	public static void main(String[] args) {
		GraphDataLinker gdl = ConstructTestParamsDataForPathFinding.constructEcoliTestGraphDataLinkerBioEdge();
		Data path = gdl.getDataById("path data");
		Data weights = gdl.getDataById("weights data");
		// A TreeSet sorts and deduplicates the lines, so the printout does not depend on the order
		// in which elements or arcs are iterated.
		TreeSet<String> lines = new TreeSet<String>();
		for (String element : path.getElements())
			for (String key : path.getAnnotations(element))
				if (!element.equals("params"))
					lines.add(element + " " + key);
		for (Arc arc : gdl.getGraph().getArcs())
			lines.add(arc.getIdentifier() + " weight " + weights.getAnnotation(arc.getIdentifier(), "weight"));
		System.out.println(String.join(";", lines));
	}

	@Test
	public void ecoliBuilderFindsStartAndEndByKeggId() throws Exception {
		// C00049 -> R1> -> C00047, and the reverse reaction node R1< the other way
		Graph graph = Graph.newGraph("ecoli");
		Data data = Data.newData("ids");
		// R1> and R1< share one PublicId, as the two directions of one reaction; the two compounds
		// carry the ids the builder looks up for its start and end.
		for (String[] node : new String[][] { { "aMAZE-asp", "C00049" }, { "aMAZE-lys", "C00047" },
				{ "R1>", "R00001" }, { "R1<", "R00001" } }) {
			graph.addNode(node[0]);
			data.put(node[0], "ReferencedObject.PublicId", node[1]);
		}
		graph.addArc("s1", graph.getNode("aMAZE-asp"), graph.getNode("R1>"));
		graph.addArc("p1", graph.getNode("R1>"), graph.getNode("aMAZE-lys"));
		graph.addArc("s2", graph.getNode("aMAZE-lys"), graph.getNode("R1<"));
		GraphDataLinker ecoli = GraphDataLinker.newGraphDataLinker(graph);
		ecoli.addData(data);
		// GDLfiles must exist before save writes into it.
		new File(folder.getRoot(), "GDLfiles").mkdir();
		ecoli.save(new File(folder.getRoot(), "GDLfiles/allAnnotatedPathwaysInEcoliWithKeggIds.gdl").getPath());
		// This second file lists R1< alone and is saved in the folder root, not under GDLfiles.
		Graph reverse = Graph.newGraph("reverse");
		reverse.addNode("R1<");
		GraphDataLinker.newGraphDataLinker(reverse)
				.save(new File(folder.getRoot(), "ecoli_processes_reverseReactions.gdl").getPath());

		List<String> command = new ArrayList<String>();
		// The child uses the same Java installation and classpath; the add-exports options open
		// internal XML packages of java.xml to classpath code, as JobRunner does.
		command.add(System.getProperty("java.home") + "/bin/java");
		for (String pkg : new String[] { "dom", "jaxp" })
			command.add("--add-exports=java.xml/com.sun.org.apache.xerces.internal." + pkg + "=ALL-UNNAMED");
		command.add("--add-exports=java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(ConstructTestParamsDataForPathFindingTest.class.getName());
		// Standard error is kept apart so that only the printed line reaches the comparison.
		Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(false).start();
		// readAllBytes returns once the child closes its output; trim removes the newline that
		// println added.
		String output = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(0, process.waitFor());

		// weights are the degree of the arc's head; only the reverse reaction's arcs are REVERSE
		assertEquals("aMAZE-asp START;aMAZE-lys END;p1 weight 2;s1 weight 2;s2 REVERSE;s2 weight 1", output);
	}
}
