#!/usr/bin/env bash
# Starts the program: builds the MIDlet suite when it is missing, starts BlueCove's emulated radio
# (EmuServer), the stand-in receiving device (stubs/Receiver.java) and the stand-in relay
# (stubs/Relay.java), then opens the suite in MicroEmulator's phone window. What it started ends
# when the window closes. Needs a display (xvfb-run ./run.sh on a machine without one).
set -e
cd "$(dirname "$0")"
jad=target/irlink-mobile-1.0.0.jad
[ -f $jad ] || mvn -B -q package -DskipTests
[ -f target/run.classpath ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.classpath
cp="$(cat target/run.classpath)"
radio="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
listening() { until ss -ltn | grep -q ":$1 "; do sleep 0.2; done; }
java -cp "$cp" com.intel.bluetooth.emu.EmuServer &
java stubs/Relay.java &
listening 8090
java -cp "$cp" $radio stubs/Receiver.java > target/receiver.log &
receiver=$!
# the receiver leaves the radio before the radio ends
trap 'kill $receiver; wait $receiver || true; kill $(jobs -p) 2>/dev/null' EXIT
tail -f target/receiver.log &
listening 45982
until grep -q offers target/receiver.log; do kill -0 $receiver; sleep 0.2; done
java -Djdk.net.hosts.file=stubs/hosts $radio -cp "$cp:${jad%.jad}.jar" \
	org.microemu.app.Main --quit --propertiesjad $jad com.privetec.mobile.Main
