#!/usr/bin/env bash
# Starts one part of the player in MicroEmulator's window:  ./run.sh 003   (001, 002 or 003)
# With LOG_PORT set, the emulator's HTTP requests go to the log server stand-in on 127.0.0.1:$LOG_PORT.
set -euo pipefail
part=${1:?usage: ./run.sh NNN   (001, 002 or 003)}
cd "$(dirname "$0")"
mvn -q install -DskipTests
mvn -q -f "${part}_j2me/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$PWD/${part}_j2me/target/classpath.txt"
opts=()
if [ -n "${LOG_PORT:-}" ]; then opts=(-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$LOG_PORT"); fi
# the stubs jar heads classpath.txt, so its media Manager comes before microemu-midp's
exec java "${opts[@]}" -cp "${part}_j2me/target/classes:$(cat "${part}_j2me/target/classpath.txt")" org.microemu.app.Main \
	--usesystemclassloader --impl org.microemu.cldc.file.FileSystem \
	--propertiesjad "${part}_j2me/Mp3Player.jad" fi.bridarex.j2me.mp3player.Mp3Player
