#!/bin/sh
# Builds the program, opens it in a MicroEmulator window and runs the server stand-in in this
# terminal: lines typed here go to the program as server lines.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
java -cp "$CP" org.microemu.app.Main --appclassloader system galaxy.Midlet &
exec java -cp target/classes server.Server
