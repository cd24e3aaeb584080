#!/usr/bin/env bash
# Sets up one database of the project: setup.sh <role> <password> <database> <schema file>. Creates the role
# (login, with that password) and the database owned by it when missing, then runs the schema file as that role.
# Safe to run again. Needs a running PostgreSQL; connects as PSQL_ADMIN (default: psql -h 127.0.0.1 -U postgres).
set -euo pipefail
admin=${PSQL_ADMIN:-psql -h 127.0.0.1 -U postgres}
$admin -v ON_ERROR_STOP=1 -q -d postgres -v role="$1" -v password="$2" -v database="$3" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'role', :'password')
  WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = :'role') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'database', :'role')
  WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = :'database') \gexec
SQL
PGOPTIONS="-c client_min_messages=warning" $admin -v ON_ERROR_STOP=1 -q -d "$3" -c "SET ROLE $1" -f "$4"
