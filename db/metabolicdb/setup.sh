#!/usr/bin/env bash
# Sets up the metabolic database SeedConverter uses by default: role metabolic (password metabolic),
# database metabolicdb owned by it, and the tables of schema.sql. Safe to run again.
# Needs a running PostgreSQL; connects as PSQL_ADMIN (default: psql -h 127.0.0.1 -U postgres).
here=$(cd "$(dirname "$0")" && pwd)
exec bash "$here/../setup.sh" metabolic metabolic metabolicdb "$here/schema.sql"
