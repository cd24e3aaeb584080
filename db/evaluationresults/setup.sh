#!/usr/bin/env bash
# Sets up the evaluation results database ConnectionHelper connects to: role db_user (password YOUR_PASSWORD),
# database "evaluationResults" owned by it, and the tables of schema.sql. Safe to run again.
# Needs a running PostgreSQL; connects as PSQL_ADMIN (default: psql -h 127.0.0.1 -U postgres).
here=$(cd "$(dirname "$0")" && pwd)
exec bash "$here/../setup.sh" db_user YOUR_PASSWORD evaluationResults "$here/schema.sql"
