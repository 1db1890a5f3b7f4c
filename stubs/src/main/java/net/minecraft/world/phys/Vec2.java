// Stand-in for the host's Vec2 (skeleton; members follow the mod's calls).
package net.minecraft.world.phys;

public class Vec2 {
}
