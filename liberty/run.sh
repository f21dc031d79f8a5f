#!/usr/bin/env bash
# Fetches Open Liberty, builds the Security jar, gathers its runtime dependencies and the
# stand-ins into target/liberty-lib, and runs the server "iamweb" on 127.0.0.1:9089 in the
# foreground. Extra arguments go to every mvn call (e.g. -Dmaven.repo.local=...).
set -euo pipefail
cd "$(dirname "$0")/.."
LIBERTY_VERSION=26.0.0.3
mvn -q "$@" -f stubs/pom.xml install
mvn -q "$@" package -DskipTests
rm -rf target/liberty-lib
mvn -q "$@" dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/liberty-lib
cp target/security-iam-1.0-SNAPSHOT.jar stubs/target/security-iam-stubs-1.0-SNAPSHOT.jar target/liberty-lib/
[ -x target/wlp/bin/server ] || mvn -q "$@" dependency:unpack \
    -Dartifact=io.openliberty:openliberty-runtime:$LIBERTY_VERSION:zip -DoutputDirectory=target
export WLP_USER_DIR="$PWD/liberty" WLP_OUTPUT_DIR="$PWD/target/liberty-out"
exec target/wlp/bin/server run iamweb
