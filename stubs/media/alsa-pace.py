#!/usr/bin/env python3
# Stands in for: the clock of a sound card. ALSA's file PCM (see the config up.sh writes to
# build/asound.conf) pipes everything a program plays into this script, which takes it at the
# real rate (RATE x CHANNELS x BITS/8 bytes a second) so that a write to the line blocks as on
# a real card, and keeps what was played as raw PCM in OUTDIR (one file per opened line, named
# TIME-PID-RATEHz-CHANNELSch-BITSbit.raw with the playing program's PID, at most 32 MiB each, the
# newest 20 files kept).
# Usage: alsa-pace.py RATE CHANNELS BITS OUTDIR
import fcntl
import os
import sys
import time

CAP = 32 * 1024 * 1024
KEEP = 20


def player_pid():
    """The program that plays: ALSA starts this script through sh -c, so the shell is skipped."""
    pid = os.getppid()
    try:
        with open("/proc/%d/comm" % pid) as f:
            if f.read().strip() in ("sh", "dash", "bash"):
                with open("/proc/%d/stat" % pid) as f:
                    pid = int(f.read().rsplit(")", 1)[1].split()[1])
    except (OSError, ValueError, IndexError):
        pass
    return pid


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
    name = "%s-%d-%dHz-%dch-%dbit.raw" % (stamp, player_pid(), rate, channels, bits)
    per_second = rate * channels * max(1, bits // 8)
    start, taken = time.monotonic(), 0
    inp = sys.stdin.buffer
    try:  # a one-page pipe, so that what is kept follows the line as closely as a card's buffer
        fcntl.fcntl(0, fcntl.F_SETPIPE_SZ, 4096)
    except (OSError, AttributeError):
        pass
    with open(os.path.join(outdir, name), "wb") as out:
        while True:
            data = inp.read1(8192)
            if not data:
                break
            if taken < CAP:
                out.write(data[:CAP - taken])
                out.flush()
            taken += len(data)
            ahead = taken / per_second - (time.monotonic() - start)
            if ahead > 0.05:
                time.sleep(ahead - 0.05)


if __name__ == "__main__":
    main()
