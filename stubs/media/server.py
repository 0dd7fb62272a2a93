#!/usr/bin/env python3
# Stands in for: the web services the mod calls, all on loopback, answered from catalog.json
# and lyrics.json beside this file (re-read on every request):
#   https://i.ytimg.com            /vi/ID/hqdefault.jpg (build/thumbs/ID.jpg)      thumbnails
#   https://lrclib.net             /api/get, /api/search                             LRCLIB
#   https://music.lyrics-proxy.example /neteaseapiv2/search, /neteaseapiv2/lyric     NetEase proxy
#   https://krcs.kugou.com         /search, /download                                Kugou lyrics
#   https://invidious.nerdvpn.de   /api/v1/search, /api/v1/videos/ID, /api/v1/playlists/ID
#   https://github.com             the yt-dlp and ffmpeg release downloads: a 302 to the asset
#   https://objects.githubusercontent.com  the release assets themselves
#   http://ADDRESS:8765            /media/ID.EXT: the audio files (the direct stream URLs that
#                                  the yt-dlp stand-in's -g and Invidious hand out), with Range;
#                                  a track with cut_at drops the connection after that many bytes
# Which service answers is chosen by the Host header. Anything not in the data gets a 404.
# Python 3 standard library only. Usage: server.py MEDIA_DIR (build/ holds cert.pem, key.pem).
import base64
import importlib.machinery
import importlib.util
import json
import os
import re
import socket
import ssl
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

MEDIA_DIR = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.dirname(__file__))
BUILD = os.path.join(MEDIA_DIR, "build")

# The catalog, search and info code of the yt-dlp stand-in is used here too.
_loader = importlib.machinery.SourceFileLoader("ytdlp_standin", os.path.join(MEDIA_DIR, "yt-dlp"))
_spec = importlib.util.spec_from_loader("ytdlp_standin", _loader)
yt = importlib.util.module_from_spec(_spec)
_loader.exec_module(yt)
yt.MEDIA_DIR = MEDIA_DIR
# All on this checkout's own loopback address (build/address), so that checkouts do not collide.
HTTPS_ADDR = (yt.address(), int(os.environ.get("MEDIA_STANDIN_HTTPS_PORT", "443")))

HOSTS = ["i.ytimg.com", "lrclib.net", "music.lyrics-proxy.example", "krcs.kugou.com",
         "invidious.nerdvpn.de", "github.com", "objects.githubusercontent.com"]


def load(name):
    with open(os.path.join(MEDIA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


def lower(s):
    return (s or "").strip().lower()


def words_all_in(query, *fields):
    """Every word of the query is in the fields (accents and case ignored)."""
    words = yt.norm(query).split()
    return bool(words) and yt.words_found(query, *fields) == len(words)


class NotFound(Exception):
    pass


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "standin"

    # ------------------------------------------------------------ plumbing
    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (time.strftime("%H:%M:%S"), fmt % args))
        sys.stderr.flush()

    def log_request(self, code="-", size="-"):
        host = (self.headers.get("Host") or "-") if self.headers else "-"
        self.log_message("%s %s %s %s", host, self.command, self.path, code)

    def send_body(self, code, body, ctype, extra=None):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, code=200):
        self.send_body(code, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        query = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        try:
            if url.path == "/__health":
                return self.send_body(200, "ok\n", "text/plain")
            if self.server.plain:
                return self.media(url.path)
            route = {"i.ytimg.com": self.ytimg, "lrclib.net": self.lrclib,
                     "music.lyrics-proxy.example": self.netease, "krcs.kugou.com": self.kugou,
                     "invidious.nerdvpn.de": self.invidious, "github.com": self.github,
                     "objects.githubusercontent.com": self.github_asset}.get(host)
            if route is None:
                raise NotFound("no such host here: " + host)
            route(url.path, query)
        except NotFound as e:
            self.send_json({"code": 404, "name": "NotFound", "message": str(e) or "Not Found"}, 404)
        except (BrokenPipeError, ConnectionResetError):
            pass
        except Exception as e:  # a bug in the stand-in: say so rather than hang the client
            self.send_json({"code": 500, "message": "%s: %s" % (type(e).__name__, e)}, 500)

    def send_file(self, path, ctype, cut_at=None):
        size = os.path.getsize(path)
        start, end, code = 0, size - 1, 200
        m = re.match(r"bytes=(\d*)-(\d*)$", self.headers.get("Range") or "")
        if m and (m.group(1) or m.group(2)):
            if m.group(1):
                start = int(m.group(1))
                end = min(int(m.group(2)), size - 1) if m.group(2) else size - 1
            else:
                start = max(0, size - int(m.group(2)))
            if start >= size or start > end:
                return self.send_body(416, b"", ctype, {"Content-Range": "bytes */%d" % size})
            code = 206
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(end - start + 1))
        if code == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, size))
        self.end_headers()
        if self.command == "HEAD":
            return
        with open(path, "rb") as f:
            f.seek(start)
            left = end - start + 1
            if cut_at is not None:  # a transfer cut short: the full length is announced, then the line drops
                left = min(left, cut_at)
                self.close_connection = True
            while left > 0:
                chunk = f.read(min(65536, left))
                if not chunk:
                    break
                self.wfile.write(chunk)
                left -= len(chunk)

    # ------------------------------------------------------------ audio (plain http)
    def media(self, path):
        m = re.match(r"^/media/([0-9A-Za-z_-]{11})\.(\w+)$", path)
        t = yt.track_by_id(yt.load_catalog(MEDIA_DIR), m.group(1)) if m else None
        if not t or t["format"] != m.group(2) or not os.path.exists(yt.audio_path(t)):
            raise NotFound("no such media")
        self.send_file(yt.audio_path(t), yt.format_info(t)[2], t.get("cut_at"))

    # ------------------------------------------------------------ i.ytimg.com
    def ytimg(self, path, query):
        m = re.match(r"^/vi(?:_webp)?/([0-9A-Za-z_-]{11})/(hqdefault|mqdefault|default|sddefault|maxresdefault|hq720|0)\.jpg$", path)
        if not m or not yt.track_by_id(yt.load_catalog(MEDIA_DIR), m.group(1)):
            raise NotFound("no thumbnail")
        thumb = os.path.join(BUILD, "thumbs", m.group(1) + ".jpg")
        if not os.path.exists(thumb):
            raise NotFound("no thumbnail")
        self.send_file(thumb, "image/jpeg")

    # ------------------------------------------------------------ lrclib.net
    @staticmethod
    def lrclib_record(e):
        return {"id": e["id"], "name": e["trackName"], "trackName": e["trackName"],
                "artistName": e["artistName"], "albumName": e.get("albumName", ""),
                "duration": float(e["duration"]), "instrumental": bool(e.get("instrumental")),
                "plainLyrics": e.get("plainLyrics") if e.get("plainLyrics") is not None else (
                    re.sub(r"^\[[^\]]*\]\s*", "", e["syncedLyrics"], flags=re.M) if e.get("syncedLyrics") else None),
                "syncedLyrics": e.get("syncedLyrics")}

    def lrclib(self, path, q):
        entries = load("lyrics.json")["lrclib"]
        if path == "/api/get":
            track, artist = lower(q.get("track_name")), q.get("artist_name")
            if not track:
                return self.send_json({"code": 400, "name": "QueryParseError",
                                       "message": "missing field `track_name`"}, 400)
            for e in entries:
                if lower(e["trackName"]) != track:
                    continue
                if artist is not None and lower(e["artistName"]) != lower(artist):
                    continue
                if q.get("duration") and abs(float(e["duration"]) - float(q["duration"])) > 2:
                    continue
                return self.send_json(self.lrclib_record(e))
            return self.send_json({"code": 404, "name": "TrackNotFound",
                                   "message": "Failed to find specified track"}, 404)
        if path == "/api/search":
            text = q.get("q")
            track, artist = q.get("track_name"), q.get("artist_name")
            if not text and not track:
                return self.send_json({"code": 400, "name": "QueryParseError",
                                       "message": "q or track_name is required"}, 400)
            out = [self.lrclib_record(e) for e in entries
                   if (not text or words_all_in(text, e["trackName"], e["artistName"], e.get("albumName", "")))
                   and (not track or words_all_in(track, e["trackName"]))
                   and (not artist or words_all_in(artist, e["artistName"]))]
            return self.send_json(out[:20])
        m = re.match(r"^/api/get/(\d+)$", path)
        if m:
            for e in entries:
                if str(e["id"]) == m.group(1):
                    return self.send_json(self.lrclib_record(e))
        raise NotFound("Failed to find specified track")

    # ------------------------------------------------------------ NetEase proxy
    def netease(self, path, q):
        songs = load("lyrics.json")["netease"]
        if path == "/neteaseapiv2/search":
            words = q.get("keywords", "")
            limit = int(q.get("limit") or 30)
            hits = [s for s in songs if words_all_in(words, s["name"], " ".join(s["artists"]), s.get("album", ""))]
            if not hits:
                return self.send_json({"result": {"songCount": 0}, "code": 200})
            return self.send_json({"result": {"songCount": len(hits), "hasMore": len(hits) > limit, "songs": [
                {"id": s["id"], "name": s["name"], "duration": s["duration_ms"],
                 "artists": [{"id": 1000 + i, "name": a} for i, a in enumerate(s["artists"])],
                 "album": {"id": s["id"] // 10, "name": s.get("album", "")}, "status": 0, "fee": 0}
                for s in hits[:limit]]}, "code": 200})
        if path == "/neteaseapiv2/lyric":
            for s in songs:
                if str(s["id"]) == q.get("id"):
                    return self.send_json({"sgc": False, "sfy": False, "qfy": False,
                                           "lrc": {"version": 3, "lyric": s["lrc"]},
                                           "tlyric": {"version": 0, "lyric": ""}, "code": 200})
            raise NotFound("no lyric for id")
        raise NotFound()

    # ------------------------------------------------------------ Kugou
    def kugou(self, path, q):
        songs = load("lyrics.json")["kugou"]
        if path == "/search":
            dur = int(q.get("duration") or 0)
            cands = [s for s in songs if words_all_in(q.get("keyword", ""), s["song"], s["singer"])
                     and (dur <= 0 or abs(s["duration_ms"] - dur) <= 20000)]
            return self.send_json({"status": 200, "info": "OK", "errcode": 200, "errmsg": "OK",
                                   "keyword": q.get("keyword", ""), "proposal": str(cands[0]["id"]) if cands else "",
                                   "has_complete_right": 0, "companys": "", "ugccandidates": [],
                                   "ugc": 0, "expire": 0,
                                   "candidates": [{"id": str(s["id"]), "accesskey": s["accesskey"],
                                                   "song": s["song"], "singer": s["singer"],
                                                   "duration": s["duration_ms"], "uid": "1000000010",
                                                   "nickname": "", "language": "", "krctype": 2,
                                                   "hitlayer": 7, "adjust": 0, "score": 60,
                                                   "contenttype": 0, "content_format": 0}
                                                  for s in cands]})
        if path == "/download":
            for s in songs:
                if str(s["id"]) == q.get("id") and s["accesskey"] == q.get("accesskey"):
                    if q.get("fmt", "lrc") != "lrc":
                        raise NotFound("only fmt=lrc is kept here")
                    return self.send_json({"status": 200, "info": "OK", "error_code": 0,
                                           "fmt": "lrc", "contenttype": 0, "_source": "standin",
                                           "charset": q.get("charset", "utf8"),
                                           "content": base64.b64encode(s["lrc"].encode("utf-8")).decode("ascii"),
                                           "id": str(s["id"])})
            raise NotFound("no such lyric")
        raise NotFound()

    # ------------------------------------------------------------ Invidious
    def inv_video_brief(self, t, idx=None):
        thumbs = [{"quality": "high", "url": yt.thumbnails(t["id"])[0]["url"],
                   "width": 480, "height": 360}]
        v = {"type": "video", "title": t["title"], "videoId": t["id"], "author": t["uploader"],
             "authorId": t.get("channel_id"), "authorUrl": "/channel/%s" % t.get("channel_id"),
             "videoThumbnails": thumbs, "description": "", "viewCount": t.get("views", 0),
             "lengthSeconds": int(t["duration"]), "liveNow": False, "premium": False,
             "isUpcoming": False}
        if idx is not None:
            v["index"] = idx
        return v

    def invidious(self, path, q):
        catalog = yt.load_catalog(MEDIA_DIR)
        if path == "/api/v1/search":
            if q.get("type") not in (None, "", "video", "all"):
                return self.send_json([])
            page = max(1, int(q.get("page") or 1))
            found = yt.search_tracks(catalog, q.get("q", ""))[(page - 1) * 20: page * 20]
            return self.send_json([self.inv_video_brief(t) for t in found])
        m = re.match(r"^/api/v1/videos/([0-9A-Za-z_-]{11})$", path)
        if m:
            t = yt.track_by_id(catalog, m.group(1))
            if not t:
                return self.send_json({"error": "This video is unavailable"}, 404)
            fid, acodec, mime = yt.format_info(t)
            fmt = {"url": yt.stream_url(catalog, t), "itag": fid, "type": '%s; codecs="%s"' % (mime, acodec),
                   "container": t["format"], "encoding": acodec, "bitrate": "128000",
                   "audioQuality": "AUDIO_QUALITY_MEDIUM", "audioSampleRate": 48000 if t["format"] == "webm" else 44100, "audioChannels": 2}
            if os.path.exists(yt.audio_path(t)):
                fmt["clen"] = str(os.path.getsize(yt.audio_path(t)))
            # As on Invidious, the video-only formats come first (the catalog holds no video: 404).
            video = {"url": yt.stream_url(catalog, t).rsplit(".", 1)[0] + ".mp4", "itag": "134",
                     "type": 'video/mp4; codecs="avc1.4d401e"', "container": "mp4", "encoding": "h264",
                     "bitrate": "300000", "fps": 30, "qualityLabel": "360p", "resolution": "360p"}
            v = self.inv_video_brief(t)
            v.update({"keywords": t.get("tags", []), "genre": "Music", "allowRatings": True,
                      "isFamilyFriendly": True, "adaptiveFormats": [video, fmt], "formatStreams": [],
                      "recommendedVideos": []})
            return self.send_json(v)
        m = re.match(r"^/api/v1/playlists/([0-9A-Za-z_-]+)$", path)
        if m:
            p = yt.playlist_by_id(catalog, m.group(1))
            if not p:
                return self.send_json({"error": "Playlist does not exist."}, 404)
            videos = []
            for i, e in enumerate(p["entries"]):
                t = yt.track_by_id(catalog, e) if isinstance(e, str) else None
                if t:
                    videos.append(self.inv_video_brief(t, i))
            return self.send_json({"type": "playlist", "title": p["title"], "playlistId": p["id"],
                                   "author": p.get("uploader", ""), "authorId": "", "description": "",
                                   "videoCount": len(videos), "viewCount": 0, "updated": 0,
                                   "isListed": True, "videos": videos})
        raise NotFound()

    # ------------------------------------------------------------ github.com releases
    RELEASES = {"/yt-dlp/yt-dlp/releases/latest/download/yt-dlp": "yt-dlp",
                "/yt-dlp/yt-dlp/releases/latest/download/yt-dlp_linux": "yt-dlp",
                "/eugeneware/ffmpeg-static/releases/latest/download/ffmpeg-linux-x64": "ffmpeg"}

    def github(self, path, q):
        # As on github.com: a release download answers 302 with the asset's address on another host.
        if path not in self.RELEASES:
            raise NotFound()
        self.send_body(302, b"", "text/html; charset=utf-8", {
            "Location": "https://objects.githubusercontent.com/github-production-release-asset/%s?response-content-disposition=attachment"
                        % self.RELEASES[path]})

    def github_asset(self, path, q):
        name = path.rsplit("/", 1)[-1]
        if name == "yt-dlp":
            with open(os.path.join(MEDIA_DIR, "yt-dlp"), encoding="utf-8") as f:
                body = f.read().replace("@@MEDIA_DIR@@", MEDIA_DIR, 1)
        elif name == "ffmpeg":
            body = '#!/bin/sh\n# ffmpeg release stand-in: Debian\'s ffmpeg\nexec /usr/bin/ffmpeg "$@"\n'
        else:
            raise NotFound()
        self.send_body(200, body, "application/octet-stream")


class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True

    def __init__(self, addr, ctx=None):
        self.ctx, self.plain = ctx, ctx is None
        super().__init__(addr, Handler)

    def finish_request(self, request, client_address):
        # The TLS handshake runs here, in the request's own thread, not in the accept loop.
        if self.ctx is not None:
            request.settimeout(10)
            try:
                request = self.ctx.wrap_socket(request, server_side=True)
            except (ssl.SSLError, OSError) as e:
                sys.stderr.write("TLS handshake failed from %s: %s\n" % (client_address, e))
                return
            request.settimeout(60)
        try:
            super().finish_request(request, client_address)
        finally:
            if self.ctx is not None:
                request.close()


def end_with_build():
    # A server whose checkout was removed (or cleaned) ends, so it keeps no address taken.
    while os.path.isfile(os.path.join(BUILD, "cert.pem")):
        time.sleep(5)
    os._exit(0)


def main():
    catalog = yt.load_catalog(MEDIA_DIR)
    plain_port = catalog.get("stream_port", 8765)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(BUILD, "cert.pem"), os.path.join(BUILD, "key.pem"))
    https = Server(HTTPS_ADDR, ctx)
    plain = Server((HTTPS_ADDR[0], plain_port))
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    threading.Thread(target=end_with_build, daemon=True).start()
    sys.stderr.write("serving https on %s:%d (%s) and http on %s:%d\n"
                     % (HTTPS_ADDR[0], HTTPS_ADDR[1], " ".join(HOSTS), HTTPS_ADDR[0], plain_port))
    sys.stderr.flush()
    with open(os.path.join(BUILD, "server.pid"), "w") as f:
        f.write("%d\n" % os.getpid())
    https.serve_forever()


if __name__ == "__main__":
    main()
