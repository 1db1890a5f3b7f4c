// Stand-in for the host's AttributeModifier (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public static class Operation {
    }
}
