package com.obleno;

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
}
