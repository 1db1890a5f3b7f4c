// Stand-in for Minecraft's SimpleCriterionTrigger: a trigger whose instances a player's advancements listen for.
// No advancements are loaded in the stand-in, so no instance listens and trigger() completes nothing.
package net.minecraft.advancements.critereon;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    protected void trigger(ServerPlayer player, Predicate<T> testTrigger) {
    }

    public interface SimpleInstance {
        Optional<ContextAwarePredicate> player();
    }
}
