/*
 * Stands in for the pojo of the metabolic database library (be.ac.valtevel.bigre.metabolicdatabase),
 * which can't be had: a Hibernate entity on the schema in db/metabolicdb/schema.sql.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * A gene or a polypeptide (one table, told apart by its type column).
 */
@Entity
@Table(name = "bioentity")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type")
@DiscriminatorValue("BIOENTITY")
public class Bioentity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    private String synonyms;

    public Bioentity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Other names, in one string ("a, b").
     */
    public String getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
    }
}
