// Stand-in for the host's BlockPos (skeleton; members follow the mod's calls).
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
