// Stand-in for the host's WindCharge (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.projectile.windcharge;

public class WindCharge {
}
