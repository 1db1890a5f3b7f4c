// Stand-in for the host's EnderDragonPart (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.boss;

public class EnderDragonPart {
}
