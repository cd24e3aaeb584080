/*
 * Stands in for the query classes of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: common part of the getters, which
 * run their query in the current session of the open transaction.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

public abstract class ObjectGetter {

    private Set<Object> objects = new HashSet<Object>();

    /**
     * Objects found by the query.
     */
    protected abstract List<?> query(Session session);

    public void fetchObjects() {
        objects = new HashSet<Object>(query(InitSessionFactory.getInstance().getCurrentSession()));
    }

    public Set<Object> getObjects() {
        return objects;
    }
}
