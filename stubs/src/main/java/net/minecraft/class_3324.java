// Stand-in for Minecraft's PlayerManager (class_3324).
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public List<class_3222> method_14571() { return players; }

    public int method_14574() { return players.size(); }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) {
            // Matches the name exactly, unlike Minecraft, which compares player names ignoring
            // case.
            if (p.method_5477().getString().equals(name)) return p;
        }
        return null;
    }
}
