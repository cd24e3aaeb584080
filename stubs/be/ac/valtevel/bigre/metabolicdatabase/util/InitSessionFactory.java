/*
 * Stands in for InitSessionFactory of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: holds the one Hibernate
 * SessionFactory on the PostgreSQL metabolic database, with thread-bound current sessions.
 */
package be.ac.valtevel.bigre.metabolicdatabase.util;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

public class InitSessionFactory {

    private static SessionFactory sessionFactory;

    /**
     * Builds the session factory for database db on host ip (host or host:port) unless one is
     * open, and returns it.
     */
    public static synchronized SessionFactory getInstance(String ip, String db, String user, String password) {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration()
                    .setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
                    .setProperty("hibernate.connection.url", "jdbc:postgresql://" + ip + "/" + db)
                    .setProperty("hibernate.connection.username", user)
                    .setProperty("hibernate.connection.password", password)
                    .setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL95Dialect")
                    .setProperty("hibernate.current_session_context_class", "thread")
                    .addAnnotatedClass(Organism.class)
                    .addAnnotatedClass(Bioentity.class)
                    .addAnnotatedClass(Gene.class)
                    .addAnnotatedClass(Polypeptide.class)
                    .addAnnotatedClass(Ecnumber.class)
                    .addAnnotatedClass(Transformation.class)
                    .addAnnotatedClass(Reaction.class)
                    .addAnnotatedClass(ReactionVersusSubreaction.class);
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    /**
     * The open session factory.
     */
    public static synchronized SessionFactory getInstance() {
        if (sessionFactory == null)
            throw new IllegalStateException("Session factory not initialised; call getInstance(ip, db, user, password) first.");
        return sessionFactory;
    }

    public static synchronized void close() {
        if (sessionFactory != null)
            sessionFactory.close();
        sessionFactory = null;
    }
}
