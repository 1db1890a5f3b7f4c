// Stand-in for the host's SimpleCriterionTrigger (skeleton; members follow the mod's calls).
package net.minecraft.advancements.critereon;

public interface SimpleCriterionTrigger<T> {
    public interface SimpleInstance {
    }
}
