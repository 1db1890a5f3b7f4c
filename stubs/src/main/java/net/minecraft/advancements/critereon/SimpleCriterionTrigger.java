// Stand-in for Minecraft's SimpleCriterionTrigger: a trigger whose instances a player's advancements listen for;
// trigger() runs the player's listeners whose instance passes the test (the player predicate is not checked).
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, List<CriterionTrigger.Listener<T>>> players = new HashMap<>();

    @Override
    public void addPlayerListener(PlayerAdvancements playerAdvancements, CriterionTrigger.Listener<T> listener) {
        players.computeIfAbsent(playerAdvancements, p -> new ArrayList<>()).add(listener);
    }

    protected void trigger(ServerPlayer player, Predicate<T> testTrigger) {
        PlayerAdvancements advancements = player.getAdvancements();
        for (CriterionTrigger.Listener<T> listener : List.copyOf(players.getOrDefault(advancements, List.of()))) {
            if (testTrigger.test(listener.trigger())) {
                listener.run(advancements);
            }
        }
    }

    public interface SimpleInstance {
        Optional<ContextAwarePredicate> player();
    }
}
