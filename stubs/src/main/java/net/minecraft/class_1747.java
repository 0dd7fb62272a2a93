// Stand-in for Minecraft's BlockItem (class_1747): placing sets the block's placement state and
// calls its onPlaced, as Minecraft's BlockItem.place does; nothing is placed where a block (other
// than air) already stands.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.item = this;
    }

    public class_1269 method_7712(class_1750 context) {
        if (!context.method_8045().method_8320(context.method_8037()).method_27852(class_2246.field_10124)) return class_1269.field_5814;
        class_2680 state = block.method_9605(context);
        if (state == null) return class_1269.field_5814;
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        world.method_8652(pos, state, 11);
        block.method_9567(world, pos, world.method_8320(pos), context.method_8036(), context.method_8041());
        return class_1269.field_5812;
    }
}
