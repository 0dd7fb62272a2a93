// Stand-in for Minecraft's BlockMirror (class_2415): NONE, LEFT_RIGHT (flips Z), FRONT_BACK (flips X).
package net.minecraft;

public enum class_2415 {
    field_11302, field_11300, field_11301;

    public class_2470 method_10345(class_2350 direction) {
        boolean flipped = (this == field_11300 && direction.offsetZ != 0) || (this == field_11301 && direction.offsetX != 0);
        return flipped ? class_2470.field_11464 : class_2470.field_11467;
    }
}
