package be.ac.garvevex.bsb.parsers.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Base of the line-wise parsers of delimited flat files. goThroughLines reads the input file line
 * by line (without the line break) and hands each line to processLine; the returned string is
 * written as it is to the output location, so processLine supplies the line break and an empty
 * string drops the line. Nothing is written when no output location is set. Lines starting with a
 * non-empty comment symbol are skipped. getLineCounter gives the number of lines processed before
 * the current one, so it is 0 for the first line.
 */
public abstract class GenericDelimFlatFileParser {

	private static Logger LOGGER = Logger.getLogger(GenericDelimFlatFileParser.class);

	private String _inputLocation;
	private String _outputLocation;
	private String _inputDelimiter;
	private String _outputDelimiter;
	private String _commentSymbol;
	private int _lineCounter;

	/**
	 * Sets the defaults: tab as input and output delimiter, no comment symbol, line counter 0.
	 */
	protected void init() {
		// Empty output location means no output file is written.
		_inputLocation = "";
		_outputLocation = "";
		_inputDelimiter = "\t";
		_outputDelimiter = "\t";
		_commentSymbol = "";
		_lineCounter = 0;
	}

	public abstract void parse();

	protected abstract String processLine(String line);

	protected void goThroughLines() {
		// Reset on every run, so the counter only reflects the latest file.
		_lineCounter = 0;
		BufferedWriter writer = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(getInputLocation()))) {
			// With a null or empty output location, processLine still runs for every line but
			// nothing is written.
			if(getOutputLocation() != null && !getOutputLocation().isEmpty()){
				writer = new BufferedWriter(new FileWriter(getOutputLocation()));
			}
			String line = null;
			while((line = reader.readLine()) != null){
				// Comment lines never reach processLine and are not counted. An empty comment
				// symbol disables skipping.
				if(!getCommentSymbol().isEmpty() && line.startsWith(getCommentSymbol())){
					continue;
				}
				String processedLine = processLine(line);
				if(writer != null){
					// Written as returned, with no delimiter or line break added.
					writer.write(processedLine);
				}
				// Incremented after processLine, so during the first line the counter is 0.
				_lineCounter++;
			}
		} catch (IOException e) {
			// Read and write errors are logged, not thrown. Lines already written stay in the
			// output file.
			LOGGER.error("Could not parse " + getInputLocation() + " into " + getOutputLocation() + ": " + e.getMessage());
		} finally {
			// Closed in finally, so buffered lines are flushed even when reading fails.
			if(writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					LOGGER.error("Could not close " + getOutputLocation() + ": " + e.getMessage());
				}
			}
		}
	}

	public int getLineCounter() {
		return _lineCounter;
	}

	public String getInputLocation() {
		return _inputLocation;
	}

	public void setInputLocation(String inputLocation) {
		this._inputLocation = inputLocation;
	}

	public String getOutputLocation() {
		return _outputLocation;
	}

	public void setOutputLocation(String outputLocation) {
		this._outputLocation = outputLocation;
	}

	public String getInputDelimiter() {
		return _inputDelimiter;
	}

	public void setInputDelimiter(String inputDelimiter) {
		this._inputDelimiter = inputDelimiter;
	}

	public String getOutputDelimiter() {
		return _outputDelimiter;
	}

	public void setOutputDelimiter(String outputDelimiter) {
		this._outputDelimiter = outputDelimiter;
	}

	public String getCommentSymbol() {
		return _commentSymbol;
	}

	public void setCommentSymbol(String commentSymbol) {
		this._commentSymbol = commentSymbol;
	}
}
