/*
 * Loads a fixture experiment into the evaluation database, prepares its table rows and columns
 * with HTMLTablePreparer and writes them with ResultTableHTMLWriter. It then inspects the HTML,
 * the dot files and the PNG pictures produced. Both tests go through writeTable, which sets the
 * dot command property and points ROOT_DIRECTORY at the temporary folder before writing. cleanUp
 * clears that property and deletes the fixture rows. The tests differ only in whether the
 * annotated pathway column is shown, and the dot checks show that this decides whether graphs are
 * coloured.
 */
package be.ac.valtevel.bigre.pathwayinference.core.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationFixtures;

/**
 * The job of HTMLTablePreparer.main and ResultTableHTMLWriter.main: the HTML tree with dot graphs
 * and their pictures, drawn by the installed dot (setting dot.command).
 */
public class HTMLTableJobTest {

	/**
	 * Experiment id of the fixture rows, loaded in writeTable and deleted after each test.
	 */
	private static final int EXP_UNID = 9204;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void cleanUp() throws Exception {
		System.clearProperty(ResultTableHTMLWriter.DOT_COMMAND_PROPERTY);
		EvaluationFixtures.delete(EXP_UNID);
	}

	@Test
	public void writesHtmlTreeWithPictures() throws Exception {
		String html = writeTable(true);
		// Read after writeTable, which has already pointed it at the temporary folder.
		File root = new File(ResultTableHTMLWriter.ROOT_DIRECTORY);
		assertTrue(html, html.contains("<td>toy pathway</td>"));
		assertTrue(html, html.contains("Pathway inference failure!"));
		assertTrue(html, html.contains("Configuration of experiment " + EXP_UNID));
		assertPicture(new File(root, "AnnotatedGraphs/toy_pathway.gdl_0.png"));
		// The graph picture's name is found from its link in the HTML; group(1) is the base name
		// used to open the matching .dot file.
		Matcher link = Pattern.compile("Graphs/toyTable/([^\"]*)\\.png").matcher(html);
		assertTrue(html, link.find());
		assertPicture(new File(root, link.group()));
		String dot = Files.readString(new File(root, "Graphs/toyTable/" + link.group(1) + ".dot").toPath());
		// Red, green and blue fills and the C4 label appear when the annotated column is shown;
		// the other test checks that red is absent.
		assertTrue(dot, dot.contains("\"fillcolor\" = \"red\"") && dot.contains("\"fillcolor\" = \"green\"")
				&& dot.contains("\"fillcolor\" = \"blue\"") && dot.contains("\"label\" = \"name of C4\""));
		assertEquals(2, new File(root, "Documents/toyTable").list().length);
	}

	@Test
	public void graphColumnWithoutAnnotatedColumnIsDrawnUncolored() throws Exception {
		String html = writeTable(false);
		File root = new File(ResultTableHTMLWriter.ROOT_DIRECTORY);
		Matcher link = Pattern.compile("Graphs/toyTable/([^\"]*)\\.png").matcher(html);
		assertTrue(html, link.find() && !html.contains("AnnotatedGraphs"));
		assertPicture(new File(root, link.group()));
		String dot = Files.readString(new File(root, "Graphs/toyTable/" + link.group(1) + ".dot").toPath());
		assertTrue(dot, !dot.contains("\"fillcolor\" = \"red\""));
	}

	/** Writes the table of the fixture experiment, with or without its annotated pathway column. */
	private String writeTable(boolean showAnnotatedPathways) throws Exception {
		EvaluationFixtures.load(EXP_UNID);
		File pathways = EvaluationFixtures.referenceFolder(folder.getRoot());
		// The program ResultTableHTMLWriter uses to draw the pictures; cleanUp clears the property
		// again.
		System.setProperty(ResultTableHTMLWriter.DOT_COMMAND_PROPERTY, "/usr/bin/dot");

		HTMLTablePreparer preparer = new HTMLTablePreparer(new ArrayList<String>(Arrays.asList(pathways.getPath())),
				new ArrayList<Integer>(Arrays.asList(EXP_UNID)));
		// Index 0 is the single pathway folder given to the preparer, and its flag decides whether
		// the annotated column is produced.
		preparer.getShowAnnotatedPathways().set(0, showAnnotatedPathways);
		preparer.prepare();
		HashMap<String, Object> tableConfig = new HashMap<String, Object>();
		tableConfig.put(ResultTableHTMLWriter.SHOW_BORDER, true);
		tableConfig.put(ResultTableHTMLWriter.TABLE_HEADER, "toy results");
		ResultTableHTMLWriter writer = new ResultTableHTMLWriter("toyTable", tableConfig);
		writer.setReferenceMetabolicGraphDataLinker(EvaluationFixtures.metabolicGraph());
		// Set before resultsToTable, which writes under it; being static, it stays set after the
		// test.
		ResultTableHTMLWriter.ROOT_DIRECTORY = new File(folder.getRoot(), "root").getPath();
		writer.setPathways(preparer.getTableRows());
		writer.setTableColumns(preparer.getTableColumns());
		writer.resultsToTable();
		return Files.readString(new File(ResultTableHTMLWriter.ROOT_DIRECTORY, "toyTable.html").toPath());
	}

	private static void assertPicture(File png) throws Exception {
		// A PNG file starts with a signature whose second byte is 'P', so this rejects missing,
		// empty or text files.
		assertTrue(png.getPath(), png.isFile() && Files.readAllBytes(png.toPath())[1] == 'P');
	}
}
