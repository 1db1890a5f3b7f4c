// Stand-in for the host's EntityPredicate (skeleton; members follow the mod's calls).
package net.minecraft.advancements.critereon;

public class EntityPredicate {
}
