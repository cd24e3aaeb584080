package be.ac.valtevel.bigre.pathwayinference.core.core;

import java.io.File;

/**
 * Constants shared by the pathway inference packages.
 */
public class PathwayinferenceConstants {

	/** separator between a directory and the name of a file in it */
	public static final String PATH_SEPARATOR = File.separator;

}
