// Stand-in for the host's DamageType (skeleton; members follow the mod's calls).
package net.minecraft.world.damagesource;

public class DamageType {
}
