/*
 * Rewrites a tab-delimited file line by line, and under the uniform_set task wraps one column's
 * values in square brackets. Input and output locations, task and set column are set first, then
 * parse() hands the run to the parent's goThroughLines, with processLine overriding the parent's
 * per-line step.
 */
package be.ac.garvevex.bsb.parsers.util;

/**
 * Class providing utilities for specific tasks.
 */
public class SpecificTaskParser extends GenericDelimFlatFileParser {

	/**
	 * Constants
	 */
	public static String UNIFORM_SET_TASK = "uniform_set";
	
	/**
	 * Specific task to execute.
	 */
	private String _task = "";
	/**
	 * Zero-based index, into the tab-split fields, of the column that uniform_set brackets.
	 */
	private int _setColumn = 0;
	
	
	/**
	 * Constructor.
	 */
	public SpecificTaskParser(){
		super();
		super.init();
	}
	
	@Override
	public void parse() {
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		
		// The -1 limit keeps trailing empty fields, so the column count is preserved and an empty
		// set column becomes "[]".
		String [] split = line.split("\t", -1);
		String updatedLine = "";
		String setColValue = "";
		// Only lines with a positive getLineCounter() change; e.g. "a\tb\tx" with set column 2
		// becomes "a\tb\t[x]", while a value already starting with "[" stays as is.
		if (getTask().equals(UNIFORM_SET_TASK) && !(getLineCounter() <= 0)) {
			setColValue = split[getSetColumn()];
			if (!setColValue.startsWith("[")){
				setColValue = "["+setColValue+"]";
			}
			for (int i=0; i<split.length; i++){
				if (i!=getSetColumn()){
					updatedLine += "\t"+split[i];
				}else{
					updatedLine += "\t"+setColValue;
				}
			}
			if (updatedLine.startsWith("\t")){ // remove starting tab column delimiter
				updatedLine = updatedLine.replaceFirst("\t","");
			}
		}else{
			updatedLine = line;
		}
		// Every returned line, changed or not, ends with a newline.
		return updatedLine+"\n";
	}

	/**
	 * Getters and Setters
	 */
	public String getTask() {
		return _task;
	}

	public void setTask(String _task) {
		this._task = _task;
	}

	public int getSetColumn() {
		return _setColumn;
	}

	public void setSetColumn(int _setColumn) {
		this._setColumn = _setColumn;
	}

	/**
	 * Test method
	 */
	public static void main(String[] args) {
		
		// test input parameters
		int setCol = 3;
		String inputFile = "/Users/user/Results/Evaluation/evaluation_ensemble_17.gdl.txt";
		String outputFile = "/Users/user/Results/Evaluation/evaluation_ensemble_17.txt";
		
		SpecificTaskParser parser = new SpecificTaskParser();
		parser.setInputLocation(inputFile);
		parser.setOutputLocation(outputFile);
		parser.setTask(UNIFORM_SET_TASK);
		parser.setSetColumn(setCol);
		parser.parse();
	}
}
