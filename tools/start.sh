#!/usr/bin/env bash
# The start command: builds the app and launches MainActivity through ToDayApplication under
# Robolectric, with the backend stand-in running; prints the first screen's texts and saves its
# screenshot as target/first-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false | grep -E "First screen" || true
ls -l target/first-screen.png
