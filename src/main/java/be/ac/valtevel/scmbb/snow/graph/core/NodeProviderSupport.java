package be.ac.valtevel.scmbb.snow.graph.core;

/**
 * Convenient support class for objects providing a node.
 */
public class NodeProviderSupport
    implements NodeProvider {

  ////////////////////////////////
  //							//
  //		GLOBAL METHODS		//
  //							//
  ////////////////////////////////

  /**
   * The default constructor.
   */
  protected NodeProviderSupport(){
    super();
  }
  /**
   * Create a new NodeProviderSupport for the Node node
   * @param node - the Node of this NodeProviderSupport.
   * @return a new NodeProviderSupport.
   */
  public static NodeProviderSupport newNodeProviderSupport(Node node) {
    // Body
    NodeProviderSupport result = new NodeProviderSupport();
    // The object is not returned before init has set its node, so getNode never sees the initial
    // null through this path.
    result.init(node);

    // Postconditions
    assert result != null;

    return result;
  }

  /**
   * The initialization method called by the creation method.
   * @param node - the Node of this NodeProviderSupport.
   */
  protected void init(Node node){
    // Preconditions
    assert node != null;

    // Body
    setNode(node);

    // Postconditions
    assert getNode() == node;
  }

  ////////////////////////////////
  //							//
  //		PUBLIC METHODS		//
  //							//
  ////////////////////////////////

  /* (non-Javadoc)
   * @see NodeProvider#getNode()
   */
  @Override
  public Node getNode(){
    // Postconditions
    assert _node != null;

    // Return
    return _node;
  }

  /**
   * Set the Node of this NodeProviderSupport.
   * @param node
   */
  protected void setNode(Node node){
    // Preconditions
    assert node != null;

    // Body
    _node = node;

    // Postconditions
    assert getNode() == node;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    // Any NodeProvider, not only this class, counts as equal when its node is equal to this node.
    if (obj instanceof NodeProvider) {
      result = getNode().equals(((NodeProvider) obj).getNode());
    }
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The hash comes from the node alone, matching equals, so the two must change together.
    return getNode().hashCode();
  }

  ////////////////////////////////
  //							//
  //		DATA MEMBERS		//
  //							//
  ////////////////////////////////
  /** The Node of this NodeProviderSupport. */
  private Node _node = null;
}
