package be.ac.valtevel.scmbb.snow.graph.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The {@link GraphDataLinkerMerger} merge graphs presenting identical
 * ids and combines their annotations in one.
 */
public class GraphDataLinkerMerger
{

  /**
   * Construct a new {@link GraphDataLinkerMerger}.
   */
  public GraphDataLinkerMerger()
  {
    super();
    // Input and output start as the same placeholder linker, holding a graph "graph" and one Data
    // "data". Callers replace the input. Only subclasses can replace the output.
    init();
  }
  
  /**
   * Initialize the current graphDataLinkerMerger.
   */
  protected void init()
  {
    Graph graph = Graph.newGraph("graph");
    Data data = Data.newData("data");
    GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
    gdl.addData(data);
    setOutputGraphDataLinker(gdl);
    setInputGraphDataLinker(gdl);
  }  // init() : void
  
  /** The output graphDataLinker of the current graph merger. **/
  private GraphDataLinker _outputGraphDataLinker = null;
  /** The input graphDataLinker of the current graph merger. **/
  private GraphDataLinker _inputGraphDataLinker = null;
  /** The default merge mechanism. **/
  private GraphDataLinkerMergeMechanism _defaultMergeMechanism = GraphDataLinkerMergeMechanism.SMART;
  /** The merge mechanisms associated with annotation keys. **/
  private HashMap<String, GraphDataLinkerMergeMechanism> _mergeMechanismMap = new HashMap<String, GraphDataLinkerMergeMechanism>();
  
  /**
   * @return the output {@link GraphDataLinker} of the current mergers.
   */
  public GraphDataLinker getOutputGraphDataLinker()
  {
    assert _outputGraphDataLinker != null;
    
    return _outputGraphDataLinker;
  }  // getOutputGraphDataLinker() : GraphDataLinker
  
  /**
   * Set the output {@link GraphDataLinker} of the current mergers.
   * @param graphDataLinker the output graphDataLinker.
   */
  protected void setOutputGraphDataLinker(GraphDataLinker graphDataLinker)
  {
    assert graphDataLinker != null;
    // The output needs at least one Data, because getOutputData writes every merged annotation
    // into the first one.
    assert graphDataLinker.getDatas().size() > 0;

    _outputGraphDataLinker = graphDataLinker;
    assert getOutputGraphDataLinker() == graphDataLinker;
  }

  /**
   * @return the input {@link GraphDataLinker} of the current mergers.
   */
  public GraphDataLinker getInputGraphDataLinker()
  {
    assert _inputGraphDataLinker != null;
    
    return _inputGraphDataLinker;
  }  // getInputGraphDataLinker() : GraphDataLinker
  
  /**
   * Set the input {@link GraphDataLinker} of the current mergers.
   * @param inputGraphDataLinker the input graphDataLinker.
   */
  public void setInputGraphDataLinker(GraphDataLinker inputGraphDataLinker)
  {
    assert inputGraphDataLinker != null;

    _inputGraphDataLinker = inputGraphDataLinker;
    assert getInputGraphDataLinker() == inputGraphDataLinker;
  }
  
  /**
   * Associate the given merge mechanism with the given key.
   * @param annotation the annotation to which is associated the given mechanism.
   * @param mergeMechanism the mechanism used for merging the input and output
   *        annotations associated with the given key.
   */
  public void setMergeMechanism(String annotation, GraphDataLinkerMergeMechanism mergeMechanism)
  {
    assert annotation != null;
    assert mergeMechanism != null;

    // Replaces any mechanism already set for this key.
    getMergeMechanismMap().put(annotation, mergeMechanism);
    assert getMergeMechanismMap().containsKey(annotation);
  }
  
  /**
   * @param annotation the annotation associated with the wanted merge mechanism.
   * @return the merge mechanism associated with the given key. If no
   *        mechanism is associated with the given key, the default mergeMechanism
   *        is returned.
   */
  public GraphDataLinkerMergeMechanism getMergeMechanism(String annotation)
  {
    assert annotation != null;
   
    GraphDataLinkerMergeMechanism result = null;
    
    HashMap<String, GraphDataLinkerMergeMechanism> mergeMechanismMap = getMergeMechanismMap();
    
    // Keys without an explicit mechanism fall back to the default, which starts as SMART.
    if(mergeMechanismMap.containsKey(annotation))
      result = getMergeMechanismMap().get(annotation);
    else
      result = getDefaultMergeMechanism();
   
    assert result != null;
    return result;
  }
  
  /**
   * @return the default merge mechanism.
   */
  public GraphDataLinkerMergeMechanism getDefaultMergeMechanism()
  {
    assert _defaultMergeMechanism != null;
    
    return _defaultMergeMechanism;
  }

  /**
   * Set the default merge mechanism.
   * @param defaultMergeMechanism the default merge mechanism.
   */
  public void setDefaultMergeMechanism(GraphDataLinkerMergeMechanism defaultMergeMechanism)
  {
    assert defaultMergeMechanism != null;
    _defaultMergeMechanism = defaultMergeMechanism;
    assert getDefaultMergeMechanism() == defaultMergeMechanism;
  }
  
  /**
   * Get the table that map the key of mechanisms to be used to the 
   * merge mechanism to be used.
   * This map is used to associated a merge mechanism to an annotation's key.
   * Annotations for which no mechanism is associated to their key are 
   * associated to the default merge mechanism.
   * @return the table that map the key of mechanisms to be used to the 
   * merge mechanism to be used.
   */
  protected HashMap<String, GraphDataLinkerMergeMechanism> getMergeMechanismMap()
  {
    assert _mergeMechanismMap != null;
    
    return _mergeMechanismMap;
  }
  
  /**
   * @return the data of the output {@link GraphDataLinker}.
   */
  protected Data getOutputData()
  {
    // Only the first Data of the output receives merged annotations. Its other data are left
    // untouched.
    Data result = getOutputGraphDataLinker().getDatas().get(0);

    assert result != null;
    return result;
  }
  
  /**
   * Test if the current {@link GraphDataLinkerMerger} is associated with a strategy for the wanted key.
   * @param key the wanted key.
   * @return 'true' if the current {@link GraphDataLinkerMerger} is associated with a strategy for the wanted key,
   *         'false' otherwise.
   */
  public boolean hasMergeMechanism(String key)
  {
    assert key != null;

    return getMergeMechanismMap().containsKey(key);
  }
  
  /**
   * Merge the annotations of the input and output elements that are
   * user-identified by the given ids.
   * @param inputId the input id.
   * @param outputId the output id.
   */
  protected void merge(String inputId, String outputId)
  {
    assert inputId != null;
    assert outputId != null;
    
    GraphDataLinker inputGraphDataLinker = getInputGraphDataLinker();
    
    // Input elements without any annotation are skipped.
    if (inputGraphDataLinker.hasDataElement(inputId)) 
    {
      Data data = getOutputData();
      
      // Iterates the keys found in any input Data for this element, each handled by its own
      // mechanism.
      for(String annotation : inputGraphDataLinker.getDataAnnotations(inputId)) 
      {
        GraphDataLinkerMergeMechanism mergeMechanism = getMergeMechanism(annotation);
        
        if (mergeMechanism == GraphDataLinkerMergeMechanism.SMART) 
          smart(inputId, outputId, annotation);
        else 
          if (mergeMechanism == GraphDataLinkerMergeMechanism.UNION) 
            union(inputId, outputId, annotation);
          else 
            if (mergeMechanism == GraphDataLinkerMergeMechanism.INTERSECTION) 
              intersection(inputId, outputId, annotation);
            else 
              if (mergeMechanism == GraphDataLinkerMergeMechanism.INPUT) 
              {
                // INPUT only acts when the output already has the key. It drops the output value
                // and copies the input one through smart. When the key is absent, nothing is
                // copied.
                if (data.hasAnnotation(outputId, annotation)) 
                {
                  data.remove(outputId, annotation);
                  smart(inputId, outputId, annotation);
                }
              }
              else 
              {
                if (mergeMechanism == GraphDataLinkerMergeMechanism.OUTPUT) 
                {
                  // OUTPUT keeps an existing output value and only fills the key when it is
                  // absent.
                  if (!data.hasAnnotation(outputId, annotation)) 
                    smart(inputId, outputId, annotation);
                }
                else 
                {
                  // NOP: no new annotation, the old annotation in the ouput list are kept
                  assert mergeMechanism == GraphDataLinkerMergeMechanism.NOP;
                }
              }
      }  // for
    }  // if
  }  // merge(inputId : String, outputId : String) : void

  /**
   * If the two annotations contain only one value, then keep
   * the output annotation, keep the input annotation otherwise.
   * - if the two annotations contain Maps, then apply the 
   *   {@link #union} behavior.
   * - if the two annotations contain Sets, then apply the 
   *   {@link #union} behavior.
   * @param inputId the id of the input element.
   * @param outputId the id of the output element.
   * @param annotation the tested annotation.
   */
  protected void smart(String inputId, String outputId, String annotation)
  {
    assert inputId != null;
    assert outputId != null;
    assert annotation != null;
    
    getInputGraphDataLinker().hasDataAnnotation(inputId, annotation);

    GraphDataLinker inputGraphDataLinker = getInputGraphDataLinker();
    Data data = getOutputData();
    // The value comes from the last input Data holding the key.
    Object value = inputGraphDataLinker.getDataAnnotation(inputId, annotation);
    
    // A specific value is contained into the input annotation.
    if (value instanceof Map)
      union(inputId, outputId, annotation);
    else 
      if (value instanceof Set) 
      {
        union(inputId, outputId, annotation);
      }
      else 
      {
        // A single value is copied only when the output lacks the key, so an existing output value
        // wins.
        if (!data.hasAnnotation(outputId, annotation)) 
          data.put(outputId, annotation, value);
      }
    
    assert data.hasAnnotation(outputId, annotation);
  }  // smart(inputId : String, outputId : String, annotation : String) : void

  /**
   * Apply the union behavior - if the Maps have keys in common,
   * the values of the output Map are kept.
   * - if the annotations contain Sets or single values, their 
   *   union is kept in a Set.
   * @param inputId the id of the input element.
   * @param outputId the id of the output element.
   * @param annotation the tested annotation.
   */
  protected void union(String inputId, String outputId, String annotation)
  {
    assert inputId != null;
    assert outputId != null;
    assert annotation != null;

    getInputGraphDataLinker().hasDataAnnotation(inputId, annotation);

    GraphDataLinker inputGraphDataLinker = getInputGraphDataLinker();
    Data data = getOutputData();
    Object value = inputGraphDataLinker.getDataAnnotation(inputId, annotation);
    
    // A specific value is contained into the input annotation.
    if (value instanceof Map) 
    {
      Hashtable output = null;
      
      // An existing output value must be a Hashtable, or the cast throws ClassCastException.
      if (data.hasAnnotation(outputId, annotation)) 
        output = (Hashtable)data.getAnnotation(outputId, annotation);
      else 
      {
        output = new Hashtable();
        data.put(outputId, annotation, output);
      }

      Map input = (Map)value;
      Iterator iter = input.entrySet().iterator();
      while(iter.hasNext()) 
      {
        Map.Entry entry = (Map.Entry)iter.next();
        String key = (String)entry.getKey();
        Object val = entry.getValue();
        // On shared keys the output value is kept, and the assertion expects both values to be
        // equal. For example, output {a=1} and input {a=1, b=2} give {a=1, b=2}.
        if (!output.containsKey(key)) 
          output.put(key, val);
        else
          assert val.equals(output.get(key));
      }  // while
    }  // if
    else 
    {
      HashSet output = null;
      
      // An existing output value must be a HashSet. A single value already stored as the output
      // annotation fails this cast.
      if (data.hasAnnotation(outputId, annotation)) 
        output = (HashSet)data.getAnnotation(outputId, annotation);
      else 
      {
        output = new HashSet<String>();
        data.put(outputId, annotation, output);
      }
      
      // A Set input is added element by element, and a single value is added as one element. For
      // example, output {x} and input "y" give {x, y}.
      if (value instanceof Set)
        output.addAll((Set) value);
      else
        output.add(value);
    }
    
    assert data.hasAnnotation(outputId, annotation);
  }  // union(inputId : String, outputId : String, annotation : String) : void
  
  /**
   * If the two annotations contain Maps, the output keys that are 
   * not in the input Map are removed. Otherwise the output Set keeps only 
   * the input values. An emptied output annotation is removed.
   * @param inputId the id of the input element.
   * @param outputId the id of the output element.
   * @param annotation the tested annotation.
   */
  protected void intersection(String inputId, String outputId, String annotation)
  {
    assert inputId != null;
    assert outputId != null;
    assert annotation != null;

    getInputGraphDataLinker().hasDataAnnotation(inputId, annotation);

    GraphDataLinker inputGraphDataLinker = getInputGraphDataLinker();
    Data data = getOutputData();
    Object value = inputGraphDataLinker.getDataAnnotation(inputId, annotation);
    
    // A specific value is contained into the input annotation.
    if (value instanceof Map) 
    {
      if (data.hasAnnotation(outputId, annotation)) 
      {
        Hashtable output = (Hashtable)data.getAnnotation(outputId, annotation);
        Map input = (Map) value;
        // Entries are removed through the iterator, so the Hashtable is not modified behind the
        // loop.
        Iterator iter = output.entrySet().iterator();
        while(iter.hasNext()) 
        {
          Map.Entry entry = (Map.Entry)iter.next();
          String key = (String)entry.getKey();
          Object val = entry.getValue();
          // Output keys missing from the input are dropped. For example, output {a=1, b=2} and
          // input {a=1} give {a=1}.
          if (!input.containsKey(key)) 
            iter.remove();
          else
            assert val.equals(output.get(key));
        }  // while
        
        if(output.isEmpty())
          data.remove(outputId, annotation);
      }
    }
    else 
    {
      if (data.hasAnnotation(outputId, annotation)) 
      {
        HashSet output = (HashSet)data.getAnnotation(outputId, annotation);
        // The output set keeps only the input values. For example, output {x, y} and input {y}
        // give {y}.
        if(value instanceof Set)
          output.retainAll((Set)value);
        else
          output.retainAll(Collections.singleton(value));
        
        if(output.isEmpty())
          data.remove(outputId, annotation);
      }
    }
    
  }  // intersection(inputId : String, outputId : String, annotation : String) : void

  /**
   * Perform the merger of the graph(s) and the annotations described by the input graphDataLinkers.
   */
  public void execute()
  {
    GraphDataLinker inputGraphDataLinker = getInputGraphDataLinker();
    GraphDataLinker outputGraphDataLinker = getOutputGraphDataLinker();
    
    Graph inputGraph = inputGraphDataLinker.getGraph();
    Graph outputGraph = outputGraphDataLinker.getGraph();
    
    HashMap<String, String> identifierMap = new HashMap<String, String>();
    
    Node node;
    // Nodes are processed before arcs so that identifierMap holds both endpoints of every arc.
    for(Iterator<Node> nodeIter = inputGraph.getNodes().iterator(); nodeIter.hasNext(); ) 
    {
      node = nodeIter.next();
      
      String inputId = node.getIdentifier();
      String outputId = identifier(node);

      // Annotations are keyed by identifier, so they can be merged before the node exists in the
      // output graph.
      merge(inputId, outputId);

      // Input nodes mapped to an existing output identifier are merged into that node rather than
      // duplicated.
      if (!outputGraph.hasNode(outputId))
        outputGraph.addNode(outputId);
      
      identifierMap.put(inputId, outputId);
    }  // for
    
    for(Iterator<Arc> arcIter = inputGraph.getArcs().iterator(); arcIter.hasNext(); ) 
    {
      Arc arc = arcIter.next();
      
      String inputId = arc.getIdentifier();
      String outputId = identifier(arc);

      merge(inputId, outputId);

      // An arc already in the output keeps its endpoints. Only its annotations are merged.
      if (!outputGraph.hasArc(outputId))
      {
        // Endpoints are found through their output identifiers, which were added to the output
        // graph in the node loop.
        Node tail = outputGraph.getNode(identifierMap.get((arc.getTail().getIdentifier())));
        Node head = outputGraph.getNode(identifierMap.get((arc.getHead().getIdentifier())));
        outputGraph.addArc(outputId, tail, head);
      }  // if
    }  // for
    
  }  // execute() : void
  
  /** 
   * Get the identifier of the given node in the output graphDataLinker.
   * @param node the node in the input graphDataLinker.
   * @return the identifier of the given node in the output graphDataLinker.
   **/
  public String identifier(Node node)
  {
    assert node != null;
    assert getInputGraphDataLinker().getGraph().hasNode(node);

    // Maps each input node to its own identifier. Overriding this lets several input nodes share
    // one output node.
    String result = node.getIdentifier();

    assert result != null;
    return result;
  }  // identifier(node : Node) : String
  
  /** 
   * Get the identifier of the given arc in the output graphDataLinker.
   * @param arc the arc in the input graphDataLinker.
   * @return the identifier of the given arc in the output graphDataLinker.
   **/
  public String identifier(Arc arc)
  {
    assert arc != null;
    assert getInputGraphDataLinker().getGraph().hasArc(arc);

    // Maps each input arc to its own identifier. An override that returns an existing arc
    // identifier merges into that arc.
    String result = arc.getIdentifier();

    assert result != null;
    return result;
  }  // identifier(arc : Arc) : String
  
}  // class GraphDataLinkerMerger
