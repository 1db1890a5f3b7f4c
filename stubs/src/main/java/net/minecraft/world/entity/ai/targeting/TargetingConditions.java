// Stand-in for the host's TargetingConditions (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
