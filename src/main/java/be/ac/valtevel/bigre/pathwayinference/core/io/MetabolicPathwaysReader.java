package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Logger;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Reads every pathway file (*.gdl) of a directory, in alphabetical order of the file names. The
 * graph identifier of each pathway is set to its file name (e.g. "glycolysis.gdl"). The files are
 * read once, at the first call of readPathwayFilesInDirectory or getGraphDataLinkerVector.
 */
public class MetabolicPathwaysReader {

	private static final Logger LOGGER = Logger.getLogger(MetabolicPathwaysReader.class.getName());

	private static final String PATHWAY_FILE_EXTENSION = ".gdl";

	private String _directory;
	private Vector<GraphDataLinker> _pathways;

	/**
	 * @param directory directory holding the pathway files
	 */
	public MetabolicPathwaysReader(String directory) {
		_directory = directory;
	}

	/**
	 * Reads the pathway files, unless they were read before.
	 */
	public void readPathwayFilesInDirectory() {
		if (_pathways != null)
			return;
		// Set before listing, so a failed listing leaves an empty vector and is not retried.
		_pathways = new Vector<GraphDataLinker>();
		String[] fileNames = new File(_directory).list();
		if (fileNames == null) {
			LOGGER.severe("Could not list pathway directory " + _directory);
			return;
		}
		// File.list returns names in no fixed order; sorting makes the pathway order repeatable.
		Arrays.sort(fileNames);
		for (String fileName : fileNames) {
			File file = new File(_directory, fileName);
			// The extension test is case-sensitive, and a directory named "x.gdl" is skipped.
			if (!fileName.endsWith(PATHWAY_FILE_EXTENSION) || !file.isFile())
				continue;
			GraphDataLinker pathway = GraphDataLinker.newGraphDataLinker(file.getPath());
			// Overrides any identifier stored in the file.
			pathway.getGraph().setIdentifier(fileName);
			_pathways.add(pathway);
		}
	}

	/**
	 * @return the pathways of the directory, read at the first call
	 */
	public Vector<GraphDataLinker> getGraphDataLinkerVector() {
		readPathwayFilesInDirectory();
		return _pathways;
	}
}
