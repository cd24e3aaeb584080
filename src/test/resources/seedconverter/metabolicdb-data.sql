-- Small made-up data set of the metabolic database for the SeedConverter tests (test values only,
-- not checked against KEGG or MetaCyc). Replaces whatever the tables hold.
TRUNCATE organism, bioentity, gene_polypeptide, ecnumber, polypeptide_ecnumber, transformation,
  transformation_xref, polypeptide_reaction, ecnumber_reaction, reaction_versus_subreaction;

INSERT INTO organism (id, name, code, source_db) VALUES
  (1, 'Saccharomyces cerevisiae', 'sce', 'KEGG'),
  (2, 'Escherichia coli', 'eco', 'MetaCyc');

INSERT INTO bioentity (id, type, name, synonyms, organism_id) VALUES
  (1, 'GENE', 'MET3', 'YJR010W', 1),
  (2, 'GENE', 'MET14', 'YKL001C', 1),
  (3, 'GENE', 'MET16', 'YPR167C', 1),
  (4, 'GENE', 'MET5', 'ECM17, YJR137C', 1),
  (5, 'GENE', 'MET17', 'MET25, MET15, YLR303W', 1),
  (6, 'GENE', 'metA', 'b4013', 2),
  (11, 'POLYPEPTIDE', 'Met3p', NULL, NULL),
  (12, 'POLYPEPTIDE', 'Met14p', NULL, NULL),
  (13, 'POLYPEPTIDE', 'Met16p', NULL, NULL),
  (14, 'POLYPEPTIDE', 'Met5p', NULL, NULL),
  (15, 'POLYPEPTIDE', 'Met17p', NULL, NULL),
  (16, 'POLYPEPTIDE', 'MetA', NULL, NULL);
INSERT INTO gene_polypeptide VALUES (1, 11), (2, 12), (3, 13), (4, 14), (5, 15), (6, 16);

INSERT INTO ecnumber (id, ec_number) VALUES
  (1, '2.7.7.4'), (2, '2.7.1.25'), (3, '1.8.4.8'), (4, '1.8.1.2'), (5, '2.5.1.49'), (6, '2.3.1.46');
INSERT INTO polypeptide_ecnumber VALUES (11, 1), (12, 2), (13, 3), (14, 4), (15, 5), (16, 6);

INSERT INTO transformation (id, type, equation) VALUES
  (1, 'REACTION', 'ATP + Sulfate <=> Diphosphate + Adenylyl sulfate'),
  (2, 'REACTION', 'ATP + Adenylyl sulfate <=> ADP + 3''-Phosphoadenylyl sulfate'),
  (3, 'REACTION', '3''-Phosphoadenylyl sulfate + Thioredoxin <=> Sulfite + Thioredoxin disulfide'),
  (4, 'REACTION', 'Sulfite + 3 NADPH <=> Hydrogen sulfide + 3 NADP+'),
  (5, 'REACTION', 'O-Acetyl-L-homoserine + Hydrogen sulfide <=> L-Homocysteine + Acetate'),
  (6, 'REACTION', 'O-Acetyl-L-homoserine + Methanethiol <=> L-Methionine + Acetate'),
  (7, 'REACTION', 'Succinyl-CoA + L-Homoserine <=> CoA + O-Succinyl-L-homoserine'),
  (21, 'SUBREACTION', 'C00059_C00224'),
  (22, 'SUBREACTION', 'C00002_C00013'),
  (23, 'SUBREACTION', 'C00224_C00053'),
  (24, 'SUBREACTION', 'C01077_C00155'),
  (25, 'SUBREACTION', 'C00283_C00155'),
  (26, 'SUBREACTION', 'C01077_C00033');
INSERT INTO transformation_xref VALUES
  (1, 'KEGG', 'R00529'), (1, 'MetaCyc', 'SULFATE-ADENYLYLTRANS-RXN'),
  (2, 'KEGG', 'R00509'), (2, 'MetaCyc', 'ADENYLYLSULFKIN-RXN'),
  (3, 'KEGG', 'R02021'),
  (4, 'KEGG', 'R00858'), (4, 'MetaCyc', 'SULFITE-REDUCT-RXN'),
  (5, 'KEGG', 'R01287'), (5, 'MetaCyc', 'ACETYLHOMOSER-CYS-RXN'),
  (6, 'KEGG', 'R04859'), (6, 'MetaCyc', 'RXN-9384'),
  (7, 'KEGG', 'R01777'), (7, 'MetaCyc', 'HOMSUCTRAN-RXN');

-- genes reach reactions directly; EC 2.5.1.49 also reaches R04859, which no polypeptide links to
INSERT INTO polypeptide_reaction VALUES (11, 1), (12, 2), (13, 3), (14, 4), (15, 5), (16, 7);
INSERT INTO ecnumber_reaction VALUES (1, 1), (2, 2), (3, 3), (4, 4), (5, 5), (5, 6), (6, 7);

INSERT INTO reaction_versus_subreaction (id, reaction_id, subreaction_id, subreaction_kegg_id, rpair_class) VALUES
  (1, 1, 21, 'RP00131', 'main'),
  (2, 1, 22, 'RP00003', 'cofac'),
  (3, 2, 23, 'RP00200', 'main'),
  (4, 5, 24, 'RP01234', 'main'),
  (5, 5, 25, 'RP05678', 'main'),
  (6, 6, 26, 'RP04859', 'main');
