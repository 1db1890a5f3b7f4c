// Stand-in for the host's HitResult (skeleton; members follow the mod's calls).
package net.minecraft.world.phys;

public class HitResult {
    public static class Type<T> {
    }
}
