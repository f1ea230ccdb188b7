#!/usr/bin/env bash
# The one test command: builds the app and runs every test (the tests start the backend stand-in
# and an FTP server themselves; SMB goes to the samba share started here on loopback).
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/smb-share.sh start
trap 'bash tools/smb-share.sh stop' EXIT
mvn -B -q test "$@"
