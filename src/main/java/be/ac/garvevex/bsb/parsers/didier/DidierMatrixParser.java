/*
 * Converts a space-delimited numeric matrix file into a tab-delimited one. The base class feeds
 * each line to processLine. In time-series mode the first column is treated as time: its values
 * get a "time_" prefix, and a generated header row is emitted before the first line.
 */
package be.ac.garvevex.bsb.parsers.didier;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

public class DidierMatrixParser extends GenericDelimFlatFileParser{

	private boolean _timeSeries = false;
	
	public DidierMatrixParser(){
		super.init();
	}

	@Override
	public void parse() {
		super.setInputDelimiter(" ");
		super.setOutputDelimiter("\t");
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		line = line.trim();
		String[] splitted = line.split(getInputDelimiter());
		String processedLine = "";
		// The header's taxon count is the number of non-empty tokens minus the time column. For "0
		// 1.5 2" there are three tokens, which gives "col_names taxon_0 taxon_1". That first line
		// is still emitted as data after the header.
		if(super.getLineCounter() == 0 && isTimeSeries()){//header line
			int colNumber = 0;
			for(String split:splitted){
				split = split.trim();
				if(!split.isEmpty())
					colNumber++;
			}
			System.out.println("column number = " + colNumber);
			processedLine += "col_names";
			for(int index = 0; index < colNumber - 1; index++)
				processedLine += "\t" + "taxon_" + index; 
			processedLine += "\n";
		}
		int counter = 0;
		for(String split:splitted){
			split = split.trim();
			if(counter == 0 && isTimeSeries())//first column = time column in time series
				processedLine += "time_"+ split;
			// Repeated spaces produce empty tokens, which are skipped here.
			if((counter > 0 || !isTimeSeries()) && !split.isEmpty())
				processedLine += super.getOutputDelimiter() + split;
			counter ++;
		}
		// Without a time column, each line starts with a delimiter; the first one is removed.
		if(processedLine.startsWith(super.getOutputDelimiter()))
			processedLine = processedLine.replaceFirst(super.getOutputDelimiter(), "");
		processedLine += "\n";
		return processedLine;
	}
	
	public void setTimeSeries(boolean isTimeSeries){
		_timeSeries = isTimeSeries;
	}
	
	public boolean isTimeSeries(){
		return _timeSeries;
	}
	
	public static void main(String[] args){
		String didierMatrixLocation = "/Users/user1/Data/Collaborations/Lasso-Evaluation/GLVE03_1/oriData/a.dat";
		DidierMatrixParser parser = new DidierMatrixParser();
		parser.setInputLocation(didierMatrixLocation);
		parser.setTimeSeries(false);
		parser.setOutputLocation("a_01.dat");
		parser.parse();
	}
}
