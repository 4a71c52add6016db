#!/usr/bin/env bash
# Starts the stand-in Paper server with the freshly built plug-in.
# Usage: bash stubs/start.sh [server-folder]   (default: run/<date>; WEB=off skips the web stand-in)
set -eu
repo="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
dir="${1:-run/$(date +%Y%m%d-%H%M%S)}"
mkdir -p "$dir/plugins/GEmojisPro/cache"
dir="$(cd "$dir" && pwd)"
cp "$repo"/plugin/target/GEmojisPro-*.jar "$dir/plugins/"
for client in "$repo"/stubs/client/*/; do
    [ -d "$client" ] || continue
    jar cf "$dir/plugins/GEmojisPro/cache/client-$(basename "$client").jar" -C "$client" .
done
web_pid=""
trap '[ -z "$web_pid" ] || kill "$web_pid" 2>/dev/null || true' EXIT
if [ "${WEB:-on}" != off ]; then
    python3 -m http.server --bind 127.0.0.1 -d "${WEB_ROOT:-$repo/stubs/web}" 8764 >"$dir/web.log" 2>&1 &
    web_pid=$!
    for _ in $(seq 50); do
        if (exec 3<>/dev/tcp/127.0.0.1/8764) 2>/dev/null; then
            break
        fi
        sleep 0.1
    done
fi
cd "$dir"
java -jar "$repo/stubs/target/stand-in-server.jar"
