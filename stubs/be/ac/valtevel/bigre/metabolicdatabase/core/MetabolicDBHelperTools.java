/*
 * Stands in for MetabolicDBHelperTools of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: gene information from KEGG
 * (through the KeggClient stand-in: its lists and links, or the gene's DBGET page) and the
 * identifiers of a transformation in the source databases.
 */
package be.ac.valtevel.bigre.metabolicdatabase.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Parser;
import org.htmlparser.beans.StringBean;
import org.htmlparser.util.ParserException;

import be.ac.valtevel.bigre.keggclient.client.KeggClient;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

public class MetabolicDBHelperTools {

    private static final Pattern EC_PATTERN = Pattern.compile("\\[EC:([^\\]]+)\\]");

    private static final Pattern NAME_PATTERN = Pattern.compile("(?m)^\\s*(?:Gene name|Name|Symbol)\\s+(\\S.*)$");

    /**
     * KEGG id (org:locus) of a gene given as org:locus, as a locus or as one of its names; with
     * the gene's names (from its KEGG list entry "NAME1, NAME2; description") behind it.
     */
    private static List<String> resolveGene(String gene, String org) {
        List<String> idAndNames = new ArrayList<String>();
        Map<String, String> definitions = KeggClient.getGeneDefinitionsInKeggOrg(org);
        for (Map.Entry<String, String> entry : definitions.entrySet()) {
            String id = entry.getKey();
            List<String> names = new ArrayList<String>();
            if (entry.getValue().contains(";"))
                for (String name : entry.getValue().substring(0, entry.getValue().indexOf(';')).split(","))
                    names.add(name.trim());
            boolean found = id.equalsIgnoreCase(gene) || id.equalsIgnoreCase(org + ":" + gene);
            for (String name : names)
                found = found || name.equalsIgnoreCase(gene);
            if (found) {
                idAndNames.add(id);
                idAndNames.addAll(names);
                return idAndNames;
            }
        }
        idAndNames.add(gene.contains(":") ? gene : org + ":" + gene);
        return idAndNames;
    }

    /**
     * A new polypeptide holding one gene (first name, else the locus; the other names and the
     * locus as synonyms) and the gene's EC numbers.
     */
    private static Polypeptide makePolypeptide(List<String> idAndNames, Set<String> ecNumbers) {
        String locus = idAndNames.get(0).substring(idAndNames.get(0).indexOf(':') + 1);
        Set<String> synonyms = new LinkedHashSet<String>(idAndNames.subList(1, idAndNames.size()));
        synonyms.add(locus);
        Gene gene = new Gene();
        gene.setName(idAndNames.size() > 1 ? idAndNames.get(1) : locus);
        synonyms.remove(gene.getName());
        gene.setSynonyms(synonyms.isEmpty() ? null : String.join(", ", synonyms));
        Polypeptide polypeptide = new Polypeptide();
        polypeptide.getGenes().add(gene);
        for (String ecNumber : ecNumbers) {
            Ecnumber ec = new Ecnumber();
            ec.setEcNumber(ecNumber.replaceFirst("^(?i)ec:", ""));
            polypeptide.getEcnumbers().add(ec);
        }
        return polypeptide;
    }

    /**
     * Gene information from KEGG's lists and links.
     * 
     * @param keggGeneId gene as org:locus, locus or name
     * @param org KEGG organism code
     * @return polypeptide with the gene and its EC numbers (none when KEGG knows none)
     */
    public static Polypeptide getGeneInfoFromKEGGAPI(String keggGeneId, String org) {
        List<String> idAndNames = resolveGene(keggGeneId, org);
        Set<String> ecNumbers = new LinkedHashSet<String>();
        for (String ec : KeggClient.getECnumbersGivenGene(idAndNames.get(0)))
            ecNumbers.add(ec);
        return makePolypeptide(idAndNames, ecNumbers);
    }

    /**
     * Gene information from the gene's KEGG DBGET page: the [EC:...] entries and the gene name
     * line.
     * 
     * @param keggGeneId gene as org:locus, locus or name
     * @param org KEGG organism code
     * @return polypeptide with the gene and its EC numbers (none when the page gives none)
     */
    public static Polypeptide getGeneInfoFromKEGGHTML(String keggGeneId, String org) {
        List<String> idAndNames = resolveGene(keggGeneId, org);
        Set<String> ecNumbers = new LinkedHashSet<String>();
        String page = KeggClient.getText("dbget-bin/www_bget?" + idAndNames.get(0));
        if (page != null) {
            try {
                StringBean text = new StringBean();
                text.setLinks(false);
                Parser.createParser(page, "UTF-8").visitAllNodesWith(text);
                Matcher ec = EC_PATTERN.matcher(text.getStrings());
                while (ec.find())
                    for (String number : ec.group(1).trim().split("\\s+"))
                        ecNumbers.add(number);
                Matcher name = NAME_PATTERN.matcher(text.getStrings());
                if (idAndNames.size() == 1 && name.find())
                    for (String geneName : name.group(1).split(","))
                        idAndNames.add(geneName.trim());
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }
        return makePolypeptide(idAndNames, ecNumbers);
    }

    /**
     * Family of a database name: KEGG for KEGG and aMAZE, METACYC for BioCyc, MetaCyc and
     * EcoCyc, else the upper-cased name.
     */
    private static String getDatabaseFamily(String db) {
        String upper = db.toUpperCase();
        if (upper.contains("KEGG") || upper.contains("AMAZE"))
            return "KEGG";
        if (upper.contains("BIOCYC") || upper.contains("METACYC") || upper.contains("ECOCYC"))
            return "METACYC";
        return upper;
    }

    /**
     * Identifier of the transformation in database db (KEGG, aMAZE, MetaCyc, BioCyc, EcoCyc), or
     * "" when it has none there.
     */
    public static String getIdentifierOfObject(Transformation transformation, String db) {
        for (Map.Entry<String, String> identifier : transformation.getIdentifiers().entrySet())
            if (getDatabaseFamily(identifier.getKey()).equals(getDatabaseFamily(db)))
                return identifier.getValue();
        return "";
    }
}
