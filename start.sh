#!/usr/bin/env bash
# Builds the app, starts the stand-in quote server (stubs/server) on 127.0.0.1, then MicroEmulator's
# window running MilaLia.MilaLiaMIDlet, with every HTTP request sent through the server by the JVM
# proxy setting. Arguments go to the server (--time yyyyMMddHHmm, --busy, --upgrade).
# PORT=8765 by default; NO_SERVER=1 starts the app with the server down; JAVA_OPTS go to the emulator JVM.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
PORT=${PORT:-8765}
if [ -z "$NO_SERVER" ]; then
	java -cp target/classes server.QuoteServer --port "$PORT" "$@" &
	trap 'kill $!' EXIT
	sleep 1
fi
RUN="java $JAVA_OPTS -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$PORT -cp target/classes:$(cat target/cp.txt) org.microemu.app.Main --appclassloader system MilaLia.MilaLiaMIDlet"
if [ -z "$DISPLAY" ]; then xvfb-run -a $RUN; else $RUN; fi
