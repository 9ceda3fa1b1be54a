#!/bin/bash
# Starts the local stand-ins for the outside services in the background, on loopback ports, and
# points the program at them through ./sb.properties of the folder the program runs from
# (service_url_override=http://127.0.0.1:PORT; see Common.serviceUrl):
#   vendor services (update, ad configuration, licence, free licence, payment, lead, feedback)  port $VENDOR_PORT (18080)
#   network server (XML-RPC, /RPC2) serving the files of the program folder   port $RPC_PORT (18081)
#   SMTP server keeping each message as a .eml file                           port $SMTP_PORT (2525)
# Usage: stubs/start.sh [program folder (default: current folder)]
#        stubs/start.sh stop   -- ends the stand-ins this script started
# Received files go to stubs/run/ (feedback/, leads/, orders/, mail/); logs and pids there too.
set -e
here="$(cd "$(dirname "$0")" && pwd)"
run="$here/run"
mkdir -p "$run"

if [ "$1" = "stop" ]; then
    for f in "$run"/*.pid; do
        [ -f "$f" ] || continue
        kill "$(cat "$f")" 2>/dev/null || true
        rm -f "$f"
    done
    echo "stand-ins stopped"
    exit 0
fi

app="$(cd "${1:-.}" && pwd)"
VENDOR_PORT=${VENDOR_PORT:-18080}
RPC_PORT=${RPC_PORT:-18081}
SMTP_PORT=${SMTP_PORT:-2525}
UPDATE_VERSION=${UPDATE_VERSION:-2.2.4.9}   # the version the update server describes

classes="$here/target/classes"
mkdir -p "$classes"
javac -nowarn -d "$classes" "$here"/src/main/java/stubs/*.java

start() { # name, main class, args...
    local name=$1; shift
    if [ -f "$run/$name.pid" ] && kill -0 "$(cat "$run/$name.pid")" 2>/dev/null; then
        echo "$name already running (pid $(cat "$run/$name.pid"))"
        return
    fi
    nohup java -cp "$classes" "$@" > "$run/$name.log" 2>&1 &
    echo $! > "$run/$name.pid"
}
start vendor stubs.VendorServicesStub "$VENDOR_PORT" "$run" "$UPDATE_VERSION"
start rpc stubs.NetworkServerStub "$RPC_PORT" "$app"
start smtp stubs.SmtpStub "$SMTP_PORT" "$run/mail"
sleep 1
cat "$run"/vendor.log "$run"/rpc.log "$run"/smtp.log 2>/dev/null || true

# point the program's vendor addresses at the stand-in
props="$app/sb.properties"
touch "$props"
grep -v '^service_url_override=' "$props" > "$props.tmp" || true
echo "service_url_override=http\://127.0.0.1\:$VENDOR_PORT" >> "$props.tmp"
mv "$props.tmp" "$props"
echo "wrote service_url_override to $props"
echo "network client: server 127.0.0.1, port $RPC_PORT; mail: SMTP host 127.0.0.1 (or detect with an address @localhost), port $SMTP_PORT, no TLS"
