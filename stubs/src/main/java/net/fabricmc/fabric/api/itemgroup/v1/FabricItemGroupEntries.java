// Stand-in for Fabric API's FabricItemGroupEntries: adds to the group's item list.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1799;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    private final class_1761 group;

    public FabricItemGroupEntries(class_1761 group) {
        this.group = group;
    }

    @Override
    public void method_45420(class_1799 stack) {
        group.getEntries().add(stack);
    }
}
