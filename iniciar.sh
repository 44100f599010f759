#!/usr/bin/env bash
# Starts the program: the stand-in dispatch server with a rides file and the launcher under Robolectric.
# Usage: ./iniciar.sh [rides.json] [seconds] [overlay allowed: true|false]; type a view id (btnAceitar) to tap it.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dcorridas="${1:-stubs/despacho/corridas.json}" \
  -Dsegundos="${2:-120}" -Doverlay="${3:-true}" -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore br.com.dormenex.taxi.drivermachine.Iniciar
