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
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * An organism (name, code such as sce) of one source database (KEGG, MetaCyc, aMAZE).
 */
@Entity
@Table(name = "organism")
public class Organism {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    private String code;

    @Column(name = "source_db")
    private String sourceDb;

    @OneToMany(mappedBy = "organism")
    private Set<Gene> genes = new HashSet<Gene>();

    public Organism() {
    }

    public Set<Gene> getGenes() {
        return genes;
    }
}
