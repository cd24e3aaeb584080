package be.ac.valtevel.bigre.pathwayinference.core.analysis;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorts the nodes of a metabolic graph into reactions and compounds by their type attribute
 * (values "Reaction" and "Compound"). Nodes of other or no type are in neither list.
 */
public class MetabolicGraphAnalyser {
    private GraphDataLinker _metabolicGraphDataLinker;
    private String _typeAttribute;
    private List<String> _reactionList;
    private List<String> _compoundList;

    /**
     * @param metabolicGraphDataLinker the metabolic graph
     * @param typeAttribute attribute holding the node type; "" stands for ObjectType
     */
    public MetabolicGraphAnalyser(GraphDataLinker metabolicGraphDataLinker, String typeAttribute) {
        this._metabolicGraphDataLinker = metabolicGraphDataLinker;
        // Only the empty string maps to ObjectType. A null typeAttribute throws
        // NullPointerException.
        this._typeAttribute = typeAttribute.equals("") ? "ObjectType" : typeAttribute;
        this._reactionList = new ArrayList<String>();
        this._compoundList = new ArrayList<String>();
    }

    /**
     * Fills the reaction and compound lists (sorted identifiers).
     */
    public void analyse() {
        // Clearing lets analyse run again without duplicates. The getters return these same lists,
        // so callers holding them see the refill.
        this._reactionList.clear();
        this._compoundList.clear();
        for (Node node : this._metabolicGraphDataLinker.getGraph().getNodes()) {
            String id = node.getIdentifier();
            if (this._metabolicGraphDataLinker.hasDataAnnotation(id, this._typeAttribute)) {
                Object type = this._metabolicGraphDataLinker.getDataAnnotation(id, this._typeAttribute);
                // Exact, case-sensitive match on the annotation object. "reaction", or a
                // non-String value, lands in neither list.
                if (type.equals("Reaction")) {
                    this._reactionList.add(id);
                } else if (type.equals("Compound")) {
                    this._compoundList.add(id);
                }
            }
        }
        // Natural String order, e.g. "R10" before "R2".
        Collections.sort(this._reactionList);
        Collections.sort(this._compoundList);
    }

    public List<String> getReactionList() {
        return this._reactionList;
    }

    public List<String> getCompoundList() {
        return this._compoundList;
    }
}
