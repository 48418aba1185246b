#!/bin/bash
# Stops what stubs/start.sh started, by PID.
DIR="$(cd "$(dirname "$0")" && pwd)"
"$DIR/server/stop.sh"
"$DIR/xmpp/stop.sh"
