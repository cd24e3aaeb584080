package be.ac.garvevex.bsb.cooccurrence.branotix;

import java.util.logging.Logger;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Helpers for co-occurrence networks.
 */
public class CooccurrenceNetworkTools {

	/** Returned for an arc without interaction type. */
	private static String UNKNOWN_INTERACTION_TYPE = "unknown";

	private static Logger LOGGER = Logger.getLogger(CooccurrenceNetworkTools.class.getName());

	/**
	 * Returns the interaction type (e.g. copresence, mutualExclusion) stored for the arc under
	 * the attribute, or UNKNOWN_INTERACTION_TYPE when the arc has none; never null.
	 * 
	 * @param network
	 * @param arcId arc identifier
	 * @param interactionTypeAttrib attribute holding the interaction type
	 * @param verbose report arcs without interaction type
	 * @return interaction type
	 */
	public static String getInteractionType(GraphDataLinker network, String arcId, String interactionTypeAttrib, boolean verbose){
		// The stored annotation value is turned into text with toString, so any annotation type
		// works. An arc whose stored type is literally "unknown" reads the same as an arc without
		// the attribute.
		if(network.hasDataAnnotation(arcId, interactionTypeAttrib)){
			return network.getDataAnnotation(arcId, interactionTypeAttrib).toString();
		}
		if(verbose){
			LOGGER.warning("Arc " + arcId + " has no " + interactionTypeAttrib + " attribute.");
		}
		return UNKNOWN_INTERACTION_TYPE;
	}
}
