/*
 * Stands in for the pojo of the metabolic database library (be.ac.valtevel.bigre.metabolicdatabase),
 * which can't be had: a Hibernate entity on the schema in db/metabolicdb/schema.sql.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

/**
 * A reaction (subclass Reaction) or a reactant-pair subreaction (this class), in one table told
 * apart by its type column.
 */
@Entity
@Table(name = "transformation")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type")
@DiscriminatorValue("SUBREACTION")
public class Transformation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String equation;

    /** Identifier of the transformation per database name (KEGG, MetaCyc). */
    @ElementCollection
    @CollectionTable(name = "transformation_xref", joinColumns = @JoinColumn(name = "transformation_id"))
    @MapKeyColumn(name = "db_name")
    @Column(name = "identifier")
    private Map<String, String> identifiers = new HashMap<String, String>();

    public String getEquation() {
        return equation;
    }

    public Map<String, String> getIdentifiers() {
        return identifiers;
    }
}
