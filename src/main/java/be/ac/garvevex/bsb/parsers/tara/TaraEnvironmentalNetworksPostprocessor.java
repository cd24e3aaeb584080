/*
 * Post-processes saved co-occurrence networks and writes them back in place. updateNetworks walks
 * the sub-folders of the result location. It skips folders missing from the selected set when that
 * set is non-empty, and folders whose name lacks SUR or DCM. Every .gdl file inside a kept folder
 * goes to updateNetwork. That method loads the network and drops links of unknown interaction type
 * through NetworkFilterer. For each node it writes a status from getStatus and degree, posdegree,
 * negdegree and unknowndegree attributes, then saves over the same file.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.conversion.NetworkFilterer;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * For each selected SUR or DCM sub-folder in a given folder and for each .gdl file inside it,
 * this parser removes links with unknown interaction type and computes:
 * total degree, posdegree, negdegree and unknowndegree as node attributes.
 * The status node attribute is set to prokaryote, eukaryote or environmental-factor.
 *
 */
public class TaraEnvironmentalNetworksPostprocessor {
	
	private String _resultLocation = "";
	/**
	 * Node attribute name under which getStatus's result is stored.
	 */
	public static String STATUS_ATTRIBUTE = "status";
	private static String PROKARYOTE = "prokaryote", EUKARYOTE = "eukaryote", ENVIRONMENT = "environmental-factor";
	/**
	 * Empty means every sub-folder is considered; otherwise only folders whose names are in the
	 * set.
	 */
	private Set<String> _selectedSubFolders = new HashSet<String>();
	
	/**
	 * True only when the node carries the feature attribute and its value equals the present
	 * marker; a node without the attribute is never an environmental factor.
	 */
	private boolean nodeIsEnvironmentalFactor(GraphDataLinker network, String nodeId) {
		if(network.hasDataAnnotation(nodeId, FeatureMatrixLoader.IS_FEATURE_ATTRIB)) {
			if(network.getDataAnnotation(nodeId, FeatureMatrixLoader.IS_FEATURE_ATTRIB).equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Tests run in order: environmental factor first, then an id of only lower-case letters and
	 * digits gives eukaryote. After that, an id of only upper-case letters and digits, or
	 * upper-case letters followed by lower-case letters and digits, gives prokaryote. So "abc12"
	 * is eukaryote, "Abc12" is prokaryote and "Ab_c" keeps the empty status. An id of only digits
	 * already matches the eukaryote test.
	 */
	private String getStatus(GraphDataLinker network, String nodeId) {
		String status = "";
		if(this.nodeIsEnvironmentalFactor(network, nodeId)) {
			status = ENVIRONMENT;
		} else if (nodeId.matches("[a-z0-9]+")){ // basically all nodes are lower case except for prokaryotes
			status = EUKARYOTE;
		} else if(nodeId.matches("[A-Z0-9]+") || nodeId.matches("^[A-Z]+[a-z0-9]+")) {
			// prokaryote nodes are either all uppercase or like "Unk898521781ed9ab5a8e6c4bee98a2ce61"
			status = PROKARYOTE;
		}
		return status;
	}
	
	private void updateNetwork(String networkLocation) {
		System.out.println("Reading network from: " + networkLocation);
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(networkLocation);
		// remove links with unknown interaction type
		NetworkFilterer filterer = new NetworkFilterer();
		filterer.setNetwork(network);
		filterer.setInteractionTypeAttrib("interactionType");
		filterer.setRemoveLinksWithUnknownInteractionType(true);
		filterer.filter();
		// Later steps work on the filtered network, so the degrees below count only links the
		// filter kept.
		network = filterer.getFilteredNetwork();
		
		Set<Arc> neighborArcs = new HashSet<Arc>();
		int negArcs = 0, posArcs = 0, unknownArcs = 0;
		String tmpInteractionType = "";
		for(Node node: network.getGraph().getNodes()) {
			// Attributes go into the network's first data object, with put for a new attribute and
			// replace for one that is already present.
			if(! network.hasDataAnnotation(node.getIdentifier(), STATUS_ATTRIBUTE)) {
				network.getDatas().get(0).put(node.getIdentifier(), STATUS_ATTRIBUTE,
					this.getStatus(network, node.getIdentifier()));
			} else {
				network.getDatas().get(0).replace(node.getIdentifier(), STATUS_ATTRIBUTE,
						this.getStatus(network, node.getIdentifier()));
			}
			// Counters are reset for each node so its counts cover only its own incident arcs.
			negArcs = 0; posArcs = 0; unknownArcs = 0;
			neighborArcs = network.getGraph().getIncidentArcs(node);
			for(Arc neighborArc: neighborArcs) {
				// "copresence" counts as positive and "mutualExclusion" as negative; any other
				// type counts as unknown. For example, 3 copresence arcs and 1 mutualExclusion arc
				// give posdegree 3, negdegree 1 and unknowndegree 0.
				tmpInteractionType = CooccurrenceNetworkTools.getInteractionType(network, neighborArc.getIdentifier(), "interactionType", false);
				if(tmpInteractionType.equals("copresence")) {
					posArcs++;
					continue;
				} 
				if(tmpInteractionType.equals("mutualExclusion")){
					negArcs++;
					continue;
				}
				unknownArcs++;
			}
			if(! network.hasDataAnnotation(node.getIdentifier(), "degree")) {
				// Total degree comes from the graph's getDegree, not from adding up the three
				// counts.
				network.getDatas().get(0).put(node.getIdentifier(), "degree", network.getGraph().getDegree(node));
			} else {
				network.getDatas().get(0).replace(node.getIdentifier(), "degree", network.getGraph().getDegree(node));
			}
			
			if(! network.hasDataAnnotation(node.getIdentifier(), "posdegree")) {
				network.getDatas().get(0).put(node.getIdentifier(), "posdegree", posArcs);
			} else {
				network.getDatas().get(0).replace(node.getIdentifier(), "posdegree", posArcs);
			}
			
			if(! network.hasDataAnnotation(node.getIdentifier(), "negdegree")) {
				network.getDatas().get(0).put(node.getIdentifier(), "negdegree", negArcs);
			}else {
				network.getDatas().get(0).replace(node.getIdentifier(), "negdegree", negArcs);
			}
			
			if(! network.hasDataAnnotation(node.getIdentifier(), "unknowndegree")) {
				network.getDatas().get(0).put(node.getIdentifier(), "unknowndegree", unknownArcs);
			} else {
				network.getDatas().get(0).replace(node.getIdentifier(), "unknowndegree", unknownArcs);
			}
		}
		// Saving to the read location overwrites the input file.
		network.save(networkLocation);
		System.out.println("Done with network " + networkLocation);
	}

	public void updateNetworks() {
		File resultFolder = new File(this.getResultLocation());
		// The result location must be a readable directory, because File.list returns null
		// otherwise and the loop below would throw.
		String[] children = resultFolder.list(), subChildren = null;
		File childF;
		for(String child: children){
			if(! this.getSelectedSubFolders().isEmpty() && ! this.getSelectedSubFolders().contains(child)) {
				System.out.println("Skipping sub-folder " + child);
				continue;
			}
			childF = new File(this.getResultLocation() + File.separator + child);
			// Only directories whose name contains SUR or DCM are processed, even when they are in
			// the selected set.
			if(childF.isDirectory() && (childF.getName().contains("SUR") || childF.getName().contains("DCM"))) {
				//check subfolders
				System.out.println("Processing directory " + childF.getName());
				subChildren = childF.list();
				for(String subChild: subChildren){
					// Only files ending in .gdl are treated as networks.
					if(subChild.endsWith(".gdl")){
						this.updateNetwork(this.getResultLocation() + File.separator + child + File.separator + subChild);
					} // else ignored
				}
				
			} // else ignored
		}
	}

	public String getResultLocation() {
		return _resultLocation;
	}

	public void setResultLocation(String resultLocation) {
		this._resultLocation = resultLocation;
	}

	public Set<String> getSelectedSubFolders() {
		return _selectedSubFolders;
	}

	public void setSelectedSubFolders(Set<String> selectedSubFolders) {
		this._selectedSubFolders = selectedSubFolders;
	}

	public static void main(String[] args) {
		String location = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling/Output/";
		String test = "01f5e20b8bbc96c8e2fcc30396e39388";
		// Prints which branch the prokaryote prefix pattern takes for a sample id before the
		// folders are processed.
		if(test.matches("^[A-Z]+[a-z0-9]+")) {
			System.out.println("prok");
		} else {
			System.out.println("euk");
		}
		Set<String> selectedSubFolders = new HashSet<String>();
		selectedSubFolders.add("DCM_prok");
		selectedSubFolders.add("SUR_prok");
		TaraEnvironmentalNetworksPostprocessor degreeUpdater = new TaraEnvironmentalNetworksPostprocessor();
		degreeUpdater.setResultLocation(location);
		degreeUpdater.setSelectedSubFolders(selectedSubFolders);
		degreeUpdater.updateNetworks();
	}

}
