#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric: serves the CDN stand-in (stubs/cdn) on
# loopback, launches JNIActivity, runs until the update screen settles (START_SECONDS at most),
# then prints what the app showed and the engine's log, and stops the servers.
# Scenario: START_PRIMARY=off / START_BACKUP=off leave a CDN server down, START_FREE_MB is the
# free storage, and the ENGINE_* variables (README) steer the engine stand-in.
set -uo pipefail
cd "$(dirname "$0")"
pids=()
[ "${START_PRIMARY:-on}" = on ] && { python3 -m http.server 18081 --bind 127.0.0.1 --directory stubs/cdn >/dev/null 2>&1 & pids+=($!); }
[ "${START_BACKUP:-on}" = on ] && { python3 -m http.server 18082 --bind 127.0.0.1 --directory stubs/cdn >/dev/null 2>&1 & pids+=($!); }
trap '[ ${#pids[@]} -gt 0 ] && kill "${pids[@]}" 2>/dev/null' EXIT
sleep 1
log=$PWD/target/start-engine.log
mkdir -p target && rm -f "$log"
mvn -q -B -Dstyle.color=never test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false -Dengine.log="$log" \
    -Dstart.seconds="${START_SECONDS:-30}" -Dstart.freeMb="${START_FREE_MB:-10240}" 2>&1 \
    | sed 's/\x1b\[[0-9;]*m//g' | grep -v -E '^(WARNING|\[WARNING\]|\[Robolectric\] WARN)' || true
echo "== engine log ($log)"
cat "$log" 2>/dev/null
