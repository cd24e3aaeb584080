package be.ac.valtevel.bigre.pathwayinference.core.algorithm;

import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Common base of the pathway inference algorithms (KleinRavi, KWalksWrapper and the post-processor):
 * the metabolic graph, the seed groups, the parameters and weights they work with, and the subgraph they infer.
 */
public abstract class AbstractPathwayinference {

  /** The logger of the pathway inference algorithms. */
  protected static Logger LOGGER = Logger.getLogger(AbstractPathwayinference.class.getName());

  /** The linked metabolic graph to work on. */
  protected GraphDataLinker _metabolicGraphDataLinker;
  /** The seed node groups. */
  protected Groups _seeds;
  /** The parameters of the k-shortest path algorithm. */
  protected Data _kShortestPathData;
  /** The configuration of the algorithm. */
  protected Data _configurationData;
  /** The weights of the metabolic graph. */
  protected Data _weightsData;
  /** The inferred subgraph. */
  protected GraphDataLinker _subgraph;
  /** Flag for verbose output. */
  public boolean verbose = false;

  /** Runs the algorithm. */
  public abstract void execute();

  /** @return the paths computed by the algorithm */
  public abstract Vector<Vector<Data>> getResult();

  /** @return the inferred subgraph */
  public GraphDataLinker getSubgraph() {
    // Null until a subclass sets it, normally in execute.
    return this._subgraph;
  }

  public GraphDataLinker getMetabolicGraphDataLinker() {
    return this._metabolicGraphDataLinker;
  }

  /**
   * The setters store the objects as given, so the algorithm works on, and may change, the
   * caller's graph and data.
   */
  public void setMetabolicGraphDataLinker(GraphDataLinker metabolicGraphDataLinker) {
    this._metabolicGraphDataLinker = metabolicGraphDataLinker;
  }

  public Groups getSeeds() {
    return this._seeds;
  }

  public void setSeeds(Groups seeds) {
    this._seeds = seeds;
  }

  public Data getKShortestPathData() {
    return this._kShortestPathData;
  }

  public void setKShortestPathData(Data kShortestPathData) {
    this._kShortestPathData = kShortestPathData;
  }

  public Data getConfigurationData() {
    return this._configurationData;
  }

  public void setConfigurationData(Data configurationData) {
    this._configurationData = configurationData;
  }

  public Data getWeightsData() {
    return this._weightsData;
  }

  /**
   * KWalksWrapper overwrites arc weights in this Data when ReuseKWalksWeights is set.
   */
  public void setWeightsData(Data weightsData) {
    this._weightsData = weightsData;
  }
}
