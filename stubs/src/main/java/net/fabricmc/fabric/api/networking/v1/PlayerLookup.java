// Stand-in for Fabric API's PlayerLookup: players of a world within a distance of a block position
// (measured from its corner, as Vec3i's squared distance does).
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import net.minecraft.class_2382;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {}

    public static Collection<class_3222> around(class_3218 world, class_2382 pos, double radius) {
        Collection<class_3222> found = new ArrayList<>();
        for (class_3222 player : world.method_18456()) {
            if (pos.method_19770(player.method_19538()) <= radius * radius) found.add(player);
        }
        return found;
    }
}
