// Stand-in for Minecraft's MatrixStack (class_4587): a stack of JOML position matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    /**
     * Each entry is one position matrix, whereas Minecraft's entries also hold a normal matrix
     * that scale and rotate keep in step.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new Matrix4f());
    }

    /** translate */
    public void method_46416(float x, float y, float z) {
        stack.getLast().translate(x, y, z);
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        stack.getLast().scale(x, y, z);
    }

    /** multiply */
    public void method_22907(Quaternionf quaternion) {
        stack.getLast().rotate(quaternion);
    }

    /** push */
    public void method_22903() {
        stack.addLast(new Matrix4f(stack.getLast()));
    }

    /** pop */
    public void method_22909() {
        if (stack.size() <= 1) throw new IllegalStateException("MatrixStack pop with nothing pushed");
        stack.removeLast();
    }

    /** The current position matrix. */
    Matrix4f top() {
        return stack.getLast();
    }
}
