-- Schema of the evaluation results database ("evaluationResults") that the DAOs in
-- be.ac.valtevel.bigre.pathwayinference.core.database read and write.
-- Safe to run again: every table is created only when missing.

-- JDBCExperimentDAO; sets such as graphorg and algorithms are stored as [a, b] (SQLTypeHelper)
CREATE TABLE IF NOT EXISTS experiments (
    unid                  SERIAL PRIMARY KEY,
    date                  TIMESTAMP NOT NULL,
    pathwaydb             VARCHAR(255),
    pathwayorg            VARCHAR(255),
    graphdb               VARCHAR(255),
    graphorg              TEXT,
    graphall              BOOLEAN,
    algorithms            TEXT,
    seedselection         VARCHAR(255),
    graphstruc            INTEGER,
    main_side             VARCHAR(255),
    subreaction_type      VARCHAR(255),
    ubicompounds_filtered BOOLEAN
);

-- JDBCConfigurationDAO: one row per experiment
CREATE TABLE IF NOT EXISTS configurations (
    exp_unid              INTEGER,
    seedstp               BOOLEAN,
    timeout               INTEGER,
    weight                INTEGER,
    arc_weights           BOOLEAN,
    ksp_algorithm         VARCHAR(255),
    maxl                  INTEGER,
    maxw                  INTEGER,
    exclusion             VARCHAR(255),
    limited               BOOLEAN,
    upto                  BOOLEAN,
    restricted            BOOLEAN,
    maxs                  INTEGER,
    subgraph_extraction   VARCHAR(255),
    extraction_modus      INTEGER,
    extraction_percentage DOUBLE PRECISION,
    iterations            INTEGER
);

-- JDBCResultDAO: one row per inferred pathway (rank) of an annotated pathway
CREATE TABLE IF NOT EXISTS results (
    unid             SERIAL PRIMARY KEY,
    exp_unid         INTEGER NOT NULL,
    pathway          VARCHAR(255) NOT NULL,
    algorithm        VARCHAR(255) NOT NULL,
    rank             INTEGER,
    runtime          BIGINT,
    seeds            TEXT,
    inferred_pathway TEXT,
    kwalk_relevances TEXT,
    union_compounds  INTEGER,
    union_reactions  INTEGER,
    tp_compounds     INTEGER,
    tp_reactions     INTEGER,
    fp_compounds     INTEGER,
    fp_reactions     INTEGER,
    fn_compounds     INTEGER,
    fn_reactions     INTEGER
);
