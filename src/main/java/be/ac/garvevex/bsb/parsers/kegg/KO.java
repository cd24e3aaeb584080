/*
 * Holds one KEGG orthology entry as a mutable bean whose identifier and definition start as "" and
 * whose reaction and module sets start empty. The getters return the stored sets themselves, so a
 * caller's changes to them change the entry.
 */
package be.ac.garvevex.bsb.parsers.kegg;

import java.util.HashSet;
import java.util.Set;

/**
 * A KEGG orthology entry: its identifier, definition, reactions and modules.
 */
public class KO {

	private String _keggId = "";
	private String _definition = "";
	private Set<String> _reactions = new HashSet<String>();
	private Set<String> _modules = new HashSet<String>();

	public String getKeggId() {
		return _keggId;
	}

	public void setKeggId(String keggId) {
		this._keggId = keggId;
	}

	public String getDefinition() {
		return _definition;
	}

	public void setDefinition(String definition) {
		this._definition = definition;
	}

	public Set<String> getReactions() {
		return _reactions;
	}

	/**
	 * Replaces the stored set with the given one, without copying it, so later changes to that set
	 * show through getReactions.
	 */
	public void setReactions(Set<String> reactions) {
		this._reactions = reactions;
	}

	public Set<String> getModules() {
		return _modules;
	}

	public void setModules(Set<String> modules) {
		this._modules = modules;
	}
}
