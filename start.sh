#!/usr/bin/env bash
# Starts the program: the stand-in server (stubs/) as a process, then the app under Robolectric
# (the app's host here) from the manifest's launcher intent. What the screen shows is saved to
# target/screen.png (where the machine can draw) and target/screen.txt (the view tree).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile
java -cp target/test-classes standin.StandInServer &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q surefire:test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
