-- Schema of the metabolic database (metabolicdb) that SeedConverter reads through Hibernate.
-- It holds what the stand-in mappings in stubs/be/ac/valtevel/bigre/metabolicdatabase/pojos need.
-- Safe to run again: every table is created only when missing.

CREATE TABLE IF NOT EXISTS organism (
    id        BIGSERIAL PRIMARY KEY,
    name      VARCHAR(255),
    code      VARCHAR(50),
    source_db VARCHAR(50)
);

-- genes (type GENE) and polypeptides (type POLYPEPTIDE)
CREATE TABLE IF NOT EXISTS bioentity (
    id          BIGSERIAL PRIMARY KEY,
    type        VARCHAR(20) NOT NULL,
    name        VARCHAR(255),
    synonyms    TEXT,
    organism_id BIGINT REFERENCES organism(id)
);

CREATE TABLE IF NOT EXISTS gene_polypeptide (
    gene_id        BIGINT NOT NULL REFERENCES bioentity(id),
    polypeptide_id BIGINT NOT NULL REFERENCES bioentity(id),
    PRIMARY KEY (gene_id, polypeptide_id)
);

CREATE TABLE IF NOT EXISTS ecnumber (
    id        BIGSERIAL PRIMARY KEY,
    ec_number VARCHAR(50) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS polypeptide_ecnumber (
    polypeptide_id BIGINT NOT NULL REFERENCES bioentity(id),
    ecnumber_id    BIGINT NOT NULL REFERENCES ecnumber(id),
    PRIMARY KEY (polypeptide_id, ecnumber_id)
);

-- reactions (type REACTION) and reactant-pair subreactions (type SUBREACTION)
CREATE TABLE IF NOT EXISTS transformation (
    id       BIGSERIAL PRIMARY KEY,
    type     VARCHAR(20) NOT NULL,
    equation TEXT
);

-- identifiers of a transformation in other databases, e.g. (KEGG, R00529), (MetaCyc, SULFATE-ADENYLYLTRANS-RXN)
CREATE TABLE IF NOT EXISTS transformation_xref (
    transformation_id BIGINT NOT NULL REFERENCES transformation(id),
    db_name           VARCHAR(50) NOT NULL,
    identifier        VARCHAR(255) NOT NULL,
    PRIMARY KEY (transformation_id, db_name)
);

CREATE TABLE IF NOT EXISTS polypeptide_reaction (
    polypeptide_id BIGINT NOT NULL REFERENCES bioentity(id),
    reaction_id    BIGINT NOT NULL REFERENCES transformation(id),
    PRIMARY KEY (polypeptide_id, reaction_id)
);

CREATE TABLE IF NOT EXISTS ecnumber_reaction (
    ecnumber_id BIGINT NOT NULL REFERENCES ecnumber(id),
    reaction_id BIGINT NOT NULL REFERENCES transformation(id),
    PRIMARY KEY (ecnumber_id, reaction_id)
);

CREATE TABLE IF NOT EXISTS reaction_versus_subreaction (
    id                  BIGSERIAL PRIMARY KEY,
    reaction_id         BIGINT NOT NULL REFERENCES transformation(id),
    subreaction_id      BIGINT REFERENCES transformation(id),
    subreaction_kegg_id VARCHAR(50),
    rpair_class         VARCHAR(20)
);
