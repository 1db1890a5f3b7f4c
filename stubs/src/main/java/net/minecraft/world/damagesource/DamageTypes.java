// Stand-in for the host's DamageTypes (skeleton; members follow the mod's calls).
package net.minecraft.world.damagesource;

public class DamageTypes {
}
