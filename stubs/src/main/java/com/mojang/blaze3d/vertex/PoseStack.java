// Stand-in for Minecraft's PoseStack: a stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.addLast(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { Pose top = last(); stack.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal))); }

    /** Popping the base entry is an unbalanced pop, so it throws instead of emptying the stack. */
    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("popPose without a matching pushPose");
        stack.removeLast();
    }

    public Pose last() { return stack.getLast(); }

    /** True when only the base entry is left, i.e. every push was popped. */
    public boolean clear() { return stack.size() == 1; }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void mulPose(Quaternionf rotation) { Pose top = last(); top.pose.rotate(rotation); top.normal.rotate(rotation); }

    /** Normals take the inverse scale; a uniform scale only flips them when negative. */
    public void scale(float x, float y, float z) {
        Pose top = last();
        top.pose.scale(x, y, z);
        if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
            if (x < 0 || y < 0 || z < 0) top.normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
        } else top.normal.scale(inverse(x), inverse(y), inverse(z));
    }

    private static float inverse(float v) { return v == 0 ? 1 : 1 / v; }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
