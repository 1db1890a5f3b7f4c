// Stand-in for the host's BlockEntityType (skeleton; members follow the mod's calls).
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
    public static class Builder {
    }
}
