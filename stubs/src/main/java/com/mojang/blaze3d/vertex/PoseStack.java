// Stand-in for Minecraft's PoseStack: a real stack of joml pose (Matrix4f) and normal (Matrix3f) matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose last = poses.getLast();
        last.pose.scale(x, y, z);
        // A scale of zero on every axis passes this check and zeroes the normal matrix through
        // signum, whereas Minecraft leaves the normal matrix alone when no axis is negative.
        if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
            // A uniform scale leaves normals' directions alone except for the axes it mirrors.
            last.normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
        } else {
            last.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void mulPose(Quaternionf rotation) {
        Pose last = poses.getLast();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose last = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void popPose() {
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Vector3f transformNormal(Vector3f normalIn, Vector3f dest) {
            return normal.transform(normalIn, dest).normalize();
        }
    }
}
