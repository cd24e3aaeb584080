/*
 * Stands in for the pojo of the metabolic database library (be.ac.valtevel.bigre.metabolicdatabase),
 * which can't be had: a Hibernate entity on the schema in db/metabolicdb/schema.sql.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Link of a reaction to one of its reactant pairs (KEGG RPAIR), with the pair's class (main,
 * trans, cofac, ...).
 */
@Entity
@Table(name = "reaction_versus_subreaction")
public class ReactionVersusSubreaction {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "reaction_id")
    private Reaction reaction;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subreaction_id")
    private Transformation subreaction;

    @Column(name = "subreaction_kegg_id")
    private String subreactionKeggId;

    @Column(name = "rpair_class")
    private String rpairClass;

    public String getRpairClass() {
        return rpairClass;
    }

    public String getSubreactionKeggId() {
        return subreactionKeggId;
    }

    public Transformation getSubreaction() {
        return subreaction;
    }
}
