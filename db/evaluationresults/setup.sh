#!/usr/bin/env bash
# Sets up the evaluation results database ConnectionHelper connects to: role db_user (password YOUR_PASSWORD),
# database "evaluationResults" owned by it, and the tables of schema.sql. Safe to run again.
# Needs a running PostgreSQL; connects as PSQL_ADMIN (default: psql -h 127.0.0.1 -U postgres).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
admin=${PSQL_ADMIN:-psql -h 127.0.0.1 -U postgres}
$admin -v ON_ERROR_STOP=1 -q -d postgres <<'SQL'
DO $$ BEGIN
  IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'db_user') THEN
    CREATE ROLE db_user LOGIN PASSWORD 'YOUR_PASSWORD';
  END IF;
END $$;
SELECT 'CREATE DATABASE "evaluationResults" OWNER db_user'
  WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'evaluationResults') \gexec
SQL
PGOPTIONS="-c client_min_messages=warning" $admin -v ON_ERROR_STOP=1 -q -d evaluationResults -c 'SET ROLE db_user' -f "$here/schema.sql"
