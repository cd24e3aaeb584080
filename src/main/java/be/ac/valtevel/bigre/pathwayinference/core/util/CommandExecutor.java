package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * Runs an external command in a working directory, collects its standard output and standard
 * error (both drained while it runs) and waits for it to end.
 */
public class CommandExecutor implements Callable<Integer> {

	private static final Logger LOGGER = Logger.getLogger(CommandExecutor.class.getName());

	private String[] _command;
	private String _workingDirectory;
	private boolean _verbose;
	private String _output = "";
	private String _error = "";

	/**
	 * @param command the command and its arguments
	 * @param workingDirectory directory to run it in
	 * @param verbose log the command and its exit status
	 */
	public CommandExecutor(String[] command, String workingDirectory, boolean verbose) {
		_command = command;
		_workingDirectory = workingDirectory;
		_verbose = verbose;
	}

	/**
	 * Runs the command and waits for it.
	 * @return the exit status, or -1 if the command could not be run
	 */
	@Override
	public Integer call() {
		if (_verbose)
			LOGGER.info("Running " + String.join(" ", _command) + " in " + _workingDirectory);
		try {
			Process process = new ProcessBuilder(_command).directory(new File(_workingDirectory)).start();
			// Closing standard input gives a command that reads input an immediate end of stream
			// instead of a wait.
			process.getOutputStream().close();
			// Both streams are drained in their own threads, so a command that fills a pipe buffer
			// does not block before waitFor can return.
			StreamCollector output = new StreamCollector(process.getInputStream());
			StreamCollector error = new StreamCollector(process.getErrorStream());
			output.start();
			error.start();
			int status = process.waitFor();
			// Joining after waitFor makes sure all output written before exit has been read.
			output.join();
			error.join();
			_output = output.getContent();
			_error = error.getContent();
			if (_verbose)
				LOGGER.info("Exit status: " + status);
			return status;
		} catch (IOException e) {
			// On failure the error string holds the exception message instead of the command's
			// standard error.
			_error = e.getMessage();
			LOGGER.severe("Could not run " + String.join(" ", _command) + ": " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			_error = "Interrupted: " + e.getMessage();
		}
		// -1 marks a command that could not be run or was interrupted. It can also be a real exit
		// status, so getErrorString tells them apart.
		return -1;
	}

	/**
	 * @return what the command wrote to standard output
	 */
	public String getOutputString() {
		return _output;
	}

	/**
	 * @return what the command wrote to standard error
	 */
	public String getErrorString() {
		return _error;
	}

	/** reads a stream to its end */
	private static class StreamCollector extends Thread {

		private InputStream _stream;
		private ByteArrayOutputStream _content = new ByteArrayOutputStream();

		StreamCollector(InputStream stream) {
			_stream = stream;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[8192];
			int read;
			try {
				while ((read = _stream.read(buffer)) != -1)
					_content.write(buffer, 0, read);
				_stream.close();
			} catch (IOException e) {
				LOGGER.warning("Could not read process stream: " + e.getMessage());
			}
		}

		String getContent() {
			// Decodes with the platform's default charset.
			return _content.toString();
		}
	}
}
