#!/usr/bin/env bash
# Starts the program: builds the MIDlet suite when it is missing, then opens it in MicroEmulator's
# phone window. Needs a display (xvfb-run ./run.sh on a machine without one).
set -e
cd "$(dirname "$0")"
jad=target/irlink-mobile-1.0.0.jad
[ -f $jad ] || mvn -B -q package -DskipTests
[ -f target/run.classpath ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.classpath
java -cp "$(cat target/run.classpath):${jad%.jad}.jar" org.microemu.app.Main --propertiesjad $jad com.privetec.mobile.Main
