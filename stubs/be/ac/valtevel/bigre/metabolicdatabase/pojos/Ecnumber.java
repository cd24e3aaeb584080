/*
 * Stands in for the pojo of the metabolic database library (be.ac.valtevel.bigre.metabolicdatabase),
 * which can't be had: a Hibernate entity on the schema in db/metabolicdb/schema.sql.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "ecnumber")
public class Ecnumber {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** e.g. 2.7.7.4 */
    @Column(name = "ec_number")
    private String ecNumber;

    @ManyToMany
    @JoinTable(name = "ecnumber_reaction", joinColumns = @JoinColumn(name = "ecnumber_id"),
            inverseJoinColumns = @JoinColumn(name = "reaction_id"))
    private Set<Reaction> reactions = new HashSet<Reaction>();

    public Ecnumber() {
    }

    public String getEcNumber() {
        return ecNumber;
    }

    public void setEcNumber(String ecNumber) {
        this.ecNumber = ecNumber;
    }

    public Set<Reaction> getReactions() {
        return reactions;
    }
}
