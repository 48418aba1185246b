#!/bin/bash
# Starts the stand-in backend (stubs/server) in the background on 127.0.0.1:8086; builds it first if needed.
# State and uploads live in stubs/server/run/ (FRESH=1 wipes them). Pushes go through the XMPP server of
# stubs/xmpp when it runs (start that first); without it the server still works.
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$DIR/run"
if [ -f "$DIR/run/server.pid" ] && kill -0 "$(cat "$DIR/run/server.pid")" 2>/dev/null; then
  echo "server already running (pid $(cat "$DIR/run/server.pid"))"; exit 0
fi
[ "${FRESH:-0}" = 1 ] && rm -rf "$DIR/run/state.json" "$DIR/run/res"
if [ ! -f "$DIR/target/built" ] || [ -n "$(find "$DIR/src" "$DIR/pom.xml" -newer "$DIR/target/built" | head -1)" ]; then
  mvn -q -B -f "$DIR/pom.xml" package -DskipTests >"$DIR/run/build.log" 2>&1 || { cat "$DIR/run/build.log"; exit 1; }
  touch "$DIR/target/built"
fi
TRUST="$DIR/../xmpp/run/certs/truststore.p12"
# WeChat's API host (WeChat.java, 127.0.0.1:443): a new certificate for api.weixin.qq.com, added to the trust
# store that stubs/xmpp/start.sh makes anew at each start (so start this after it).
mkdir -p "$(dirname "$TRUST")"
rm -f "$DIR/run/wx.p12"
keytool -genkeypair -alias api.weixin.qq.com -keyalg RSA -dname CN=api.weixin.qq.com -ext SAN=dns:api.weixin.qq.com \
  -validity 3650 -keystore "$DIR/run/wx.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
keytool -exportcert -rfc -alias api.weixin.qq.com -keystore "$DIR/run/wx.p12" -storepass changeit -file "$DIR/run/wx.crt" >/dev/null 2>&1
keytool -delete -alias api.weixin.qq.com -keystore "$TRUST" -storepass changeit >/dev/null 2>&1 || true
keytool -importcert -noprompt -alias api.weixin.qq.com -file "$DIR/run/wx.crt" -keystore "$TRUST" -storetype PKCS12 \
  -storepass changeit >/dev/null 2>&1
java -Djavax.net.ssl.trustStore="$TRUST" -Djavax.net.ssl.trustStorePassword=changeit -Djava.awt.headless=true \
  -cp "$DIR/target/classes:$DIR/target/lib/*" studyspace.server.Server "$DIR/data" "$DIR/run" >"$DIR/run/server.log" 2>&1 &
echo $! > "$DIR/run/server.pid"
for i in $(seq 1 60); do
  if ! kill -0 "$(cat "$DIR/run/server.pid")" 2>/dev/null; then echo "server exited:"; tail -20 "$DIR/run/server.log"; rm -f "$DIR/run/server.pid"; exit 1; fi
  if curl -s -o /dev/null http://127.0.0.1:8086/res/maintain.txt; then echo "server up, pid $(cat "$DIR/run/server.pid")"; exit 0; fi
  sleep 0.5
done
echo "timed out waiting for 127.0.0.1:8086"; exit 1
