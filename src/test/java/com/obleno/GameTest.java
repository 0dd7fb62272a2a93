package com.obleno;

import com.obleno.block.entity.CustomJukeboxBlockEntity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import stubs.host.GameHost;

/** Base for tests: the host started once per test class (each class runs in its own JVM). */
public abstract class GameTest {
    protected static GameHost host;

    protected static GameHost host() throws Exception {
        if (host == null) host = new GameHost().start();
        return host;
    }

    protected static class_2338 pos(int x, int y, int z) {
        return new class_2338(x, y, z);
    }

    protected static class_3222 join(String name, boolean op) throws Exception {
        return host().join(name, op);
    }

    /** Typed lines, as the start command takes them. */
    protected static void run(String... lines) throws Exception {
        for (String line : lines) host().run(line);
    }

    protected static CustomJukeboxBlockEntity jukebox(class_2338 pos) throws Exception {
        return (CustomJukeboxBlockEntity) host().server.method_30002().method_8321(pos);
    }

    /** A game tick every 50 ms (real time) until the condition holds (true) or the time is up (false). */
    protected static boolean until(double seconds, BooleanSupplier cond) throws Exception {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            host().waitForBackground(0.05, false);
        }
        return true;
    }

    protected interface Step { void run() throws Exception; }

    /** Chat, action bar, payloads to non-local players and log lines printed during the step. */
    protected static String printed(Step step) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buf, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            step.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        out.print(buf.toString(StandardCharsets.UTF_8));
        return buf.toString(StandardCharsets.UTF_8);
    }
}
