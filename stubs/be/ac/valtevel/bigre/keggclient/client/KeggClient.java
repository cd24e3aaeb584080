/*
 * Stands in for the KEGG client library (be.ac.valtevel.bigre.keggclient), whose KEGG API service
 * can't be reached. It answers from KEGG-style tab text (the layout of KEGG's REST "list" and
 * "link" answers) and KEGG DBGET pages, read from the location given by the system property
 * "kegg.location": a folder, or a loopback address such as http://127.0.0.1:8089/kegg.
 * Paths below the location: list/<org>, link/ec/<org:gene>, link/reaction/<ec:x.x.x.x>,
 * dbget-bin/www_bget?<org:gene>.
 */
package be.ac.valtevel.bigre.keggclient.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class KeggClient {

    public static final String LOCATION_PROPERTY = "kegg.location";

    private static final Logger LOGGER = Logger.getLogger(KeggClient.class.getName());

    /**
     * Text found at the given path below the KEGG location, or null when it can't be read.
     */
    public static String getText(String path) {
        String location = System.getProperty(LOCATION_PROPERTY, "kegg");
        StringBuilder text = new StringBuilder();
        try {
            InputStream in;
            if (location.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:/.*")) {
                String base = location.endsWith("/") ? location : location + "/";
                in = new URL(base + path.replace("?", "%3F").replace(" ", "%20")).openStream();
            } else {
                in = new FileInputStream(new File(location, path));
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null)
                text.append(line).append("\n");
            reader.close();
        } catch (IOException e) {
            LOGGER.warning("KEGG entry " + path + " can't be read from " + location + ": " + e);
            return null;
        }
        return text.toString();
    }

    /**
     * Rows of a tab-delimited KEGG answer; empty when it can't be read.
     */
    private static List<String[]> getRows(String path) {
        List<String[]> rows = new ArrayList<String[]>();
        String text = getText(path);
        if (text != null)
            for (String line : text.split("\n"))
                if (!line.trim().equals(""))
                    rows.add(line.split("\t"));
        return rows;
    }

    /**
     * Second column of a KEGG link answer.
     */
    private static String[] getLinks(String path) {
        List<String> targets = new ArrayList<String>();
        for (String[] row : getRows(path))
            if (row.length > 1)
                targets.add(row[1].trim());
        return targets.toArray(new String[0]);
    }

    /**
     * KEGG gene id (org:locus) versus its definition (last column of list/org, "NAME1, NAME2;
     * description"), in list order.
     */
    public static Map<String, String> getGeneDefinitionsInKeggOrg(String org) {
        Map<String, String> definitions = new LinkedHashMap<String, String>();
        for (String[] row : getRows("list/" + org))
            definitions.put(row[0].trim(), row.length > 1 ? row[row.length - 1].trim() : "");
        return definitions;
    }

    /**
     * All gene ids (org:locus) of the KEGG organism.
     */
    public static String[] getAllGenesInKeggOrg(String org) {
        return getGeneDefinitionsInKeggOrg(org).keySet().toArray(new String[0]);
    }

    /**
     * EC numbers (ec:x.x.x.x) of a KEGG gene (org:locus).
     */
    public static String[] getECnumbersGivenGene(String geneId) {
        return getLinks("link/ec/" + geneId);
    }

    /**
     * Reactions (rn:Rxxxxx) of an EC number (ec:x.x.x.x).
     */
    public static String[] getReactionsGivenECnumber(String ecNumber) {
        return getLinks("link/reaction/" + ecNumber);
    }
}
