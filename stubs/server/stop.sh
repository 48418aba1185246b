#!/bin/bash
# Stops the server that start.sh started, by its PID only.
DIR="$(cd "$(dirname "$0")" && pwd)"
[ -f "$DIR/run/server.pid" ] || { echo "server not running"; exit 0; }
PID="$(cat "$DIR/run/server.pid")"
kill -TERM "$PID" 2>/dev/null || true
for i in $(seq 1 40); do kill -0 "$PID" 2>/dev/null || { rm -f "$DIR/run/server.pid"; echo "server stopped"; exit 0; }; sleep 0.25; done
kill -KILL "$PID" 2>/dev/null; rm -f "$DIR/run/server.pid"; echo "server killed"
