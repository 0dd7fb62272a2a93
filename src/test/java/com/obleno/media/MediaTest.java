package com.obleno.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.GameTest;
import com.obleno.audio.SpatialAudioEngine;
import com.obleno.network.payloads.PacketSubmitTrack;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

/** Real-time ticks until something holds, the log meanwhile, and what this JVM's ALSA line played. */
abstract class MediaTest extends GameTest {
    static final String WATCH = "https://www.youtube.com/watch?v=";
    static final BooleanSupplier PLAYING = () -> SpatialAudioEngine.isAudioPlaying;
    static int rate = 44100;
    static final DateTimeFormatter LINE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss.SSS");

    static SpatialAudioEngine engine() {
        return SpatialAudioEngine.getInstance();
    }

    /** Personal playback as a card of the screen starts it, until it plays. */
    static void play(String id, String title) throws Exception {
        engine().playPersonalStream(WATCH + id, title, 1f);
        assertTrue(until(20, PLAYING), title);
    }

    /** The 18 s MP3 track submitted to the jukebox at 0 64 0 as the screen does, until it plays. */
    static void playAtBlock() throws Exception {
        ClientPlayNetworking.send(new PacketSubmitTrack(WATCH + "1F_4A0v8Y10", "Tu Falta De Querer", "Mon Laferte", "", 18000, false, pos(0, 64, 0), false));
        assertTrue(until(20, PLAYING), "the block");
    }

    static Path cache(String sub) {
        return FabricLoader.getInstance().getGameDir().resolve("jukebox_cache").resolve(sub);
    }

    /** The step with that tool of the game directory set aside, and a shell script in its place unless script is null. */
    static void withTool(Path tool, String script, Step step) throws Exception {
        Path aside = tool.resolveSibling(tool.getFileName() + ".aside");
        Files.move(tool, aside);
        try {
            if (script != null) {
                Files.writeString(tool, "#!/bin/sh\n" + script);
                tool.toFile().setExecutable(true);
            }
            step.run();
        } finally {
            Files.move(aside, tool, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void ticks(double seconds) throws Exception {
        until(seconds, () -> false);
    }

    static boolean ffmpegRuns() {
        return ProcessHandle.current().children().anyMatch(p -> p.info().command().orElse("").endsWith("ffmpeg"));
    }

    /** The newest line this JVM opened, as stubs/media keeps what it played: TIME-PID-RATEHz-CHANNELSch-BITSbit.raw. */
    static Path newestLine() throws IOException {
        Path dir = Path.of(System.getProperty("jdk.net.hosts.file")).resolveSibling("played");
        String me = "-" + ProcessHandle.current().pid() + "-";
        Path newest;
        try (Stream<Path> files = Files.list(dir)) {
            newest = files.filter(p -> p.toString().contains(me)).max(Comparator.comparing(Path::toString)).orElseThrow();
        }
        rate = Integer.parseInt(newest.toString().replaceAll(".*-(\\d+)Hz-.*", "$1"));
        return newest;
    }

    /** When the newest line opened (epoch ms), by its name. */
    static long lineOpened() {
        try {
            return LocalDateTime.parse(newestLine().getFileName().toString().substring(0, 19), LINE_TIME)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The milliseconds of 16-bit stereo audio the newest line has played. */
    static long playedMs() throws IOException {
        return Files.size(newestLine()) / 4 * 1000 / rate;
    }

    /**
     * The playback clock just after the decoder last set it: in between, it runs on the wall clock, so
     * after a freeze it reads ahead of the audio until the decoder, running again, pulls it back.
     */
    static long clockAtSync() {
        long set = SpatialAudioEngine.currentTrackPlaybackMs, end = System.nanoTime() + 2_000_000_000L;
        while (SpatialAudioEngine.currentTrackPlaybackMs == set && System.nanoTime() < end) Thread.onSpinWait();
        return SpatialAudioEngine.getContinuousPlaybackMs();
    }

    /**
     * The playback clock of a source started at a seek, resume or broadcast's start (epoch ms) stands at
     * that position plus what its line really played: the time until the line opened, which the engine
     * skips to keep in step, and what it has played since (a frozen machine delays the line and the clock).
     */
    static void assertClockFollowsLine(long position, long start, long tolerance) throws Exception {
        assertTrue(until(5, () -> lineOpened() >= start), "no line opened since " + start);
        long clock = clockAtSync();
        assertEquals(position + lineOpened() - start + playedMs(), clock, tolerance);
    }

    /** The last 16-bit stereo samples of the newest line this JVM opened. */
    static short[] played(double seconds) throws Exception {
        Path newest = newestLine();
        try (RandomAccessFile f = new RandomAccessFile(newest.toFile(), "r")) {
            long end = f.length() / 4 * 4;
            byte[] b = new byte[(int) Math.min(end, (long) (seconds * rate) * 4)];
            f.seek(end - b.length);
            f.readFully(b);
            short[] s = new short[b.length / 2];
            for (int i = 0; i < s.length; i++) s[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
            return s;
        }
    }

    /** RMS (0 to 1) of channel 0 (left) or 1 (right). */
    static double level(short[] s, int channel) {
        double sum = 0;
        for (int i = channel; i < s.length; i += 2) sum += (double) s[i] * s[i];
        return Math.sqrt(sum / Math.max(1, s.length / 2)) / 32768.0;
    }

    /** The tone's frequency on the left, from rising zero crossings (with some hysteresis). */
    static double hz(short[] s) {
        double t = level(s, 0) * 32768 * 0.3;
        int rising = 0;
        boolean low = false;
        for (int i = 0; i < s.length; i += 2) {
            if (s[i] < -t) low = true;
            else if (low && s[i] > t) { rising++; low = false; }
        }
        return rising * (double) rate / (s.length / 2.0);
    }
}
