package be.ac.valtevel.bigre.pathwayinference.core.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a main in its own JVM in a given working folder, as bin/run does. */
class JobRunner {

	/** Copies a fixture of src/test/resources/pathwayinference/d/ to the given file. */
	static void copyFixture(String name, File target) throws Exception {
		target.getParentFile().mkdirs();
		// The fixture is looked up on the class path. A missing name gives a null stream, and
		// Files.copy then throws a NullPointerException.
		try (InputStream in = JobRunner.class.getResourceAsStream("/pathwayinference/d/" + name)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Runs the main class in dir with the given JVM options; returns stdout and stderr. */
	static String run(File dir, String mainClass, String... jvmOptions) throws Exception {
		// Exports the JDK-internal XML packages to the class path of the child JVM.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED",
				"--add-exports", "java.xml/com.sun.org.apache.xerces.internal.jaxp=ALL-UNNAMED",
				"--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED"));
		command.addAll(Arrays.asList(jvmOptions));
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), mainClass));
		// stderr is merged into stdout and read to the end before waitFor, so the child cannot
		// block on a full pipe.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		// A non-zero exit fails the test, with the child's output as the message.
		assertEquals(output, 0, process.waitFor());
		return output;
	}
}
