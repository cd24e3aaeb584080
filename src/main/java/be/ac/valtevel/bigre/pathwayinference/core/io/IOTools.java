package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Static helpers to write, read, find and delete files. Failures are logged, never thrown, except by
 * readDataLines, whose callers each handle them their own way.
 */
public class IOTools {

	private static final Logger LOGGER = Logger.getLogger(IOTools.class.getName());

	/**
	 * Writes the content into the file at the given location, replacing what was there.
	 * @param content text to write
	 * @param location path of the file
	 */
	public static void exportStringToFile(String content, String location) {
		try {
			// FileWriter truncates an existing file and encodes with the platform default charset.
			BufferedWriter writer = new BufferedWriter(new FileWriter(location));
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			LOGGER.severe("Could not write file " + location + ": " + e.getMessage());
		}
	}

	/**
	 * Reads the whole content of a file.
	 * @param location path of the file
	 * @return the content of the file, or an empty string if it cannot be read
	 */
	public static String fileContentToString(String location) {
		try {
			// Decodes with the default charset, the one FileWriter uses when writing, so a file
			// written and read back on one platform keeps its text.
			return new String(Files.readAllBytes(new File(location).toPath()), Charset.defaultCharset());
		} catch (IOException e) {
			LOGGER.severe("Could not read file " + location + ": " + e.getMessage());
			// Callers cannot tell an unreadable file from an empty one.
			return "";
		}
	}

	/**
	 * Reads the data lines of a text file: the lines that, trimmed if asked, are neither empty nor start
	 * with the comment symbol.
	 * @param location path of the file
	 * @param commentSymbol start of a comment line
	 * @param trim whether each line is trimmed first
	 * @return the data lines in file order
	 * @throws IOException if the file cannot be read
	 */
	public static List<String> readDataLines(String location, String commentSymbol, boolean trim) throws IOException {
		List<String> lines = new ArrayList<String>();
		// readLine drops "\n" and "\r\n" endings, so they never reach the checks.
		BufferedReader reader = new BufferedReader(new FileReader(location));
		String line;
		while ((line = reader.readLine()) != null) {
			if (trim)
				line = line.trim();
			// The comment test runs after trimming only when trim is set. Untrimmed, an indented
			// "#" line or a line of blanks is kept.
			if (!line.equals("") && !line.startsWith(commentSymbol))
				lines.add(line);
		}
		reader.close();
		return lines;
	}

	/**
	 * @param fileName name of a file
	 * @param directory directory to look in
	 * @return true if the directory holds a file of that name
	 */
	public static boolean filePresentInDirectory(String fileName, String directory) {
		return new File(directory, fileName).isFile();
	}

	/**
	 * @param folderName name of a folder
	 * @param directory directory to look in
	 * @return true if the directory holds a folder of that name
	 */
	public static boolean folderPresentInDirectory(String folderName, String directory) {
		return new File(directory, folderName).isDirectory();
	}

	/**
	 * Deletes the named file in the directory, if it is there.
	 * @param fileName name of the file
	 * @param directory directory holding it
	 */
	public static void deleteFileInDirectory(String fileName, String directory) {
		File file = new File(directory, fileName);
		// A missing file is passed over silently; only a failed deletion is logged.
		if (file.isFile() && !file.delete())
			LOGGER.warning("Could not delete file " + file.getPath());
	}

	/**
	 * @param location path of a file
	 * @return the file name without its directories
	 */
	public static String getFileWithoutDir(String location) {
		return new File(location).getName();
	}
}
