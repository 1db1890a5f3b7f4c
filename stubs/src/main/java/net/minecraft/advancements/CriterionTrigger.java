// Stand-in for the host's CriterionTrigger (skeleton; members follow the mod's calls).
package net.minecraft.advancements;

public class CriterionTrigger<T> {
}
