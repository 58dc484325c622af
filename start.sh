#!/usr/bin/env bash
# Starts the app in its host: Robolectric launches LoginActivity against the backend stand-in of
# stubs/backend, prints the views on screen and, on x86_64 (native graphics), saves
# app/target/screenshots/login.png.
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { apt-get update && apt-get install -y aapt android-framework-res; }
graphics=""
[ "$(uname -m)" = x86_64 ] && graphics="-Drobolectric.graphicsMode=NATIVE"
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "-Dstart.args=$graphics" | grep -vE '^\[INFO\] (Download|---|$)'
