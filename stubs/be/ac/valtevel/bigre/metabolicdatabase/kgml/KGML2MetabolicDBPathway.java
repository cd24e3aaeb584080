/*
 * Stands in for KGML2MetabolicDBPathway of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: only the gene-info-source values
 * that SeedConverter's option -s takes.
 */
package be.ac.valtevel.bigre.metabolicdatabase.kgml;

public class KGML2MetabolicDBPathway {

    /** gene information from the metabolic database only */
    public static final String NO_GENE_INFO = "none";

    /** gene information from KEGG (KeggClient) */
    public static final String GENE_INFO_VIA_KEGG_API = "api";

    /** gene information from the KEGG DBGET page of the gene */
    public static final String GENE_INFO_VIA_KEGG_HTML = "html";
}
