#!/bin/sh
# Starts Debian's PostgreSQL and the Parse Server on this machine, each when it is not running.
set -e
cd "$(dirname "$0")"
curl -sf http://localhost:1337/parse/health >/dev/null && exit 0
service postgresql start >/dev/null
runuser -u postgres -- psql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'parse'" | grep -q 1 ||
  runuser -u postgres -- psql -q -c "CREATE ROLE parse LOGIN PASSWORD 'parse'" -c "CREATE DATABASE parse OWNER parse"
setsid nohup node_modules/.bin/parse-server config.json </dev/null >/tmp/parse-server.log 2>&1 &
for i in $(seq 60); do
  curl -sf http://localhost:1337/parse/health >/dev/null && exit 0
  sleep 1
done
echo "The Parse Server did not start: see /tmp/parse-server.log" >&2
exit 1
