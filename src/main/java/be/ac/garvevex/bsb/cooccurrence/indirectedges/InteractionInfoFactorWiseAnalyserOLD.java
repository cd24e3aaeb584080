/*
 * Reads tab-delimited tables from every entry of a root folder, keeps the rows whose third column
 * equals the chosen factor, and stores one value per edge in a shared map.
 * plotValueDistributionForFactor loads the tables first, then prints summary statistics of the
 * stored values and asks R to draw a histogram of them at the given location. The map is reused
 * until setFactor clears the loaded flag; setRootFolder and setValueToAnalyse leave the flag
 * alone. A connection passed to setRConnection stays open after plotting, while one fetched
 * internally is closed. main runs this for a fixed set of factors over one shared connection.
 */
package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.IRConnectionManager;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class InteractionInfoFactorWiseAnalyserOLD implements IRConnectionManager{
	
	/**
	 * The only analysed value that processLine handles; it reads that value from the fifth column.
	 */
	public static String INTERACTION_INFO = "interaction information";
		
	public static String DEFAULT_VALUE = INTERACTION_INFO;
	
	private String _rootFolder;
	private String _factor;
	private String _valueToAnalyse;
	
	/**
	 * Keys are "node1->node2" followed by the table's file name without ".tab", so one edge in two
	 * tables gives two entries, while a repeated edge within one table keeps its last value.
	 */
	private Map<String, Double> _edgeVsValue;
	private boolean _tablesLoaded = false;
	
	private RConnection _rConnection;
	/**
	 * True only for a connection given from outside, and it decides whether plotting closes the
	 * connection afterwards.
	 */
	private boolean _rConnectionSet = false;
		
	public InteractionInfoFactorWiseAnalyserOLD(){
		this._valueToAnalyse = "";
		this._rootFolder = "";
		this._factor = "";
		this._edgeVsValue = new HashMap<String, Double>();
	}
	
	/**
	 * An inner class, so processLine can write straight into the outer _edgeVsValue and read the
	 * outer factor and value type.
	 */
	private class InteractionInfoTableLoader extends GenericDelimFlatFileParser{
		private String _tableName;
		
		public InteractionInfoTableLoader(){
			this._tableName = "";
			super.init();
		}

		@Override
		public void parse() {
			// For an input ending in "tableA.tab" the table name becomes "tableA".
			this._tableName = IOTools.getFileWithoutDir(super.getInputLocation()).replace(".tab", "");
			super.setInputDelimiter("\t");
			super.setCommentSymbol("#");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// Every line needs at least three columns to reach the factor; a matching row needs
			// five when interaction information is analysed.
			String[] splitted = line.split(super.getInputDelimiter());
			// parse node1->node2, add tablename
			String edge = splitted[0]+"->"+splitted[1];
			edge+=this._tableName;
			String factor = splitted[2];
			if(factor.equals(getFactor())){
				// For any other value type the edge is still stored, with NaN as its value.
				Double value = Double.NaN;
				if(getValueToAnalyse().equals(INTERACTION_INFO)){
					value = Double.parseDouble(splitted[4]);
				}else{
					System.err.println("Value "+getValueToAnalyse()+" not supported!");
				}
				
				_edgeVsValue.put(edge,value);
			}
			return "";
		}
		
	}
	
	/**
	 * Parses every entry of the root folder once per factor, dropping the previous factor's values;
	 * setFactor clears the loaded flag so the next plot reloads.
	 */
	private void loadTables(){
		if(!this._tablesLoaded){
			this._edgeVsValue.clear();
			File root = new File(getRootFolder());
			// Every entry that list() returns, not only ".tab" files, is parsed as a table.
			for(String child: root.list()){
				InteractionInfoTableLoader loader = new InteractionInfoTableLoader();
				loader.setInputLocation(getRootFolder()+File.separator+child);
				System.out.println("Collecting values for factor "+this.getFactor()+" in table "+child);
				loader.parse();
			}
			this._tablesLoaded = true;
		}
	}
	
	public void plotValueDistributionForFactor(String plotLocation){
		loadTables();
		if(!this._edgeVsValue.isEmpty()){
			// Values go into the vector in map iteration order, which does not affect the
			// statistics.
			DoubleMatrix1D vector = new DenseDoubleMatrix1D(this._edgeVsValue.keySet().size());
			int index =0;
			for(String edge : this._edgeVsValue.keySet()){
				vector.set(index, this._edgeVsValue.get(edge));
				index++;
			}
			System.out.println("Found "+vector.size()+" edges for factor "+this.getFactor());
			System.out.println("Mean="+StatsProvider.getMean(vector, false));
			System.out.println("Median="+StatsProvider.getMedian(vector, false));
			System.out.println("Sd="+StatsProvider.getSD(vector, false));
			System.out.println("Max="+StatsProvider.getMax(vector, false));
			System.out.println("Min="+StatsProvider.getMin(vector, false));
			double nonPosEntries = StatsProvider.getNumberNonPositiveEntries(vector);
			System.out.println("Number of non-positive values="+nonPosEntries);
			// The percentage is count divided by one hundredth of the total: 30 non-positive
			// values among 200 edges gives 30 / 2.0 = 15%.
			double total = Integer.valueOf(vector.size()).doubleValue();
			double onePerc = total/100.0;
			double percNonPosEntries = nonPosEntries/onePerc;
			System.out.println("Percentage of non-positive values="+percNonPosEntries+"%");
			
			
			try {
				// A connection fetched here is not marked as set, so the finally block closes it
				// after plotting.
				if(!isRConnectionSet()){
					setInternalRConnection(RConnectionProvider.getInstance());
				}
				// Assigns a static default in PlotTools, so the FD break rule also applies to
				// later histograms drawn elsewhere.
				PlotTools.HIST_BREAK_DEFAULT = PlotTools.HIST_BREAK_FD;
				PlotTools.plotHistogramUsingR(plotLocation, vector, false, getValueToAnalyse()+" values for factor " + getFactor(), getValueToAnalyse(), false, 0);
				
			} catch (REngineException e) {
				
				e.printStackTrace();
				if(!this.isRConnectionSet() && getRConnection() != null){
					getRConnection().close();
				}
			} finally {
				if(!this.isRConnectionSet() && getRConnection() != null){
					getRConnection().close();
				}
			}
		}else{
			System.err.println("Not a single edge found for factor "+this.getFactor()+" in root folder "+this.getRootFolder()+"!");
		}
	}

	public String getFactor() {
		return _factor;
	}

	/**
	 * Clearing the flag makes the next loadTables call re-read all tables for the new factor.
	 */
	public void setFactor(String _factor) {
		this._factor = _factor;
		this._tablesLoaded= false;
	}

	public String getRootFolder() {
		return _rootFolder;
	}

	public void setRootFolder(String _rootFolder) {
		this._rootFolder = _rootFolder;
	}

	public String getValueToAnalyse() {
		return _valueToAnalyse;
	}

	public void setValueToAnalyse(String _valueToAnalyse) {
		this._valueToAnalyse = _valueToAnalyse;
	}
	
	/**
	 * Unlike setRConnection, this leaves _rConnectionSet false, so the connection counts as owned
	 * by this object and is closed after use.
	 */
	private void setInternalRConnection(RConnection rConnection){
		this._rConnection = rConnection;
	}

	@Override
	public void setRConnection(RConnection rConnection) {
		this._rConnection = rConnection;
		this._rConnectionSet = true;
	}

	@Override
	public RConnection getRConnection() {
		return this._rConnection;
	}

	@Override
	public boolean isRConnectionSet() {
		return this._rConnectionSet;
	}

	public static void main(String[] args){
		String rootFolder ="/home/analyst/Documents/Results/TARA-bio-abio-september-2013/Output/InteractionInfo/absoluteThreshold0";
		InteractionInfoFactorWiseAnalyserOLD analyser = new InteractionInfoFactorWiseAnalyserOLD();
		Set<String> factors = new HashSet<String>();
		factors.add("Mean_Lat");
		factors.add("Mean_Long");
		factors.add("Mean_Salinity");
		factors.add("Mean_Oxygen");
		factors.add("Mean_Nitrate_sensor");
		factors.add("Mean_Chloro_HPLC");
		factors.add("Mean_Fcdom");
		factors.add("Mean_Beam_c_particles_1");
		factors.add("Mean_Flux_150");
		factors.add("NO2");
		factors.add("PO4");
		factors.add("NO2NO3");
		factors.add("SI");
		
		RConnection rConnection;
		try {
			rConnection = RConnectionProvider.getInstance();
			// HashSet gives no fixed order of factors; since the shared connection is passed
			// through setRConnection, each plot leaves it open for the next factor.
			for(String factor : factors){
				System.out.println("Pocessing factor "+factor);
				analyser.setFactor(factor);
				analyser.setRootFolder(rootFolder);
				analyser.setValueToAnalyse(INTERACTION_INFO);
				analyser.setRConnection(rConnection);
				String rootFolderPlots ="/home/analyst/Documents/Results/TARA-bio-abio-september-2013/Output/FactorwisePlots";
				// For factor "PO4" the file name becomes
				// "distribution_interaction_information_PO4.pdf".
				String plotLocation = rootFolderPlots+"/distribution_"+analyser.getValueToAnalyse().replace(" ", "_")+"_"+analyser.getFactor()+".pdf";
				analyser.plotValueDistributionForFactor(plotLocation);
			}
		} catch (RserveException e) {
			
			e.printStackTrace();
			
		}

	}

}
