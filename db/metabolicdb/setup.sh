#!/usr/bin/env bash
# Sets up the metabolic database SeedConverter uses by default: role metabolic (password metabolic),
# database metabolicdb owned by it, and the tables of schema.sql. Safe to run again.
# Needs a running PostgreSQL; connects as PSQL_ADMIN (default: psql -h 127.0.0.1 -U postgres).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
admin=${PSQL_ADMIN:-psql -h 127.0.0.1 -U postgres}
$admin -v ON_ERROR_STOP=1 -q -d postgres <<'SQL'
DO $$ BEGIN
  IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'metabolic') THEN
    CREATE ROLE metabolic LOGIN PASSWORD 'metabolic';
  END IF;
END $$;
SELECT 'CREATE DATABASE metabolicdb OWNER metabolic'
  WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'metabolicdb') \gexec
SQL
PGOPTIONS="-c client_min_messages=warning" $admin -v ON_ERROR_STOP=1 -q -d metabolicdb -c 'SET ROLE metabolic' -f "$here/schema.sql"
