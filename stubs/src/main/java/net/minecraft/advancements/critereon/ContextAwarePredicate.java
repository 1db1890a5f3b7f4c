// Stand-in for the host's ContextAwarePredicate (skeleton; members follow the mod's calls).
package net.minecraft.advancements.critereon;

public class ContextAwarePredicate {
}
