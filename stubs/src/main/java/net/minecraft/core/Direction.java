// Stand-in for Minecraft's Direction: the six axis directions with their unit steps.
package net.minecraft.core;

import org.joml.Vector3f;

/**
 * Each constant keeps its unit offset; step() returns a new vector of it on every call.
 */
public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Vector3f step() {
        return new Vector3f(stepX, stepY, stepZ);
    }


}
