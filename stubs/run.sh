#!/usr/bin/env bash
# Builds and runs the server stand-in on its own: stubs/run.sh [seed.json] [port] [apk]
# (defaults stubs/seed.json and 80; use a spare port such as 18080 for a quick check with curl).
set -euo pipefail
cd "$(dirname "$0")/.."
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar"
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.5 >&2
OUT="${TMPDIR:-/tmp}/standin"
rm -rf "$OUT" && javac -cp "$GSON" -d "$OUT" stubs/java/standin/*.java
exec java -cp "$OUT:$GSON" standin.Server "$@"
