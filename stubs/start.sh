#!/bin/bash
# Starts the servers the app talks to: Debian's Prosody (stubs/xmpp) and the API/resource server
# (stubs/server). Each keeps its PID in its own run/ folder; stubs/stop.sh stops both.
set -e
DIR="$(cd "$(dirname "$0")" && pwd)"
"$DIR/xmpp/start.sh"
"$DIR/server/start.sh"
