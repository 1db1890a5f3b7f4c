package com.melrovan.ultraman.client.bending;

import java.util.function.Consumer;

import net.minecraft.core.Direction;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Something that bends in two segments: the part beyond the base plane turns about an axis through
 * the bend centre, more the farther it lies from the base plane.
 */
public interface IBendable {

    Direction getBendDirection();

    float getBendX();

    float getBendY();

    float getBendZ();

    Plane getBasePlane();

    Plane getOtherSidePlane();

    /**
     * The size along the bend direction over which the bend grows from none to full.
     */
    float bendHeight();

    /**
     * Moves every position the iterator hands out, always starting from its original position.
     * The axis lies across the bend direction, turned about it by bendAxis; with direction UP,
     * bendAxis 0 gives (1, 0, 0) and π/2 gives (0, 0, -1). A position on the base plane keeps its
     * place, one at bendHeight from it turns by the whole bendValue (radians), and those between by
     * their share of it.
     */
    default void applyBend(float bendAxis, float bendValue, Consumer<Consumer<IPosWithOrigin>> positions) {
        Vector3f direction = getBendDirection().step();
        // X lies across the Y and Z directions, Z across the X directions.
        Vector3f axis = Math.abs(direction.x) > 0.5f ? new Vector3f(0, 0, 1) : new Vector3f(1, 0, 0);
        new Quaternionf().rotateAxis(bendAxis, direction).transform(axis);

        Vector3f centre = new Vector3f(getBendX(), getBendY(), getBendZ());
        Plane base = getBasePlane();
        float height = bendHeight();

        positions.accept(pos -> {
            Vector3f original = pos.getOriginalPos();
            float share = Math.min(Math.abs(base.distanceTo(original)) / height, 1.0f);
            pos.setPos(new Vector3f(original).sub(centre)
                    .rotateAxis(bendValue * share, axis.x, axis.y, axis.z)
                    .add(centre));
        });
    }

    /**
     * A position that remembers where it started.
     */
    interface IPosWithOrigin {
        Vector3f getOriginalPos();

        void setPos(Vector3f pos);
    }

    /**
     * A plane through a point, facing along a normal.
     */
    class Plane {
        private final Vector3f normal;
        private final Vector3f position;

        public Plane(Vector3f normal, Vector3f position) {
            this.normal = normal;
            this.position = position;
        }

        /**
         * Signed distance along the normal, in the normal's length units.
         */
        public float distanceTo(Vector3f point) {
            return new Vector3f(point).sub(position).dot(normal);
        }
    }
}
