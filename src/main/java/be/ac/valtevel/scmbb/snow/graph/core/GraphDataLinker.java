package be.ac.valtevel.scmbb.snow.graph.core;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Links one graph to an ordered list of Data. Each Data is stored twice: in a table keyed by
 * identifier and in a vector of identifiers that keeps insertion order. Every change must update
 * both. The linker listens to its graph and to each added Data, and re-fires their events as its
 * own.
 */
public class GraphDataLinker extends Bean implements PropertyChangeListener 
{
  /** 
   * Construct a new graphDataLinker without fields initialization. This 
   * constructor is protected for force the user to call one of following methods : 
   * {@link #newGraphDataLinker(Graph)}, {@link #newGraphDataLinker(Document)},
   * {@link #newGraphDataLinker(InputStream)}, {@link #newGraphDataLinker(File)},
   * {@link #newGraphDataLinker(String)}
   **/
  protected GraphDataLinker()
  {
    // Leaves the graph unset. Only the static factories, which call init afterwards, give a usable
    // instance.
    super();
  }
  
  /**
   * Construct a new graphDataLinker with the given graph.
   * @param graph the graph of the graphDataLinker.
   **/
  public static GraphDataLinker newGraphDataLinker(Graph graph)
  {
    assert graph != null;
      
    GraphDataLinker result = new GraphDataLinker();      
    result.init(graph);
    
    assert result != null;
    return result;
  }  // newGraphDataLinker(graph : Graph) : GraphDataLinker

  /**
   * Construct a new graphDataLinker from the given document.
   * This document have to be based on the north_graph.xsd schema.
   * @param document the document describing the graphDataLinker.
   **/
  public static GraphDataLinker newGraphDataLinker(Document document)
  {
    assert document != null;

    GraphDataLinker result = new GraphDataLinker();      
    result.init(document);
    
    assert result != null;
    return result;
  }  // newGraphDataLinker(document : Document) : GraphDataLinker

  /**
   * Construct a new graphDataLinker by parsing the given stream.
   * This stream have to be based on the north_graph.xsd schema.
   * @param in the stream to parse for extracting the graphDataLinker.
   **/
  public static GraphDataLinker newGraphDataLinker(InputStream in) throws ParserConfigurationException, SAXException, IOException
  {
    assert in != null;

    GraphDataLinker result = new GraphDataLinker();      
    result.init(in);
    
    assert result != null;
    return result;
  }  // newGraphDataLinker(in : InputStream) : GraphDataLinker
 
  /**
   * Construct a new graphDataLinker by parsing the given file.
   * This file have to be based on the north_graph.xsd schema.
   * @param file the file to parse for extracting the graphDataLinker.
   **/
  public static GraphDataLinker newGraphDataLinker(File file)
  {
    assert file != null;

    GraphDataLinker result = new GraphDataLinker();      
    result.init(file);
    
    assert result != null;
    return result;
  }  // newGraphDataLinker(file : File) : GraphDataLinker
  
  /**
   * Construct a new graphDataLinker by parsing the given file.
   * This file have to be based on the north_graph.xsd schema.
   * @param filePath the filePath to the file to parse for extracting the graphDataLinker.
   **/
  public static GraphDataLinker newGraphDataLinker(String filePath)
  {
    assert filePath != null;

    GraphDataLinker result = new GraphDataLinker();      
    result.init(filePath);
    
    assert result != null;
    return result;
  }  // newGraphDataLinker(filePath : String) : GraphDataLinker
  
  /** 
   * Initialize the current graphDataLinker.
   * @param graph the graph of the graphDataLinker.
   **/
  protected void init(Graph graph)
  {
    assert graph != null;
    
    setGraph(graph);

    assert getGraph() == graph;
  }  // init(graph : Graph) : void

  /** 
   * Initialize the current graphDataLinker.
   * @param document the document describing the graphDataLinker.
   **/
  protected void init(Document document)
  {
    assert document != null;

    // The graphDataLinker element
    Element graphDataLinkerElement = (Element) document.getElementsByTagName(GRAPHDATALINKER_ELEMENT).item(0);
    
    // The graph element
    Element graphElement = (Element) graphDataLinkerElement.getElementsByTagName(Graph.GRAPH_ELEMENT).item(0);
    Graph graph = Graph.newGraph(graphElement);
    setGraph(graph);

    // The data elements
    NodeList dataElementList = graphDataLinkerElement.getElementsByTagName(Data.DATA_ELEMENT);
    // Data are added in document order, which becomes the linker's order. A repeated identifier
    // makes addData throw IllegalArgumentException.
    for (int i = 0; i < dataElementList.getLength(); i++) 
    {
      Data data = Data.newData((Element) dataElementList.item(i));
      addData(data);
    }  // for
  }  // init(document : Document) : void

  /**
   * Configure the given {@link DocumentBuilder} for parsing the document
   * into a graphDataLinker using the given {@link InputStream}.
   * @param in the user defined stream.
   **/
  protected void init(InputStream in) throws ParserConfigurationException, SAXException, IOException
  {
    assert in != null;

    DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
    // Validation uses W3C XML Schema from SCHEMA_SOURCE. Without the schemaLanguage attribute,
    // setValidating(true) would mean DTD validation instead.
    factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", SCHEMA_LANGUAGE);
    factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", SCHEMA_SOURCE);
    factory.setValidating(true);
    // JAXP schema validation needs a namespace-aware parser.
    factory.setNamespaceAware(true);
    // External entities of the parsed document are not resolved.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
    DocumentBuilder builder = factory.newDocumentBuilder();
    // With no handler, the parser's default error behaviour applies. Only errors that stop the
    // parse reach the caller as SAXException.
    builder.setErrorHandler(null);
    Document document = builder.parse(in);

    init(document);
  }  // init(in : InputStream) : void

  /**
   * Configure the given {@link DocumentBuilder} for parsing 
   * the document into a graphDataLinker using the given {@link File}.
   * @param file the user defined file. Must be well formed.
   **/
  protected void init(File file)
  {
    assert file != null;

    try (FileInputStream fileInputStream = new FileInputStream(file))
    {
      // Parse and validation failures become IllegalArgumentException carrying the parser message.
      // Configuration and I/O failures are wrapped in RuntimeException.
      init(fileInputStream);
    }
    catch (FileNotFoundException e) 
    {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RuntimeException(e);
    }  // try
    catch (ParserConfigurationException e) 
    {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RuntimeException(e);
    }  // try
    catch (SAXException e) 
    {
      throw new IllegalArgumentException("Illegal file format: Parser error ("+e.getMessage()+").");
    }  // try
    catch (IOException e) 
    {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RuntimeException(e);
    }  // try
  }  // init(file : File) : void
  
  /**
   * Initialize the current graphDataLinker with the given filename of a graphDataLinker to load.
   * @param filePath the filePath of the graphDataLinker.
   **/
  protected void init(String filePath)
  {
    assert filePath != null;
    
    init(new File(filePath));
  }  // init(filePath : String) : void
  
  /**
   * The Vector containing all the Data identifiers 
   * that are currently contained in the GraphDataLinker.
   */
  private Vector<String> _dataVector = new Vector<String>();
  
  /**
   * Get the vector that reference data identifiers and determine
   * the order of these in the GraphDataLinker.
   * @return the vector that reference data identifiers and determine
   *         the order of these in the GraphDataLinker.
   */
  protected Vector<String> getDataVector()
  {
    // Returns the live vector, not a copy. Code that changes it must make the same change in the
    // data table, or getDatas will hold nulls.
    assert _dataVector != null;
    
    return _dataVector;
  }
  
  /** The underlying graph of the current graphDataLinker linker. **/
  private Graph _graph;
  
  /** 
   * Get the underlying graph of the current graphDataLinker linker.
   * @return the underlying graph of the current graphDataLinker linker.
   **/
  public Graph getGraph()
  {
    // Fails when called before any init has set a graph.
    assert _graph != null;
    
    return _graph;
  }  // getGraph() : Graph
  
  /** 
   * Set the graph used with this GraphDataLinker.
   * @param graph the new graph.
   **/
  public void setGraph(Graph graph)
  {
    assert graph != null;

    Graph oldValue = _graph;
    _graph = graph;
    // The linker listens to the new graph, so graph events are forwarded through propertyChange.
    graph.addPropertyChangeListener(this);
    
    // A property is fired.
    firePropertyChange(SET_GRAPH_PROPERTY, oldValue, graph);

    assert getGraph() == graph;
  }  // setGraph(graph :  Graph) : void
  
  /** 
   * The table associating the identifiers of the data to the data. 
   * That is containing all the Data contained in the GraphDataLinker.
   */
  private Hashtable<String, Data> _dataTable = new Hashtable<String, Data>();
  
  /** 
   * Get the table associating the identifiers of the data to the data. 
   * @return the table associating the identifiers of the data to the data. 
   **/
  protected Hashtable<String, Data> getDataTable()
  {
    assert _dataTable != null;
    
    return _dataTable;
  }
  
  /** 
   * Remove the given data from this graphDataLinker.
   * @param data the data to remove from the GraphDataLinker.
   **/
  public void removeData(Data data)
  {
    assert data != null;
    
    // hasData matches by value, because Hashtable.contains scans the values with equals. The
    // removal below then goes by identifier.
    if (!hasData(data))
      throw new IllegalArgumentException("The graphDataLinker does not contains the Data identified by '"+data.getIdentifier()+"'.");
    
    getDataTable().remove(data.getIdentifier());
    // Removes the first occurrence. addData rejects duplicates, so there is only one.
    getDataVector().remove(data.getIdentifier());
    
    // A property is fired.
    firePropertyChange(REMOVE_DATA_PROPERTY, null, data);
    
    assert !getDataTable().containsKey(data.getIdentifier());
    assert !getDataVector().contains(data.getIdentifier());
  }  // removeData(data : Data) : void

  /** 
   * Add the given data to this graphDataLinker.
   * It is added at the end of the GraphDataLinker.
   * @param data the additional data. Mustn't already be
   *             part of the GraphDataLinker.
   **/
  public void addData(Data data)
  {
    assert data != null;

    // Identifiers are unique within a linker. A second Data with the same identifier is rejected
    // rather than replacing the first.
    if (hasDataById(data.getIdentifier()))
      throw new IllegalArgumentException("A data with the same identifier ('"+data.getIdentifier()+"') already exist in the GraphDataLinker.");
    
    getDataTable().put(data.getIdentifier(), data);
    getDataVector().add(data.getIdentifier());
    // Events fired by this Data are re-fired by the linker with the same property name.
    data.addPropertyChangeListener(this);
    
    // A property is fired, and the GraphDataLinker is a listener 
    // of the data that are added with this method.
    firePropertyChange(ADD_DATA_PROPERTY, null, data);
    
    assert getDataTable().containsKey(data.getIdentifier());
    assert getDataTable().get(data.getIdentifier()) == data;
    assert getDataVector().contains(data.getIdentifier());
  }  // addData(data : Data) : void

  /** 
   * Get a vector containing all the data of the current graphDataLinker.
   * @return a vector containing all the data of the current graphDataLinker.
   **/
  public Vector<Data> getDatas()
  {
    // Builds a new vector on each call, in insertion order. Changing it does not affect the
    // linker. The has- and get-annotation methods call this each time, so each lookup walks all
    // data.
    Vector<Data> result = new Vector<Data>();
    Iterator<String> iterData = getDataVector().iterator();
    while(iterData.hasNext())
    {
      String dataId = iterData.next();
      result.add(getDataTable().get(dataId));
    }
    
    assert result != null;
    return result;
  }  // getDatas() : Vector<Data>
  
  /** 
   * Get the data identified by the given identifier.
   * @param identfier the identifier of the wanted graph data.
   * @return the data identified by the given identifier.
   **/
  public Data getDataById(String identfier)
  {
    assert identfier != null;
    
    if (!hasDataById(identfier))
      throw new IllegalArgumentException("The graphDataLinker does not contains any Data identified by '"+identfier+"'.");

    Data result = getDataTable().get(identfier);

    assert result != null;
    return result;
  }  // getDataById(identfier : String) : Data
  
  /**
   * Return the identifiers of all the annotations of all the datas of the current
   * GraphDataLinker under the given node identifier.
   * @param identifier the identifier of the node.
   * @return the identifiers of all the annotations of all the datas of the current
   *           GraphDataLinker under the given node identifier.
   */
  public Set<String> getDataAnnotations(String identifier)
  {
    assert identifier != null;

    // Throws unless at least one Data annotates the identifier. An empty set is never returned.
    if(!hasDataElement(identifier))
      throw new IllegalArgumentException("No such element '" + identifier +"' in this GraphDataLinker's Datas.");

    Set<String> result = new HashSet<String>();

    Iterator<Data> dataIter = getDatas().iterator();
    Data data;
    while(dataIter.hasNext())
    {
      data = dataIter.next();
      if (data.hasElement(identifier))
        result.addAll(data.getElementsTable().get(identifier).keySet());
    }
    
    assert result != null;
    return result;
  }
  
  /**
   * Return the object associated with the given key of the current GraphDataLinker datas
   * under the given node identifier.
   * This method search vertically (from the last data to the first) the annotation and 
   * return the more recent annotation (the last effective).
   * @param identifier the identifier of the node.
   * @param key the key of the annotation.
   * @return the object associated with the given key of the current GraphDataLinker datas
   *          under the given node identifier.
   */
  public Object getDataAnnotation(String identifier, String key)
  {
    assert identifier != null;
    assert key != null;
    
    if(!hasDataAnnotation(identifier, key))
      throw new IllegalArgumentException("The annotation '" + key +"' of element '" + identifier +"' doesn't exists.");

    Object result = null;
    
    Vector<Data> datas = getDatas();
    // Searches from the last Data to the first and stops at the first match, so later data
    // override earlier ones. For example, with data [d0, d1] both holding key "k" on node "n",
    // d1's value is returned.
    for(int i=datas.size()-1; result == null && i >= 0; i--)
    {
      Data data = datas.get(i);
      if(data.hasAnnotation(identifier,key))
        result = data.getElementsTable().get(identifier).get(key);
    }
    
    assert result != null;
    return result;
  }

  /**
   * Test if the current GraphDataLinker contains annotations
   * for the element identified by the given identifier.
   * @param identifier the identifier of the wanted element.
   * @return 'true' if the current GraphDataLinker contains annotations
   *           for the element identified by the given identifier, 
   *           'false' otherwise.
   */
  public boolean hasDataElement(String identifier)
  {
    assert identifier != null;
    
    boolean result = false;
    Iterator<Data> dataIter = getDatas().iterator();
    Data data;
    // Stops at the first Data holding the element. Returns false when the linker has no data.
    while(!result && dataIter.hasNext())
    {
      data = dataIter.next();
      result = data.hasElement(identifier);
    }
    
    return result;
  }
  
  /**
   * Test if the current GraphDataLinker's datas contains an annotation 
   * with the given key for the element identified by the given identifier.
   * @param identifier the identifier of the wanted element.
   * @param key the key of the wanted annotation.
   * @return 'true' if the current GraphDataLinker's datas contains an annotation 
   *            with the given key for the element identified by the given identifier, 
   *            'false' otherwise.
   */
  public boolean hasDataAnnotation(String identifier, String key)
  {
    assert identifier != null;
    assert key != null;
    
    boolean result = false;
    Iterator<Data> dataIter = getDatas().iterator();
    Data data;
    while(!result && dataIter.hasNext())
    {
      data = dataIter.next();
      result = data.hasAnnotation(identifier, key);
    }
    
    return result;
  }
  
  /**
   * Test if this graphDataLinker contains a data identified by the given id.
   * @param identifier the id of the data.
   * @return 'true' if this graphDataLinker contains a data identified by the given id, 
   *         'false' otherwise.
   **/
  public boolean hasDataById(String identifier)
  {
    assert identifier != null;

    boolean result = getDataTable().containsKey(identifier);
    
    return result;
  }  // hasDataById(identifier : String) : boolean
  
  /**
   * Test if this graphDataLinker contains the given data.
   * @param data the data.
   * @return 'true' if this graphDataLinker contains the given data, 
   *         'false' otherwise.
   **/
  public boolean hasData(Data data)
  {
    assert data != null;

    boolean result = getDataTable().contains(data);
    
    return result;
  }  // hasData(data : Data) : boolean

  /** 
   * Return a {@link Document} describing the current graphDataLinker.
   * @return a {@link Document} describing the current graphDataLinker.
   **/
  protected Document toDocument()
  {
    Document result = null;

    // These validation settings only apply to parsing. A document created with newDocument is not
    // checked against the schema.
    DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
    factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", SCHEMA_LANGUAGE);
    factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", SCHEMA_SOURCE);
    factory.setValidating(true);
    factory.setNamespaceAware(true);

    try 
    {
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(null);
      Document document = builder.newDocument();
      // The linker element becomes the document root.
      document.appendChild(toElement(document));
      result = document;
    }  // try
    catch (ParserConfigurationException e) 
    {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RuntimeException(e);
    }  // try 
    
    assert result != null;
    return result;
  }  // toDocument() : Document

  /** 
   * Write the current graphDataLinker in the given stream.
   * @param out the stream used to write the graphDataLinker.
   **/
  public void toStream(OutputStream out) 
  {
    assert out != null;

    Document document = toDocument();
    
    // Serialize the XML file output
    OutputFormat outputFormat = new OutputFormat();
    // The serializer writes through to out, which is left open for the caller.
    outputFormat.setIndenting(true);
    outputFormat.setIndent(2);
    // Output is declared and encoded as ISO-8859-1. Files read back by init(InputStream) rely on
    // that XML declaration.
    outputFormat.setEncoding("ISO-8859-1");
    XMLSerializer serializer = new XMLSerializer(outputFormat);
    serializer.setOutputByteStream(out); 
    try
    { 
      serializer.serialize(document);
    }  // try
    catch (IOException e) 
    {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RuntimeException(e);
    }  // try 
  }  // toStream(out : OutputStream) : void
  
  /** 
   * Write the current graphDataLinker in a {@link ByteArrayOutputStream}.
   * @return the stream containing the write graphDataLinker in a {@link ByteArrayOutputStream}.
   **/
  public ByteArrayOutputStream toStream() 
  {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    toStream(result);
    
    assert result != null;
    return result;
  }  // toStream() : ByteArrayOutputStream

  /** 
   * Return an {@link Element} describing the current graphDataLinker.
   * @param document the document used to create the returned element. Must not be null.
   * @return an {@link Element} describing the current graphDataLinker.
   **/
  public Element toElement(Document document)
  {
    assert document != null;

    // The graphDataLinker element
    Element graphDataLinkerElt = document.createElement(GRAPHDATALINKER_ELEMENT);

    // The graph is written first, then the data in vector order, so reloading restores the same
    // data order.
    Element graphElt = getGraph().toElement(document);
    graphDataLinkerElt.appendChild(graphElt);
    
    // Data elements are wrapped in a "datas" element. init(Document) still finds them, because its
    // tag search descends.
    Element datasElt = document.createElement(DATAS_ELEMENT);
    Iterator<Data> iter = getDatas().iterator();
    while(iter.hasNext())
    {
      Data data = iter.next();
      Element dataElt = data.toElement(document);
      datasElt.appendChild(dataElt);
    }  // while
    graphDataLinkerElt.appendChild(datasElt);
    
    assert graphDataLinkerElt != null;
    return graphDataLinkerElt;
  }  // toElement(document : Document) : Element

  /** 
   * Save the current {@link GraphDataLinker} in the given pathname.
   * @param path the filepath used to store the current {@link GraphDataLinker}.
   * @return the file describing the path.
  **/
  public File save(String path)
  {
    assert path != null;
    
    File result = new File(path);
    // An existing file is replaced. The overwrite is only logged at info level.
    if(result.exists())
      LOGGER.info("Overwriting existing file "+path+".");

    Document document = toDocument();
    
    // Serialize the XML file output
    try
    {
      OutputFormat outputFormat = new OutputFormat();
      outputFormat.setIndenting(true);
      outputFormat.setIndent(2);
      outputFormat.setEncoding("ISO-8859-1");
      
      try (FileOutputStream fileOutputStream = new FileOutputStream(result))
      {
        XMLSerializer serializer = new XMLSerializer(fileOutputStream, outputFormat);
        serializer.serialize(document);
      }
    }  // try
    catch (IOException e) 
    {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RuntimeException(e);
    }  // catch
    
    assert result != null;
    return result; 
  }  // save(path : String) : File
  
  /** 
   * Forward the property changes of the graph and of the data.
   * @param event the property change event.
   **/
  @Override
  public void propertyChange(PropertyChangeEvent event) 
  {
    // Events keep their original name and values. Listeners of the linker cannot tell from the
    // name whether the graph or a Data fired them.
    firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
  }  // propertyChange(event : PropertyChangeEvent) : void

  /** The logger. **/
  private static final Logger LOGGER = Logger.getLogger(GraphDataLinker.class.getName());
  
  /** The datas elt identifier. **/
  private static final String DATAS_ELEMENT = "datas"; 
  
   /** The schema language. **/
  private static final String SCHEMA_LANGUAGE = "http://www.w3.org/2001/XMLSchema";
  /** The schema source. **/
  public  static final String SCHEMA_SOURCE   = "http://schemas.example/xsd/north_graph.xsd";

  /** The graph changed property. **/
  public static final String SET_GRAPH_PROPERTY    = "set_graph_property";
  /** The data added property. **/
  public static final String ADD_DATA_PROPERTY     = "add_data_property";
  /** The data removed property. **/
  public static final String REMOVE_DATA_PROPERTY  = "remove_data_property";
  
  /** The graphDataLinker tag identifier. **/
  private static final String GRAPHDATALINKER_ELEMENT = "graphDataLinker";

}// class GraphDataLinker
