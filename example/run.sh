#!/bin/bash
# Loads the shipped schema and example/sample.sql into the database (replacing what was there),
# then starts the kursliste bundles in Felix with Blueprint and prints a few calls for TERM.
# Usage: bash example/run.sh TAXYEAR TERM
set -euo pipefail
cd "$(dirname "$0")/.."
tax_year=${1:?usage: example/run.sh TAXYEAR TERM}
term=${2:?usage: example/run.sh TAXYEAR TERM}

if ! ls example/target/bundles/kursliste-*.jar example/target/lib/securities-*.jar >/dev/null 2>&1; then
    mvn -B -q -DskipTests package
fi

db_url=${KURSLISTE_DB_URL:-jdbc:postgresql://localhost:5432/kursliste}
export PGPASSWORD=${KURSLISTE_DB_PASSWORD:-kursliste}
export PGOPTIONS=--client-min-messages=warning
psql "${db_url#jdbc:}" -U "${KURSLISTE_DB_USER:-kursliste}" -q -v ON_ERROR_STOP=1 \
    -c "DROP SCHEMA public CASCADE; CREATE SCHEMA public" \
    -f 002_kursliste/src/main/resources/sql/kursliste.sql \
    -f example/sample.sql

java -cp "example/target/classes:example/target/lib/*" com.beltavia.kursliste.example.KurslisteExample "$tax_year" "$term"
