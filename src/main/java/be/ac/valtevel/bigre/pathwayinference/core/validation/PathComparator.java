package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Parent class aimed at containing common element useful for
 * classes computing some difference between reference and
 * inferred pathways, whatever their precise incarnation
 * (mainly, either cluster or KGML based pathways)
 */
public class PathComparator {  

  public String DELIMITER = "\t";

  //~ Instance fields -------------------------------------------------------------------------
  /**
   * refers to a reference pathway;
   * note: a _referencePathway attribute is seen as a superfluous double
   * of the _referenceGraphDataLinker attribute that can be used to 
   * infer the reference pathway
   */
  protected String _referenceString;
  
  /** contains a representation of the graph based on the reference pathway*/
  protected GraphDataLinker _referenceGraphDataLinker;
  
  /**
   * should _inferredGraphDataLinker be null, then this is interpreted as meaning
   * that the inferred result should be considered as the empty set : no node are
   * selected, and as such, all reference nodes found in _referenceGraphDataLinker
   * are then false negative
   */
  protected GraphDataLinker _inferredGraphDataLinker;
  
  /** 
   * this contains a network from which the inferred result shall be extracted;
   * this is relevant should the inferred network not yet be defined
   */
  private GraphDataLinker _fullGraphDataLinker;
  
  /**
   * contains an inferred pathway representation;
   * as for the reference, very often, a string can simply be built upon
   * the inferred graph data linker, but this a more lenient approach because
   * it can sometimes be that a string is given as a parameter
   */
  protected String _inferredString;
  
  public boolean verbose = false;
  
  /** 
   * this field indicates whether both the reference and the inferred
   * pathways basically contain the same information: either nodes or edges
   */
  public boolean metabolicGraph = true;
  
  /**
   * some boolean validating that the different variables are set
   */
  protected boolean _referenceGDLSet = false,
  				 	_referenceStringSet = false,
  				 	_inferredGDLSet = false,
  				 	_inferredStringSet = false,
  				 	_fullGraphGDLSet = false;
  
  //~ Constructor ------------------------------------------------------------------
  public PathComparator(){
    
    // Starts with empty named graphs so that addReference has a linker to union onto. The getters
    // still replace these graphs until a set or add call raises the matching flag.
    _referenceString = new String();
    Graph referenceGraph = Graph.newGraph("reference graph");
    _referenceGraphDataLinker = GraphDataLinker.newGraphDataLinker ( referenceGraph );
    Graph inferredGraph = Graph.newGraph("inferred graph");
    _inferredGraphDataLinker = GraphDataLinker.newGraphDataLinker(inferredGraph);
    
  }
  
  //~ Methods --------------------------------------------------------------------------------
  
  
  // Reference related accessors and mutators
  
  /**
   * sets the reference graph
   * @param referenceGraphDataLinker
   */
  public void setReference(GraphDataLinker referenceGraphDataLinker){
    
    // Stores the result of BranoTix.copyGraphDataLinker rather than the argument, unlike
    // setFullGraphDataLinker.
    _referenceGraphDataLinker = BranoTix.copyGraphDataLinker( referenceGraphDataLinker ); 
    _referenceGDLSet = true;
    if(verbose)
      System.out.println( PathComparator.class.getName() + " Reference graph was set." );
    
  }
  
  
  /**
   * replaces the reference pathway in metabolite identifiers by the given reference pathway
   * @param reference the new reference pathway
   */
  public void setReference(String reference)
  {
    
    _referenceString = new String (reference);
    _referenceStringSet = true;
    if(verbose)
      System.out.println( PathComparator.class.getName() + " reference pathway set." );
    
  }
  
  
  /**
   * returns the literal content of the reference pathway
   * @return a string indicating the reference pathway
   */
  public String getReferenceString(){
  	
  	// Unless setReference(String) or addReference(String) ran, reading resets the string to "".
  	if (!(_referenceStringSet)) {
  		this._referenceString = "";
  	}
  	
    return _referenceString;
  }
  
  
  /**
   * @return the graph data linker of the reference pathway
   */
  public GraphDataLinker getReferenceGraphDataLinker(){
  	
  	// When no reference linker was set or added, the first read replaces the constructor's graph
  	// with a new linker named "empty GDL".
  	if (!(_referenceGDLSet)) {
  		this._referenceGraphDataLinker = GraphDataLinker.newGraphDataLinker ("empty GDL");
  	}
  	
    return _referenceGraphDataLinker;
  }
  
  
  /** 
   * same as setReference method, except add is supposed to be used when a path is composed 
   * of several subpaths
   */
  public void addReference(String reference)
  {
  	// Appended with no separator: adding "A" and then "B" gives "AB". A null argument throws
  	// NullPointerException.
  	_referenceString = _referenceString + new String (reference);
  	_referenceStringSet = true;
  }
  
  
  /**
   * adds a reference;
   * the argument of the method contains all what is for a reference pathway i.e. nodes and
   * edges
   * @param referenceGraphDataLinker additional reference GDL
   */
  public void addReference(GraphDataLinker referenceGraphDataLinker) {
    
    // The first call unions with the empty reference graph built by the constructor.
    _referenceGraphDataLinker = BranoTix.unionGraphDataLinker( _referenceGraphDataLinker,
                                                         		 referenceGraphDataLinker );
    _referenceGDLSet = true;
  }
  
  
  // Inferred related accessors and mutators
  
  /**
   * sets the inferred graph
   * @param inferredGraphDataLinker
   */
  public void setInferredGraphDataLinker(GraphDataLinker inferredGraphDataLinker){
    
    _inferredGraphDataLinker = BranoTix.copyGraphDataLinker( inferredGraphDataLinker ); 
    _inferredGDLSet = true;
    if(verbose)
      System.out.println( PathComparator.class.getName() + " inferred graph data linker set." );
    
  }
  
  
  /**
   * @return the inferred graph
   * @see javadoc of the constructor and/or attribute _inferredGraphDataLinker
   */
  public GraphDataLinker getInferredGraphDataLinker(){
    
    // Before any set, reading replaces the constructor's inferred graph with a new linker named
    // "empty GDL".
    if (!(_inferredGDLSet)) {
    	this._inferredGraphDataLinker = GraphDataLinker.newGraphDataLinker ("empty GDL");
    }
    
  	return _inferredGraphDataLinker;
  }
  
  
  /**
   * sets the sequence of identifiers corresponding to the inferred pathway
   * @param inferredPathway a pathway compatible with the reference pathway type
   */
  public void setInferredPathway (String inferredPathway)
  {
  	// Stored as given, unlike setReference(String), which builds a new String.
  	_inferredString = inferredPathway ;
  	_inferredStringSet = true;
  }
  

  /** @return the inferred pathway (should it be in string format) */
  public String getInferredPathwayString ()
  {
  	
    // Unless setInferredPathway ran, reading resets the string to "".
    if (!(_inferredStringSet)) {
    	this._inferredString = "";
    }
 
    return _inferredString;
  }
  
  
  /** 
   * simply sets _fullGraph:
   * it may be given at definition time
   * @param fullGraphDataLinker network from which the inferred network shall be extracted
   */
  public void setFullGraphDataLinker(GraphDataLinker fullGraphDataLinker){
    
    // Stored as given, with no copy, so changes to the caller's linker show up here.
    _fullGraphDataLinker = fullGraphDataLinker;
    _fullGraphGDLSet = true;
    
  }
  
  public GraphDataLinker getFullGraphDataLinker(){
  	
  	// Does not check _fullGraphGDLSet and returns null when no full graph was set.
  	return _fullGraphDataLinker;
  	
  }
  
  
}
