#!/bin/bash
# Starts Debian's Prosody for the app (127.0.0.1:5422, domain messaging.example) in the background.
# State (accounts, certificate, trust store, pid, log) lives in stubs/xmpp/run/; FRESH=1 wipes it.
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$DIR/run"
cd "$DIR/run"
if [ -f run.pid ] && kill -0 "$(cat run.pid)" 2>/dev/null; then echo "prosody already running (pid $(cat run.pid))"; exit 0; fi
[ "${FRESH:-0}" = 1 ] && rm -rf data
mkdir -p data certs
chmod 750 data
# A new self-signed certificate for messaging.example and the MUC host, and a trust store holding
# it for the JVM (-Djavax.net.ssl.trustStore=stubs/xmpp/run/certs/truststore.p12, password changeit).
rm -f certs/*
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=messaging.example" \
  -addext "subjectAltName=DNS:messaging.example,DNS:conference.messaging.example" \
  -keyout certs/messaging.example.key -out certs/messaging.example.crt 2>/dev/null
keytool -importcert -noprompt -alias messaging.example -file certs/messaging.example.crt \
  -keystore certs/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
prosody --config "$DIR/prosody.cfg.lua" -F >prosody.log 2>&1 &
echo $! > run.pid
for i in $(seq 1 60); do
  if ! kill -0 "$(cat run.pid)" 2>/dev/null; then echo "prosody exited:"; tail -20 prosody.log; rm -f run.pid; exit 1; fi
  if grep -q "Activated service 'c2s' on \[127.0.0.1\]:5422" prosody.log 2>/dev/null; then echo "prosody up, pid $(cat run.pid)"; exit 0; fi
  sleep 0.5
done
echo "timed out waiting for c2s on 5422"; exit 1
