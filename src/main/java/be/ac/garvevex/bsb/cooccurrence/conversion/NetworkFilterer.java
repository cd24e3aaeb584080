package be.ac.garvevex.bsb.cooccurrence.conversion;

import java.util.ArrayList;
import java.util.List;

import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Filters a co-occurrence network in place. With removal of links with unknown interaction
 * type set, every arc whose interaction type is neither COPRESENCE nor MUTUAL_EXCLUSION is
 * removed from the graph, and its annotations from the Data sets (the Data sets stay).
 */
public class NetworkFilterer {

	private static String COPRESENCE = "copresence";
	private static String MUTUAL_EXCLUSION = "mutualExclusion";

	private GraphDataLinker _network;
	private String _interactionTypeAttrib = "interactionType";
	private boolean _removeLinksWithUnknownInteractionType = false;

	public void filter(){
		if(_removeLinksWithUnknownInteractionType){
			// Arcs are collected first and removed afterwards, so the graph is not changed while
			// its arcs are being iterated.
			List<Arc> toRemove = new ArrayList<Arc>();
			for(Arc arc : _network.getGraph().getArcs()){
				// Verbose is off, so arcs without the attribute are removed silently; they read as
				// "unknown". Types are matched case-sensitively.
				String type = CooccurrenceNetworkTools.getInteractionType(_network, arc.getIdentifier(), _interactionTypeAttrib, false);
				if(!type.equals(COPRESENCE) && !type.equals(MUTUAL_EXCLUSION)){
					toRemove.add(arc);
				}
			}
			for(Arc arc : toRemove){
				_network.getGraph().removeArc(arc);
				for(Data data : _network.getDatas()){
					// Only the arc's entries are dropped; every Data set stays, even one left
					// empty.
					data.getElements().remove(arc.getIdentifier());
				}
			}
		}
	}

	public void setNetwork(GraphDataLinker network){
		_network = network;
	}

	public void setInteractionTypeAttrib(String interactionTypeAttrib){
		_interactionTypeAttrib = interactionTypeAttrib;
	}

	public void setRemoveLinksWithUnknownInteractionType(boolean removeLinksWithUnknownInteractionType){
		_removeLinksWithUnknownInteractionType = removeLinksWithUnknownInteractionType;
	}

	public GraphDataLinker getFilteredNetwork(){
		return _network;
	}
}
