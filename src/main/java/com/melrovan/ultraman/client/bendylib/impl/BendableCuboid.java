package com.melrovan.ultraman.client.bendylib.impl;

import com.melrovan.ultraman.client.bending.IBendable;
import com.melrovan.ultraman.client.bendylib.ICuboidBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A cube that bends in two segments. Each side that crosses the middle plane across the bend
 * direction is split there, so the middle edge turns by half the bend and the far end by all of
 * it. Positions are in model pixels, as in the cube's own sides.
 */
public class BendableCuboid implements ICuboid, IBendable {
    private final List<Quad> quads;
    private final List<RememberingPos> positions;
    private final Direction direction;
    private final float bendX;
    private final float bendY;
    private final float bendZ;
    private final Plane basePlane;
    private final Plane otherSidePlane;
    private final float fullSize;

    private float bend;
    private float bendAxis;

    private BendableCuboid(List<Quad> quads, List<RememberingPos> positions, Direction direction,
                           Vector3f centre, Plane basePlane, Plane otherSidePlane, float fullSize) {
        this.quads = quads;
        this.positions = positions;
        this.direction = direction;
        this.bendX = centre.x;
        this.bendY = centre.y;
        this.bendZ = centre.z;
        this.basePlane = basePlane;
        this.otherSidePlane = otherSidePlane;
        this.fullSize = fullSize;
    }

    /**
     * Bends from the unbent shape each time, so calls never pile up. (0, 0) gives the unbent cube.
     */
    public void applyBend(float bendAxis, float bendValue) {
        this.bendAxis = bendAxis;
        this.bend = bendValue;
        applyBend(bendAxis, bendValue, consumer -> positions.forEach(consumer));
    }

    public float getBend() {
        return bend;
    }

    public float getBendAxis() {
        return bendAxis;
    }

    @Override
    public Direction getBendDirection() {
        return direction;
    }

    @Override
    public float getBendX() {
        return bendX;
    }

    @Override
    public float getBendY() {
        return bendY;
    }

    @Override
    public float getBendZ() {
        return bendZ;
    }

    @Override
    public Plane getBasePlane() {
        return basePlane;
    }

    @Override
    public Plane getOtherSidePlane() {
        return otherSidePlane;
    }

    @Override
    public float bendHeight() {
        return fullSize;
    }

    /**
     * Draws like a vanilla cube: positions from pixels to blocks through the pose, normals taken
     * from the bent quads.
     */
    @Override
    public void render(PoseStack.Pose matrix, VertexConsumer vertices, int light, int overlay, int colour) {
        Matrix4f pose = matrix.pose();
        for (Quad quad : quads) {
            Vector3f normal = matrix.transformNormal(quad.normal(), new Vector3f());
            for (RepositionableVertex vertex : quad.vertices) {
                Vector3f pos = vertex.getPos();
                Vector3f transformed = pose.transformPosition(pos.x / 16.0f, pos.y / 16.0f, pos.z / 16.0f, new Vector3f());
                vertices.addVertex(transformed.x, transformed.y, transformed.z, colour,
                        vertex.getU(), vertex.getV(), overlay, light, normal.x, normal.y, normal.z);
            }
        }
    }

    /**
     * Takes over another bendable cube's bend. Anything else is left alone.
     */
    @Override
    public void copyState(ICuboid other) {
        if (other instanceof BendableCuboid bendable) {
            applyBend(bendable.bendAxis, bendable.bend);
        }
    }

    /**
     * The bend stays active after drawing, so layers drawn later (the held item) can still read it;
     * the renderer resets bends when the next entity render starts.
     */
    @Override
    public boolean disableAfterDraw() {
        return false;
    }

    /**
     * The bent quads as vanilla polygons, for swapping into the cube's sides.
     */
    @Override
    public List<ModelPart.Polygon> getQuads() {
        List<ModelPart.Polygon> polygons = new ArrayList<>(quads.size());
        for (Quad quad : quads) {
            ModelPart.Vertex[] mojVertices = new ModelPart.Vertex[quad.vertices.length];
            for (int i = 0; i < mojVertices.length; i++) {
                mojVertices[i] = quad.vertices[i].toMojVertex();
            }
            polygons.add(new ModelPart.Polygon(mojVertices, quad.normal()));
        }
        return polygons;
    }

    public static class Builder implements ICuboidBuilder<BendableCuboid> {
        private Direction direction;

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        /**
         * The base plane sits on the cube's face opposite the direction, the other-side plane on
         * the face it points to; the bend centre is the cube's centre.
         */
        @Override
        public BendableCuboid build(ICuboidBuilder.Data data) {
            Vector3f step = direction.step();
            Vector3f centre = new Vector3f(
                    (data.minX() + data.maxX()) / 2.0f,
                    (data.minY() + data.maxY()) / 2.0f,
                    (data.minZ() + data.maxZ()) / 2.0f);
            float fullSize = Math.abs(step.dot(
                    data.maxX() - data.minX(), data.maxY() - data.minY(), data.maxZ() - data.minZ()));
            Plane basePlane = new Plane(step, new Vector3f(step).mul(-fullSize / 2.0f).add(centre));
            Plane otherSidePlane = new Plane(step, new Vector3f(step).mul(fullSize / 2.0f).add(centre));

            List<Quad> quads = new ArrayList<>();
            List<RememberingPos> positions = new ArrayList<>();
            float middle = step.dot(centre);
            for (ModelPart.Polygon side : data.sides()) {
                splitSide(side, step, middle, quads, positions);
            }
            return new BendableCuboid(quads, positions, direction, centre, basePlane, otherSidePlane, fullSize);
        }

        /**
         * A side with corners on both sides of the middle plane becomes two quads that meet there,
         * with positions and texture coordinates cut in proportion; any other side stays whole.
         * Winding is kept.
         */
        private static void splitSide(ModelPart.Polygon side, Vector3f step, float middle,
                                      List<Quad> quads, List<RememberingPos> positions) {
            ModelPart.Vertex[] corners = side.vertices;
            boolean below = false;
            boolean above = false;
            for (ModelPart.Vertex corner : corners) {
                float depth = step.dot(corner.pos) - middle;
                below |= depth < 0;
                above |= depth > 0;
            }
            if (!(below && above)) {
                quads.add(new Quad(toVertices(List.of(corners), positions), side.normal));
                return;
            }

            List<ModelPart.Vertex> near = new ArrayList<>();
            List<ModelPart.Vertex> far = new ArrayList<>();
            for (int i = 0; i < corners.length; i++) {
                ModelPart.Vertex current = corners[i];
                ModelPart.Vertex next = corners[(i + 1) % corners.length];
                float currentDepth = step.dot(current.pos) - middle;
                float nextDepth = step.dot(next.pos) - middle;
                (currentDepth < 0 ? near : far).add(current);
                if ((currentDepth < 0) != (nextDepth < 0)) {
                    float t = currentDepth / (currentDepth - nextDepth);
                    ModelPart.Vertex cut = new ModelPart.Vertex(
                            new Vector3f(current.pos).lerp(next.pos, t),
                            current.u + (next.u - current.u) * t,
                            current.v + (next.v - current.v) * t);
                    near.add(cut);
                    far.add(cut);
                }
            }
            quads.add(new Quad(toVertices(near, positions), side.normal));
            quads.add(new Quad(toVertices(far, positions), side.normal));
        }

        private static RepositionableVertex[] toVertices(List<ModelPart.Vertex> corners, List<RememberingPos> positions) {
            RepositionableVertex[] vertices = new RepositionableVertex[corners.size()];
            for (int i = 0; i < vertices.length; i++) {
                ModelPart.Vertex corner = corners.get(i);
                RememberingPos pos = new RememberingPos(corner.pos);
                positions.add(pos);
                vertices[i] = new RepositionableVertex(pos, corner.u, corner.v);
            }
            return vertices;
        }
    }

    /**
     * One quad of the bent cube. Its normal follows the bend; a quad with no area keeps the side's
     * unbent normal.
     */
    private static final class Quad {
        private final RepositionableVertex[] vertices;
        private final Vector3f unbentNormal;

        private Quad(RepositionableVertex[] vertices, Vector3f unbentNormal) {
            this.vertices = vertices;
            this.unbentNormal = unbentNormal;
        }

        private Vector3f normal() {
            Vector3f a = vertices[0].getPos();
            Vector3f b = vertices[1].getPos();
            Vector3f c = vertices[2].getPos();
            Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
            if (normal.lengthSquared() == 0.0f) {
                return new Vector3f(unbentNormal);
            }
            return normal.normalize();
        }
    }

    private static final class RepositionableVertex implements IRepositionableVertex {
        private final RememberingPos pos;
        private final float u;
        private final float v;

        private RepositionableVertex(RememberingPos pos, float u, float v) {
            this.pos = pos;
            this.u = u;
            this.v = v;
        }

        @Override
        public com.melrovan.ultraman.client.bendylib.impl.IPosWithOrigin getPosObject() {
            return pos;
        }

        @Override
        public Vector3f getPos() {
            return pos.getPos();
        }

        @Override
        public float getU() {
            return u;
        }

        @Override
        public float getV() {
            return v;
        }

        /**
         * The remapped vertex shares this one's position object, so it moves with the bend.
         */
        @Override
        public IVertex remap(float u, float v) {
            return new RepositionableVertex(pos, u, v);
        }
    }

    /**
     * Serves both position interfaces: the cube's own and the one IBendable.applyBend moves. The
     * package's IPosWithOrigin is named in full, as IBendable's nested one shadows it here.
     */
    private static final class RememberingPos
            implements com.melrovan.ultraman.client.bendylib.impl.IPosWithOrigin, IBendable.IPosWithOrigin {
        private final Vector3f originalPos;
        private Vector3f pos;

        private RememberingPos(Vector3f pos) {
            this.originalPos = new Vector3f(pos);
            this.pos = new Vector3f(pos);
        }

        @Override
        public Vector3f getOriginalPos() {
            return originalPos;
        }

        @Override
        public Vector3f getPos() {
            return pos;
        }

        @Override
        public void setPos(Vector3f pos) {
            this.pos = pos;
        }
    }
}
