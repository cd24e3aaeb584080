/*
 * Stands in for OrganismGetter of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: the organisms of a source
 * database whose name or code is the given one (or contains it, with allowPartialStringMatch).
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import java.util.List;

import org.hibernate.Session;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;

public class OrganismGetter extends ObjectGetter {

    public boolean allowPartialStringMatch = false;

    private String organismName;

    private String sourceDB;

    public OrganismGetter(String organismName, String sourceDB) {
        this.organismName = organismName;
        this.sourceDB = sourceDB;
    }

    protected List<?> query(Session session) {
        String name = organismName.toLowerCase();
        String match = "=";
        if (allowPartialStringMatch) {
            name = "%" + name.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            match = "like";
        }
        return session.createQuery("from Organism o where (lower(o.name) " + match + " :name or lower(o.code) "
                + match + " :name) and lower(o.sourceDb) = :db", Organism.class)
                .setParameter("name", name).setParameter("db", sourceDB.toLowerCase()).list();
    }
}
