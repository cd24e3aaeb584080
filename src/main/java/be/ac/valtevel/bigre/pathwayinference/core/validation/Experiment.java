package be.ac.valtevel.bigre.pathwayinference.core.validation;

import java.util.Date;
import java.util.HashSet;

/**
 * At least the comparison experiment (rea versus reaper) saves information
 * on the graph built from the identifiers of pathway nodes and on the requeriments
 */
public class Experiment {

  /** identifies the date at which the experiment was carried out*/
	private Date _date;
	private String _pathwayDB;
	private String _pathwayOrg;
	private String _graphDB;
	private boolean _graphAll;
	private HashSet<String> _graphOrg;
	private HashSet<String> _algorithms;
	private String _seedSelectionModus;
	private int _graphStructure;
	private String _mainSideAnnotation;
	private String _subreactionType;
	private boolean _ubicompoundsFiltered;
	
	/** initializes strings with the empty string, sets with empty sets and date with the current date*/
	public Experiment ()
	{
		// Strings and sets must be non-null so that isEmpty can call equals and isEmpty without
		// null checks. _graphAll is not set here and keeps Java's default of false.
		this.setDate(new Date());
		this.setPathwayDB("");
		this.setPathwayOrg("");
		this.setGraphDB("");
		this.setGraphOrg(new HashSet<String>());
		this.setAlgorithms(new HashSet<String>());
		this.setSeedSelectionModus("");
		this.setGraphStructure(0);
		this.setMainSideAnnotation("");
		this.setSubreactionType("");
		this.setUbicompoundsFiltered(false);
	}
	
  /**
   * @return true if the experiment contains nothing at all
   */
  public boolean isEmpty(){
  	boolean isEmpty = false ; 
  	  
  	// Only the pathway and graph sources, graph organisms and algorithms count. An experiment with
  	// only the date, graphAll, seed modus, graph structure, annotation, subreaction type or
  	// filtering flag set is still empty. Any of the checked values set to null makes this throw
  	// NullPointerException.
  	if(this.getPathwayDB().equals("") &&
  	        this.getGraphDB().equals("") &&
  	        this.getGraphOrg().isEmpty() &&
  	        this.getPathwayOrg().equals("") &&
  	        this.getAlgorithms().isEmpty())
  		isEmpty = true;
	
  	return isEmpty;
  }
	
	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
	  // Enforced only when assertions are enabled with -ea; otherwise a null date is stored.
	  assert(date!=null);
		this._date = date;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return _date;
	}

	/**
	 * @param pathwayDB the pathwayDB to set
	 */
	public void setPathwayDB(String pathwayDB) {
		this._pathwayDB = pathwayDB;
	}

	/**
	 * @return the pathwayDB
	 */
	public String getPathwayDB() {
		return _pathwayDB;
	}

	/**
	 * @param pathwayOrg the pathwayOrg to set
	 */
	public void setPathwayOrg(String pathwayOrg) {
		this._pathwayOrg = pathwayOrg;
	}

	/**
	 * @return the pathwayOrg
	 */
	public String getPathwayOrg() {
		return _pathwayOrg;
	}

	/**
	 * @param graphDB the graphDB to set
	 */
	public void setGraphDB(String graphDB) {
		this._graphDB = graphDB;
	}

	/**
	 * @return the graphDB
	 */
	public String getGraphDB() {
		return _graphDB;
	}

	/**
	 * @param graphAll the graphAll to set
	 */
	public void setGraphAll(boolean graphAll) {
		this._graphAll = graphAll;
	}

	/**
	 * @return a boolean indicating whether to use all graphs of the graph DB
	 */
	public boolean isGraphAll() {
		return _graphAll;
	}

	/**
	 * @param graphOrg the graphOrg to set
	 */
	public void setGraphOrg(HashSet<String> graphOrg) {
		// Stores the given set itself, so later changes by the caller show up here.
		this._graphOrg = graphOrg;
	}

	/**
	 * @return the graphOrg
	 */
	public HashSet<String> getGraphOrg() {
		return _graphOrg;
	}

	/**
	 * @param algorithms algorithm actually used
	 */
	public void setAlgorithms(HashSet<String> algorithms) {
		this._algorithms = algorithms;
	}

	/**
	 * @return the algorithm actually used
	 */
	public HashSet<String> getAlgorithms() {
		return _algorithms;
	}

	/**
	 * @param seedSelectionModus the seedSelectionModus to set
	 */
	public void setSeedSelectionModus(String seedSelectionModus)
	{
		this._seedSelectionModus = seedSelectionModus;
	}

	/**
	 * @return the seedSelectionModus
	 */
	public String getSeedSelectionModus() {
		return _seedSelectionModus;
	}

	/**
	 * @param graphStructure the graphStructure to set
	 */
	public void setGraphStructure(int graphStructure) {
		this._graphStructure = graphStructure;
	}

	/**
	 * @return the graphStructure
	 */
	public int getGraphStructure() {
		return _graphStructure;
	}

	/**
	 * @param mainSideAnnotation the mainSideAnnotation to set
	 */
	public void setMainSideAnnotation(String mainSideAnnotation) {
		this._mainSideAnnotation = mainSideAnnotation;
	}

	/**
	 * @return the mainSideAnnotation
	 */
	public String getMainSideAnnotation() {
		return _mainSideAnnotation;
	}

	/**
	 * @param _subreactionType the _subreactionType to set
	 */
	public void setSubreactionType(String _subreactionType) {
		this._subreactionType = _subreactionType;
	}

	/**
	 * @return the _subreactionType
	 */
	public String getSubreactionType() {
		return _subreactionType;
	}

	/**
	 * @param _ubicompoundsFiltered the _ubicompoundsFiltered to set
	 */
	public void setUbicompoundsFiltered(boolean _ubicompoundsFiltered) {
		this._ubicompoundsFiltered = _ubicompoundsFiltered;
	}

	/**
	 * @return the _ubicompoundsFiltered
	 */
	public boolean isUbicompoundsFiltered() {
		return _ubicompoundsFiltered;
	}
	
}
