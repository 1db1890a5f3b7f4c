// Stand-in for the host's MenuProvider (skeleton; members follow the mod's calls).
package net.minecraft.world;

public interface MenuProvider {
}
