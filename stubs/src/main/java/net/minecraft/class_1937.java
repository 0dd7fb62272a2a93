// Stand-in for Minecraft's World (class_1937): block states and block entities by position,
// neighbour updates, block entity tickers, redstone power set by the host, and particles.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import org.jetbrains.annotations.Nullable;

public abstract class class_1937 implements class_1922 {
    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43053();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final Map<class_2586, class_5558<class_2586>> tickers = new LinkedHashMap<>();
    private final Set<class_2338> powered = new HashSet<>();
    private final List<Particle> particles = new ArrayList<>();
    /** Host hook: told of every block change, as the server tells clients. */
    public BiConsumer<class_2338, class_2680> blockChangeListener = (pos, state) -> {};

    public record Particle(class_2394 type, double x, double y, double z, double vx, double vy, double vz) {}

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // There are no height limits here, so every unset position reads as plain air; Minecraft
        // gives void air outside the world's height.
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    @Override
    @Nullable
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** Flag 1 notifies the neighbours; the old state is told it was replaced first. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.method_27852(class_2246.field_10124)) blocks.remove(pos); else blocks.put(pos, state);
        if (!field_9236) {
            old.method_26196(this, pos, state, false);
        } else if (!old.method_27852(state.method_26204()) && old.method_31709()) {
            method_8544(pos);
        }
        if (state.method_31709()) {
            class_2586 existing = method_8321(pos);
            if (existing == null) {
                class_2586 created = ((class_2343) state.method_26204()).method_10123(pos, state);
                if (created != null) method_8438(created);
            } else {
                existing.method_31664(state);
                updateTicker(existing);
            }
        }
        // The listener hears every change whatever the flags, and no shape updates are sent.
        // Minecraft tells clients only when flag 2 is set, and it sends shape updates unless flag
        // 16 is set.
        blockChangeListener.accept(pos, state);
        if ((flags & 1) != 0) method_8408(pos, state.method_26204());
        return true;
    }

    /** updateNeighbors: each of the six neighbours gets neighborUpdate from this position. */
    public void method_8408(class_2338 pos, class_2248 sourceBlock) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbor = pos.method_10093(direction);
            method_8320(neighbor).method_26181(this, neighbor, sourceBlock, pos, false);
        }
    }

    public void method_8438(class_2586 blockEntity) {
        blockEntity.method_31662(this);
        blockEntities.put(blockEntity.method_11016(), blockEntity);
        updateTicker(blockEntity);
    }

    public void method_8544(class_2338 pos) {
        class_2586 removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.method_11012();
            tickers.remove(removed);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateTicker(class_2586 blockEntity) {
        class_2680 state = blockEntity.method_11010();
        class_5558 ticker = ((class_2343) state.method_26204()).method_31645(this, state, (class_2591) blockEntity.method_11017());
        if (ticker == null) tickers.remove(blockEntity); else tickers.put(blockEntity, ticker);
    }

    /** Host hook: one tick of every block entity ticker. */
    public void tickBlockEntities() {
        for (Map.Entry<class_2586, class_5558<class_2586>> e : new ArrayList<>(tickers.entrySet())) {
            class_2586 be = e.getKey();
            if (!be.method_11015()) e.getValue().tick(this, be.method_11016(), be.method_11010(), be);
        }
    }

    /**
     * Only power that the host switched on is read here, while Minecraft works it out from the
     * power the neighbouring blocks emit.
     */
    public boolean method_49803(class_2338 pos) {
        return powered.contains(pos);
    }

    /** Host hook: power at pos switched on or off, then the block there hears of the change. */
    public void setPowered(class_2338 pos, boolean on) {
        if (on ? powered.add(pos) : powered.remove(pos)) {
            method_8320(pos).method_26181(this, pos, class_2246.field_10124, pos.method_10093(class_2350.field_11033), false);
        }
    }

    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        if (field_9236) particles.add(new Particle(parameters, x, y, z, velocityX, velocityY, velocityZ));
    }

    public List<Particle> getParticles() { return particles; }
    public Map<class_2338, class_2680> getBlocks() { return blocks; }
    public Map<class_2338, class_2586> getBlockEntities() { return blockEntities; }
}
