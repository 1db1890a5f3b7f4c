// Stand-in for Minecraft's Shapes: builds VoxelShapes from boxes (empty, a single box).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }
}
