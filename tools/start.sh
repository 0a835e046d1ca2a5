#!/usr/bin/env bash
# Starts the app under Robolectric with the replacement server and a mosquitto broker (see README).
# Commands for the app come on standard input; `bash tools/start.sh server` starts the server alone.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test < /dev/null
cp=target/test-classes:target/classes:$(cat target/cp.txt)
if [ "${1:-}" = server ]; then
  exec java -cp "$cp" stubserver.ReplacementServer "${2:-8080}" stubs/stubserver/seed.json
fi
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true -Xmx3g -cp "$cp" com.priradex.kouyu.priradex_sdk.AppShell
