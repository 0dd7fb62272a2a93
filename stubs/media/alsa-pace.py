#!/usr/bin/env python3
# Stands in for: the clock of a sound card. ALSA's file PCM (see the config up.sh writes to
# build/asound.conf) pipes everything a program plays into this script, which takes it at the
# real rate (RATE x CHANNELS x BITS/8 bytes a second) so that a write to the line blocks as on
# a real card, and keeps what was played as raw PCM in OUTDIR (one file per opened line, named
# TIME-PID-RATEHz-CHANNELSch-BITSbit.raw, at most 32 MiB each, the newest 20 files kept).
# Usage: alsa-pace.py RATE CHANNELS BITS OUTDIR
import os
import sys
import time

CAP = 32 * 1024 * 1024
KEEP = 20


def main():
    rate, channels, bits = (int(a) for a in sys.argv[1:4])
    outdir = sys.argv[4]
    os.makedirs(outdir, exist_ok=True)
    old = sorted(f for f in os.listdir(outdir) if f.endswith(".raw"))
    for f in old[:max(0, len(old) - (KEEP - 1))]:
        try:
            os.remove(os.path.join(outdir, f))
        except OSError:
            pass
    stamp = time.strftime("%Y%m%d-%H%M%S") + ".%03d" % (int(time.time() * 1000) % 1000)
    name = "%s-%d-%dHz-%dch-%dbit.raw" % (stamp, os.getpid(), rate, channels, bits)
    per_second = rate * channels * max(1, bits // 8)
    start, taken = time.monotonic(), 0
    inp = sys.stdin.buffer
    with open(os.path.join(outdir, name), "wb") as out:
        while True:
            data = inp.read1(8192)
            if not data:
                break
            if taken < CAP:
                out.write(data[:CAP - taken])
            taken += len(data)
            ahead = taken / per_second - (time.monotonic() - start)
            if ahead > 0.05:
                time.sleep(ahead - 0.05)


if __name__ == "__main__":
    main()
