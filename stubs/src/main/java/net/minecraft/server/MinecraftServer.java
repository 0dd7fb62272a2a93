// Stand-in for Minecraft's MinecraftServer: the player manager, one world, and a task queue run
// at the start of each tick on the game thread.
package net.minecraft.server;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld = new class_3218(this);
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_3324 method_3760() { return playerManager; }

    public class_3218 method_30002() { return overworld; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Host hook: one server tick. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        overworld.tickBlockEntities();
    }
}
