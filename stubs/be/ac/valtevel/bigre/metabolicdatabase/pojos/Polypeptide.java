/*
 * Stands in for the pojo of the metabolic database library (be.ac.valtevel.bigre.metabolicdatabase),
 * which can't be had: a Hibernate entity on the schema in db/metabolicdb/schema.sql.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

@Entity
@DiscriminatorValue("POLYPEPTIDE")
public class Polypeptide extends Bioentity {

    @ManyToMany(mappedBy = "polypeptides")
    private Set<Gene> genes = new HashSet<Gene>();

    @ManyToMany
    @JoinTable(name = "polypeptide_ecnumber", joinColumns = @JoinColumn(name = "polypeptide_id"),
            inverseJoinColumns = @JoinColumn(name = "ecnumber_id"))
    private Set<Ecnumber> ecnumbers = new HashSet<Ecnumber>();

    /** Reactions the polypeptide catalyses. */
    @ManyToMany
    @JoinTable(name = "polypeptide_reaction", joinColumns = @JoinColumn(name = "polypeptide_id"),
            inverseJoinColumns = @JoinColumn(name = "reaction_id"))
    private Set<Reaction> reactions = new HashSet<Reaction>();

    public Polypeptide() {
    }

    public Set<Gene> getGenes() {
        return genes;
    }

    public Set<Ecnumber> getEcnumbers() {
        return ecnumbers;
    }

    public Set<Reaction> getReactions() {
        return reactions;
    }
}
