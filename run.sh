#!/usr/bin/env bash
# Builds the mod together with the stand-in game (stubs/) and starts the game. Console lines are read from
# standard input (shared/HOST.md lists them); arguments: --game <folder> (default target/game), --mods <ids>.
set -e
cd "$(dirname "$0")"
export JAVA_HOME=${JAVA_HOME_25:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
export MAVEN_OPTS="${MAVEN_OPTS:-} --sun-misc-unsafe-memory-access=allow"
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec "$JAVA_HOME/bin/java" --sun-misc-unsafe-memory-access=allow -cp "target/classes:$(cat target/classpath.txt)" net.minecraft.client.main.Main "$@"
