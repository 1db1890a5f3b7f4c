// Stand-in for the host's MobEffects (skeleton; members follow the mod's calls).
package net.minecraft.world.effect;

public class MobEffects {
}
