package be.ac.valtevel.scmbb.snow.graph.core;

/**
 * Enumeration of most commons annotations merger scenarios.
 */
public enum GraphDataLinkerMergeMechanism 
{
  /** The set union. **/
  UNION,
  /** 
   * The set intersection. If the annotations don't have the same key, 
   * this value has no effect.
   **/
  INTERSECTION,
  /** 
   * Only the values of input annotations are kept. If the output
   * annotation doesn't exist, nothing is done.
   **/
  INPUT,
  /** 
   * Only the values of output annotations are kept. If the two
   * annotations don't have the same key, the smart behavior is applied.
   **/
  OUTPUT,
  /** 
   * Combine the annotations in the following manner:
   * - if the two annotations contain only one value, then keep
   *   the output one, keep the input one othewise.
   * - if the two annotations contain Maps, then apply the 
   *   {@link #UNION} behavior.
   * - if the two annotations contain Sets, then apply the 
   *   {@link #UNION} behavior.
   **/
  SMART,
  /** Does nothing: no new annotation, the old annotation 
   * in the output list are kept.
   **/
  NOP 
}  // enum GraphDataLinkerMergeMechanism
