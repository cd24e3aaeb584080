/*
 * Stands in for the pojo of the metabolic database library (be.ac.valtevel.bigre.metabolicdatabase),
 * which can't be had: a Hibernate entity on the schema in db/metabolicdb/schema.sql.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

@Entity
@DiscriminatorValue("REACTION")
public class Reaction extends Transformation {

    /** Links of the reaction to its reactant pairs. */
    @OneToMany(mappedBy = "reaction")
    private Set<ReactionVersusSubreaction> reactionVersusSubreaction = new HashSet<ReactionVersusSubreaction>();

    public Set<ReactionVersusSubreaction> getReactionVersusSubreaction() {
        return reactionVersusSubreaction;
    }
}
