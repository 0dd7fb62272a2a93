// Stand-in for DataFixerUpper's MapCodec: here it only keeps how the block is built from settings.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<?, ? extends A> factory;

    public MapCodec(Function<?, ? extends A> factory) {
        this.factory = factory;
    }

    public Function<?, ? extends A> factory() { return factory; }
}
