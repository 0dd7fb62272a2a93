// Stand-in for Minecraft's BlockEntityType (class_2591), its Builder and BlockEntityFactory.
package net.minecraft;

import com.mojang.datafixers.types.Type;

public class class_2591<T extends class_2586> {
    private final class_5559<? extends T> factory;

    private class_2591(class_5559<? extends T> factory) {
        this.factory = factory;
    }

    public T method_11032(class_2338 pos, class_2680 state) {
        return factory.create(pos, state);
    }

    public static final class class_2592<T extends class_2586> {
        private final class_5559<? extends T> factory;

        private class_2592(class_5559<? extends T> factory) {
            this.factory = factory;
        }

        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            // Drops the blocks, which Minecraft keeps so the type can tell which block states it
            // supports.
            return new class_2592<>(factory);
        }

        /** build: Minecraft 1.21.1 takes the data fixer type, which may be null. */
        public class_2591<T> method_11034(Type<?> type) {
            return new class_2591<>(factory);
        }
    }

    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}
