/*
 * Defines an advancement criterion that fires for a server player carrying an Ultraman type id.
 * Criterion instances decoded from advancement data pass when their configured type is the
 * wildcard "any" or equals the id given to trigger.
 */
package com.melrovan.ultraman.common.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public class AllAbilitiesUnlockedTrigger extends SimpleCriterionTrigger<AllAbilitiesUnlockedTrigger.TriggerInstance> {

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public void trigger(ServerPlayer player, String ultramanTypeId) {
        // Every instance this player is tracking for the criterion is tested with the same id, and
        // each one that matches is granted.
        trigger(player, (TriggerInstance instance) -> instance.matches(ultramanTypeId));
    }

    /**
     * @param ultramanTypeId 奥特曼类型ID，"any" 表示匹配任意类型
     */
    public record TriggerInstance(Optional<ContextAwarePredicate> player, String ultramanTypeId) implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * The player predicate may be omitted, and an absent "ultraman_type" field decodes as
         * "any", so a bare criterion accepts every type.
         */
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(t -> t.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                Codec.STRING.optionalFieldOf("ultraman_type", "any").forGetter(TriggerInstance::ultramanTypeId)
        ).apply(t, TriggerInstance::new));

        public boolean matches(String typeId) {
            // The comparison is exact and case-sensitive, so "Ultraman_Tiga" does not match a
            // configured "ultraman_tiga".
            return ultramanTypeId.equals("any") || ultramanTypeId.equals(typeId);
        }
    }
}
