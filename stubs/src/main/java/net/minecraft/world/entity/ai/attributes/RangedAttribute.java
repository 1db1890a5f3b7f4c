// Stand-in for the host's RangedAttribute (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute {
}
