#!/usr/bin/env bash
# Starts the program: builds the MIDlet suite when it is missing, starts the stand-in relay
# (stubs/Relay.java), then opens the suite in MicroEmulator's phone window. What it started ends
# when the window closes. Needs a display (xvfb-run ./run.sh on a machine without one).
set -e
cd "$(dirname "$0")"
jad=target/irlink-mobile-1.0.0.jad
[ -f $jad ] || mvn -B -q package -DskipTests
[ -f target/run.classpath ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.classpath
java stubs/Relay.java &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
until ss -ltn | grep -q ':45982 '; do sleep 0.2; done
java -Djdk.net.hosts.file=stubs/hosts -cp "$(cat target/run.classpath):${jad%.jad}.jar" \
	org.microemu.app.Main --quit --propertiesjad $jad com.privetec.mobile.Main
