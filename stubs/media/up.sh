#!/usr/bin/env bash
# Sets up the media stand-ins (yt-dlp and YouTube, the web services, the sound card) on this
# machine and starts the web stand-in. Idempotent: what exists under build/ is kept.
#
#   up.sh                    make build/ if missing (audio, thumbnails, certificate, trust store,
#                            hosts file, ALSA config), start server.py unless it runs, wait until
#                            it answers, and print on stdout the lines to use:
#                              export MEDIA_JVM_OPTS='-Djdk.net.hosts.file=... -Djavax.net.ssl.trustStore=...'
#                              export ALSA_CONFIG_PATH=.../build/asound.conf
#                            so that  eval "$(bash stubs/media/up.sh)"  sets them.
#   up.sh --tools GAMEDIR    the same, then put the yt-dlp stand-in and a link to Debian's ffmpeg
#                            into GAMEDIR/jukebox_cache/bin/ (where DependencyManager looks)
#   up.sh --stop             stop the server that up.sh started (server.py keeps its pid in build/server.pid)
#
# Installs nothing: it needs Debian's ffmpeg, openssl, curl, python3, gcc, libasound2-dev and a
# JDK (keytool). Messages go to stderr.
set -euo pipefail

HERE=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
B=$HERE/build
PASS=standin-media
HOSTS=(i.ytimg.com lrclib.net music.lyrics-proxy.example krcs.kugou.com invidious.nerdvpn.de github.com objects.githubusercontent.com)
HTTP_PORT=$(python3 -c 'import json,sys; print(json.load(open(sys.argv[1])).get("stream_port", 8765))' "$HERE/catalog.json")
# This build/'s own loopback address (drawn once, kept in build/address), so that two checkouts'
# servers, or a server left running by an earlier checkout at the same path, do not collide.
ADDR=$(cat "$B/address" 2>/dev/null || echo "127.77.$((RANDOM % 250 + 1)).$((RANDOM % 250 + 1))")

say() { echo "[media] $*" >&2; }
die() { echo "[media] ERROR: $*" >&2; exit 1; }

server_pid() {
    local pid
    [ -f "$B/server.pid" ] || return 1
    pid=$(cat "$B/server.pid")
    [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null || return 1
    grep -q "server.py" "/proc/$pid/cmdline" 2>/dev/null || return 1
    echo "$pid"
}

stop_server() {
    local pid
    if pid=$(server_pid); then
        say "stopping server (pid $pid)"
        kill "$pid"
        for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    fi
    rm -f "$B/server.pid"
}

TOOLS_DIR=""
case "${1:-}" in
    --stop) stop_server; exit 0 ;;
    --tools) [ -n "${2:-}" ] || die "usage: up.sh --tools GAMEDIR"; TOOLS_DIR=$2 ;;
    "") ;;
    *) die "usage: up.sh [--tools GAMEDIR | --stop]" ;;
esac

for tool in ffmpeg openssl keytool python3 curl gcc; do
    command -v "$tool" >/dev/null || die "$tool not found (Debian packages: ffmpeg openssl curl python3 gcc libasound2-dev and a JDK)"
done
mkdir -p "$B/audio" "$B/thumbs" "$B/played"
echo "$ADDR" > "$B/address"
printf '*\n' > "$B/.gitignore"

# ---- audio files and thumbnails, one per catalog track
python3 - "$HERE/catalog.json" > "$B/tracks.tsv" <<'EOF'
import json, sys
for t in json.load(open(sys.argv[1], encoding="utf-8"))["tracks"]:
    print("\t".join([t["id"], t["format"], str(t["duration"]), str(t["tone_hz"]), t["title"], t["uploader"]]))
EOF
while IFS=$'\t' read -r id fmt dur hz title uploader; do
    out=$B/audio/$id.$fmt
    if [ ! -s "$out" ]; then
        case "$fmt" in
            mp3) codec=(-c:a libmp3lame -b:a 128k -id3v2_version 3) ;;
            m4a) codec=(-c:a aac -b:a 128k -movflags +faststart) ;;
            webm) codec=(-c:a libopus -b:a 128k -vbr off) ;;
            ogg) codec=(-c:a libvorbis -b:a 128k) ;;
            *) die "catalog: unknown format $fmt for $id" ;;
        esac
        say "audio $id.$fmt: ${dur}s tone of $hz Hz"
        # a tone with a little pink noise (so encoders keep a usual bitrate), faded in and out
        ffmpeg -nostdin -y -loglevel error \
            -f lavfi -i "sine=frequency=$hz:sample_rate=44100:duration=$dur" \
            -f lavfi -i "anoisesrc=color=pink:amplitude=0.02:sample_rate=44100:duration=$dur" \
            -filter_complex "[0][1]amix=inputs=2:normalize=0,afade=t=in:d=0.3,afade=t=out:st=$(python3 -c "print(max(0,$dur-0.5))"):d=0.5,aformat=channel_layouts=stereo" \
            -metadata title="$title" -metadata artist="$uploader" "${codec[@]}" "$B/audio/.tmp.$id.$fmt"
        mv "$B/audio/.tmp.$id.$fmt" "$out"
    fi
    size=$(stat -c %s "$out")
    [ "$size" -gt 50000 ] || die "$out is only $size bytes (the mod's cache wants more than 50000)"
    thumb=$B/thumbs/$id.jpg
    if [ ! -s "$thumb" ]; then
        color=$(printf '%s' "$id" | md5sum | cut -c1-6)
        ffmpeg -nostdin -y -loglevel error -f lavfi -i "color=c=0x$color:s=480x360:d=1" \
            -vf "drawbox=x=0:y=0:w=480:h=45:color=black:t=fill,drawbox=x=0:y=315:w=480:h=45:color=black:t=fill,drawbox=x=180:y=120:w=120:h=120:color=white@0.7:t=fill" \
            -frames:v 1 -q:v 3 "$B/thumbs/.tmp.$id.jpg"
        mv "$B/thumbs/.tmp.$id.jpg" "$thumb"
    fi
done < "$B/tracks.tsv"

# ---- certificate for every served name, and the JVM trust store holding it
names=$(printf '%s\n' "${HOSTS[@]}" "$ADDR")
if [ ! -s "$B/cert.pem" ] || [ ! -s "$B/key.pem" ] || [ "$(cat "$B/cert.names" 2>/dev/null)" != "$names" ]; then
    say "certificate for: ${HOSTS[*]}"
    san=$(printf 'DNS:%s,' "${HOSTS[@]}")IP:$ADDR
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=media stand-in" \
        -addext "subjectAltName=$san" -addext "extendedKeyUsage=serverAuth" \
        -keyout "$B/key.pem" -out "$B/cert.pem" 2>/dev/null
    printf '%s\n' "$names" > "$B/cert.names"
    rm -f "$B/truststore.p12"
fi
if [ ! -s "$B/truststore.p12" ]; then
    keytool -importcert -noprompt -alias media-standin -file "$B/cert.pem" \
        -keystore "$B/truststore.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1 \
        || die "keytool could not make the trust store"
fi

# ---- hosts file for -Djdk.net.hosts.file: the served names on loopback, nothing else
{
    echo "# made by stubs/media/up.sh: the names the web stand-in serves (any other name fails)"
    for h in "${HOSTS[@]}"; do echo "$ADDR $h"; done
    echo "127.0.0.1 localhost"
} > "$B/hosts"

# ---- ALSA: the default PCM is the sound-card stand-in alsa-pace.c, built here as an ALSA plugin
card=$B/libasound_module_pcm_pace.so
if [ ! -s "$card" ] || [ "$HERE/alsa-pace.c" -nt "$card" ]; then
    say "sound card stand-in: $card"
    gcc -shared -fPIC -DPIC -O2 -o "$card.tmp" "$HERE/alsa-pace.c" -lasound || die "gcc could not build alsa-pace.c (Debian packages: gcc libasound2-dev)"
    mv "$card.tmp" "$card"
fi
cat > "$B/asound.conf" <<EOF
# Stands in for: the sound card. Made by stubs/media/up.sh; use with ALSA_CONFIG_PATH=$B/asound.conf
# The default PCM plays at the real rate (alsa-pace.c) and keeps what was played as raw PCM in
# $B/played/. For a line that drops everything at once, use ../asound-null.conf instead.
pcm_type.pace { lib "$card" }
pcm.!default {
	type pace
	dir "$B/played"
}
EOF

# ---- the web stand-in
health() {
    curl -sf -o /dev/null --max-time 3 --cacert "$B/cert.pem" --resolve "lrclib.net:443:$ADDR" https://lrclib.net/__health &&
    curl -sf -o /dev/null --max-time 3 "http://$ADDR:$HTTP_PORT/__health"
}
if pid=$(server_pid); then
    if [ "$B/cert.pem" -nt "$B/server.pid" ] || [ "$HERE/server.py" -nt "$B/server.pid" ] || [ "$HERE/yt-dlp" -nt "$B/server.pid" ]; then
        say "server is older than its certificate or code: restarting"
        stop_server
    elif ! health; then
        say "server (pid $pid) does not answer: restarting"
        stop_server
    fi
fi
if ! server_pid >/dev/null; then
    say "starting server.py (log: $B/server.log)"
    # server.py writes its own pid into build/server.pid once it listens
    rm -f "$B/server.pid"
    setsid nohup python3 "$HERE/server.py" "$HERE" >> "$B/server.log" 2>&1 < /dev/null &
    for _ in $(seq 300); do
        health && break
        sleep 0.1
    done
fi
health || { tail -n 20 "$B/server.log" >&2; ss -ltnp >&2 || true
    die "the web stand-in does not answer (is $ADDR:443 or :$HTTP_PORT taken by another program? ss -ltnp shows it)"; }
say "server up (pid $(cat "$B/server.pid")): https://{$(IFS=,; echo "${HOSTS[*]}")} on $ADDR:443, audio on http://$ADDR:$HTTP_PORT/media/"

# ---- tools into a game directory
if [ -n "$TOOLS_DIR" ]; then
    bin=$TOOLS_DIR/jukebox_cache/bin
    mkdir -p "$bin"
    sed "s|@@MEDIA_DIR@@|$HERE|" "$HERE/yt-dlp" > "$bin/yt-dlp.tmp"
    chmod 755 "$bin/yt-dlp.tmp"
    mv "$bin/yt-dlp.tmp" "$bin/yt-dlp"
    ln -sfn "$(command -v ffmpeg)" "$bin/ffmpeg"
    say "tools in $bin: yt-dlp (stand-in), ffmpeg -> $(command -v ffmpeg)"
fi

echo "export MEDIA_JVM_OPTS='-Djdk.net.hosts.file=$B/hosts -Djavax.net.ssl.trustStore=$B/truststore.p12 -Djavax.net.ssl.trustStorePassword=$PASS -Djavax.net.ssl.trustStoreType=PKCS12'"
echo "export ALSA_CONFIG_PATH='$B/asound.conf'"
