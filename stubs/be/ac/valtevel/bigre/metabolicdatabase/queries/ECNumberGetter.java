/*
 * Stands in for ECNumberGetter of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: the Ecnumber objects of an EC
 * number.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import java.util.List;

import org.hibernate.Session;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;

public class ECNumberGetter extends ObjectGetter {

    private String ecNumber;

    /**
     * @param ecNumber EC number, with or without the prefix "ec:"
     */
    public ECNumberGetter(String ecNumber) {
        this.ecNumber = ecNumber.trim().replaceFirst("^(?i)ec:", "");
    }

    protected List<?> query(Session session) {
        return session.createQuery("from Ecnumber e where e.ecNumber = :ec", Ecnumber.class)
                .setParameter("ec", ecNumber).list();
    }
}
