#!/usr/bin/env bash
# Builds the mod together with the stand-in game (stubs/) and starts the game. Console lines are read from
# standard input (shared/HOST.md lists them); arguments: --game <folder> (default target/game), --mods <ids>.
set -e
root=$(cd "$(dirname "$0")" && pwd)
export JAVA_HOME=${JAVA_HOME_25:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
export MAVEN_OPTS="${MAVEN_OPTS:-} --sun-misc-unsafe-memory-access=allow"
log=$(mktemp)
if ! mvn -q -B -f "$root/pom.xml" -DskipTests compile dependency:build-classpath -Dmdep.outputFile="$root/target/classpath.txt" > "$log" 2>&1; then
    cat "$log" >&2; rm -f "$log"; exit 1
fi
rm -f "$log"
exec "$JAVA_HOME/bin/java" --sun-misc-unsafe-memory-access=allow -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" net.minecraft.client.main.Main "$@"
