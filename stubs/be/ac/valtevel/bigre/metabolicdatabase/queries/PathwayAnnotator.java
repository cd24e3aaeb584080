/*
 * Stands in for PathwayAnnotator of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: labels the nodes of a pathway from
 * the metabolic database. A node whose id (its idAttribute, else its identifier) is the id of a
 * reaction there (its KEGG id with keggIdentifiers, else its MetaCyc id) gets under labelAttribute
 * that id, the reaction's EC numbers and its equation, joined by separator; other nodes keep their
 * label. The database is the one InitSessionFactory holds, else SeedConverter's default
 * (localhost, metabolicdb, user and password metabolic).
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.hibernate.Session;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

public class PathwayAnnotator {

    public boolean keggIdentifiers = false;

    public String idAttribute;

    public String labelAttribute;

    public String separator;

    private Vector<GraphDataLinker> pathways = new Vector<GraphDataLinker>();

    /**
     * @param pathway pathway to label
     * @param names not used by this stand-in (PathwayDisplayer gives an empty set)
     */
    public PathwayAnnotator(GraphDataLinker pathway, HashSet<String> names) {
        pathways.add(pathway);
    }

    public void annotate() {
        try (Session session = InitSessionFactory.getInstance("localhost", "metabolicdb", "metabolic", "metabolic").openSession()) {
            for (GraphDataLinker pathway : pathways) {
                Data data = pathway.getDatas().get(0);
                for (Node node : pathway.getGraph().getNodes()) {
                    String id = pathway.hasDataAnnotation(node.getIdentifier(), idAttribute)
                            ? pathway.getDataAnnotation(node.getIdentifier(), idAttribute).toString() : node.getIdentifier();
                    List<Reaction> reactions = session.createQuery("select r from Reaction r join r.identifiers i where key(i) = :db and i = :id", Reaction.class)
                            .setParameter("db", keggIdentifiers ? "KEGG" : "MetaCyc").setParameter("id", id).list();
                    if (reactions.isEmpty())
                        continue;
                    List<String> lines = new ArrayList<String>();
                    lines.add(id);
                    List<String> ecNumbers = session.createQuery("select e.ecNumber from Ecnumber e join e.reactions r where r = :reaction order by e.ecNumber", String.class)
                            .setParameter("reaction", reactions.get(0)).list();
                    if (!ecNumbers.isEmpty())
                        lines.add(String.join(", ", ecNumbers));
                    if (reactions.get(0).getEquation() != null)
                        lines.add(reactions.get(0).getEquation());
                    data.force(node.getIdentifier(), labelAttribute, String.join(separator, lines));
                }
            }
        }
    }

    public Vector<GraphDataLinker> getPathways() {
        return pathways;
    }
}
