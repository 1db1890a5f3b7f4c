// Stand-in for Minecraft's ModelPart: keeps pose (position, rotation, scale), visibility, its cubes and named children; draws nothing.
package net.minecraft.client.model.geom;

import com.melrovan.ultraman.client.bendylib.ICuboidBuilder;
import com.melrovan.ultraman.client.bendylib.ModelPartAccessor;
import com.melrovan.ultraman.client.bendylib.MutableCuboid;
import com.melrovan.ultraman.client.bendylib.impl.ICuboid;
import com.melrovan.ultraman.client.bendylib.impl.accessors.CuboidSideAccessor;
import com.melrovan.ultraman.client.bendylib.impl.accessors.IModelPartAccessor;
import com.melrovan.ultraman.client.interfaces.ModelPartVisibilityInterface;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.util.Tuple;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Keeps pose, cubes and children only; there is no render, no initial pose to reset to and no
 * hasChild, all of which Minecraft's ModelPart has.
 */
public class ModelPart implements ModelPartVisibilityInterface, IModelPartAccessor {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    /**
     * Nothing here reads visible or skipDraw, since nothing is drawn; in Minecraft a false visible
     * hides the part and its children, and skipDraw hides only its own cubes.
     */
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    /** The flag the mod's visibility mixin adds (ModelPartVisibilityInterface). */
    private boolean ultramanmod$visible = true;
    /** Kept as the mod's ModelPart mixin keeps it (IModelPartAccessor); nothing is drawn here, so it changes nothing. */
    private ModelPartAccessor.Workaround workaround = ModelPartAccessor.Workaround.None;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** Moves the pose to this part's pivot (in 1/16 block units), then rotates Z, Y, X and scales. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    @Override
    public void ultramanmod$setVisible(boolean visible) {
        this.ultramanmod$visible = visible;
    }

    @Override
    public boolean ultramanmod$getVisible() {
        return ultramanmod$visible;
    }

    @Override
    public List<Cube> getCuboids() {
        return cubes;
    }

    @Override
    public Map<String, ModelPart> getChildren() {
        return children;
    }

    @Override
    public void setWorkaround(ModelPartAccessor.Workaround w) {
        this.workaround = w;
    }

    /**
     * An axis-aligned box of six quads. CuboidSideAccessor and MutableCuboid stand in for the mod's cube mixin:
     * the sides can be replaced and reset; keyed mutators are built from the cube's bounds and original sides, at
     * most one active; side swapping puts the active mutator's quads in place of the sides.
     */
    public static class Cube implements CuboidSideAccessor, MutableCuboid {
        private final Polygon[] originalPolygons;
        private Polygon[] polygons;
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        /**
         * Unlike Minecraft's cube, one grow value serves all three axes, and there is no texture
         * offset, mirroring or face selection. Every vertex gets u and v of 0, and all six faces
         * are always built.
         */
        public Cube(float originX, float originY, float originZ, float dimX, float dimY, float dimZ, float grow) {
            this.minX = originX - grow;
            this.minY = originY - grow;
            this.minZ = originZ - grow;
            this.maxX = originX + dimX + grow;
            this.maxY = originY + dimY + grow;
            this.maxZ = originZ + dimZ + grow;
            Vertex a = new Vertex(minX, minY, minZ, 0.0F, 0.0F);
            Vertex b = new Vertex(maxX, minY, minZ, 0.0F, 0.0F);
            Vertex c = new Vertex(maxX, maxY, minZ, 0.0F, 0.0F);
            Vertex d = new Vertex(minX, maxY, minZ, 0.0F, 0.0F);
            Vertex e = new Vertex(minX, minY, maxZ, 0.0F, 0.0F);
            Vertex f = new Vertex(maxX, minY, maxZ, 0.0F, 0.0F);
            Vertex g = new Vertex(maxX, maxY, maxZ, 0.0F, 0.0F);
            Vertex h = new Vertex(minX, maxY, maxZ, 0.0F, 0.0F);
            this.originalPolygons = new Polygon[] {
                    new Polygon(new Vertex[] {f, e, a, b}, new Vector3f(0.0F, -1.0F, 0.0F)),
                    new Polygon(new Vertex[] {c, d, h, g}, new Vector3f(0.0F, 1.0F, 0.0F)),
                    new Polygon(new Vertex[] {a, e, h, d}, new Vector3f(-1.0F, 0.0F, 0.0F)),
                    new Polygon(new Vertex[] {b, a, d, c}, new Vector3f(0.0F, 0.0F, -1.0F)),
                    new Polygon(new Vertex[] {f, b, c, g}, new Vector3f(1.0F, 0.0F, 0.0F)),
                    new Polygon(new Vertex[] {e, f, g, h}, new Vector3f(0.0F, 0.0F, 1.0F))
            };
            this.polygons = originalPolygons;
        }

        private final Map<String, ICuboidBuilder<ICuboid>> builders = new HashMap<>();
        private final Map<String, ICuboid> mutators = new HashMap<>();
        private String activeKey;

        @Override
        public boolean registerMutator(String key, ICuboidBuilder<ICuboid> builder) {
            if (builders.containsKey(key)) {
                return false;
            }
            builders.put(key, builder);
            mutators.put(key, builder.build(new ICuboidBuilder.Data(minX, minY, minZ, maxX, maxY, maxZ, originalPolygons)));
            return true;
        }

        @Override
        public boolean unregisterMutator(String key) {
            if (builders.remove(key) == null) {
                return false;
            }
            mutators.remove(key);
            if (key.equals(activeKey)) {
                activeKey = null;
            }
            return true;
        }

        @Override
        public Tuple<String, ICuboid> getActiveMutator() {
            return activeKey == null ? null : new Tuple<>(activeKey, mutators.get(activeKey));
        }

        @Override
        public boolean hasMutator(String mutatorKey) {
            return builders.containsKey(mutatorKey);
        }

        @Override
        public ICuboidBuilder<ICuboid> getCuboidBuilder(String mutatorKey) {
            return builders.get(mutatorKey);
        }

        @Override
        @Deprecated
        public ICuboid getMutator(String mutatorKey) {
            return mutators.get(mutatorKey);
        }

        /** An unregistered key leaves no mutator active, as null does. */
        @Override
        public ICuboid getAndActivateMutator(String mutatorKey) {
            ICuboid mutator = mutatorKey == null ? null : mutators.get(mutatorKey);
            activeKey = mutator == null ? null : mutatorKey;
            return mutator;
        }

        /** Takes over the other cube's active mutator key and copies its state; none active there, none here. */
        @Override
        public void copyStateFrom(MutableCuboid other) {
            Tuple<String, ICuboid> otherActive = other.getActiveMutator();
            if (otherActive == null) {
                getAndActivateMutator(null);
                return;
            }
            ICuboid mutator = getAndActivateMutator(otherActive.getA());
            if (mutator != null) {
                mutator.copyState(otherActive.getB());
            }
        }

        @Override
        public Polygon[] getSides() {
            return polygons;
        }

        @Override
        public void setSides(Polygon[] sides) {
            this.polygons = sides;
        }

        @Override
        public void resetSides() {
            this.polygons = originalPolygons;
        }

        /** The active mutator's quads replace the sides; with none active (or no quads) the original sides return. */
        @Override
        public void doSideSwapping() {
            Tuple<String, ICuboid> active = getActiveMutator();
            List<Polygon> quads = active == null ? null : active.getB().getQuads();
            if (quads == null) {
                resetSides();
            } else {
                setSides(quads.toArray(new Polygon[0]));
            }
        }
    }

    /**
     * Only takes a finished normal; Minecraft's Polygon can also build a face from a direction and
     * a texture rectangle, remapping each vertex's u and v.
     */
    public static class Polygon {
        public final Vertex[] vertices;
        public final Vector3f normal;

        public Polygon(Vertex[] vertices, Vector3f normal) {
            this.vertices = vertices;
            this.normal = normal;
        }
    }

    public static class Vertex {
        public final Vector3f pos;
        public final float u;
        public final float v;

        public Vertex(float x, float y, float z, float u, float v) {
            this(new Vector3f(x, y, z), u, v);
        }

        public Vertex(Vector3f pos, float u, float v) {
            this.pos = pos;
            this.u = u;
            this.v = v;
        }
    }
}
