/*
 * Stands in for the pojo of the metabolic database library (be.ac.valtevel.bigre.metabolicdatabase),
 * which can't be had: a Hibernate entity on the schema in db/metabolicdb/schema.sql.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

@Entity
@DiscriminatorValue("GENE")
public class Gene extends Bioentity {

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "organism_id")
    private Organism organism;

    @ManyToMany
    @JoinTable(name = "gene_polypeptide", joinColumns = @JoinColumn(name = "gene_id"),
            inverseJoinColumns = @JoinColumn(name = "polypeptide_id"))
    private Set<Polypeptide> polypeptides = new HashSet<Polypeptide>();

    public Organism getOrganism() {
        return organism;
    }

    public Set<Polypeptide> getPolypeptides() {
        return polypeptides;
    }
}
