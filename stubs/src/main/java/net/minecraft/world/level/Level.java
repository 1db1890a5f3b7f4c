// Stand-in for the host's Level (skeleton; members follow the mod's calls).
package net.minecraft.world.level;

public class Level {
    public static class ExplosionInteraction {
    }
}
