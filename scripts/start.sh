#!/usr/bin/env bash
# Starts the app in its host (AppHost: the replacement server, then the launcher activity under
# Robolectric) and saves the screen then shown as target/screenshots/start.png. Robolectric draws
# for real with its native runtime, which it has for x86_64 Linux; elsewhere it draws as it can.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
[ "$(uname -s)-$(uname -m)" = Linux-x86_64 ] && mode=NATIVE
exec mvn -B -q test -Dtest=AppHost -Drobolectric.graphicsMode=$mode
