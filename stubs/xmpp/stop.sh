#!/bin/bash
# Stops the Prosody that start.sh started, by its PID only.
DIR="$(cd "$(dirname "$0")" && pwd)"
cd "$DIR/run" 2>/dev/null || { echo "prosody not running"; exit 0; }
[ -f run.pid ] || { echo "prosody not running"; exit 0; }
PID="$(cat run.pid)"
kill -TERM "$PID" 2>/dev/null || true
for i in $(seq 1 40); do kill -0 "$PID" 2>/dev/null || { rm -f run.pid; echo "prosody stopped"; exit 0; }; sleep 0.25; done
kill -KILL "$PID" 2>/dev/null; rm -f run.pid; echo "prosody killed"
