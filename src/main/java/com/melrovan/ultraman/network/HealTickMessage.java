/*
 * Performs one server-side heal tick for the sending player. If the player is transformed and
 * allowed to heal, it spends 5 energy and restores up to 3 health. The payload has no fields; the
 * unit codec writes nothing and always decodes to the same instance.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * 治愈周期消息
 * 玩家扣除能量并提升生命值
 */
public record HealTickMessage() implements CustomPacketPayload {

    public static final Type<HealTickMessage> ID = new Type<>(UltramanMod.prefix("heal_tick"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HealTickMessage> CODEC = StreamCodec.unit(new HealTickMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(HealTickMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Players without data or not transformed get no heal and pay no energy.
        if (data == null || !data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        // Healing is allowed when the type contains "sky" together with "tiga" or "trigger", or
        // when the copied-skill check passes for the player.
        boolean canHeal = ((ultramanType.contains("tiga") || ultramanType.contains("trigger"))
                && ultramanType.contains("sky"))
                || SkillCopyManager.isMebiusWithCopiedSkill(player);
        if (!canHeal) return;

        float energyCost = 5.0f;
        // Example: with 4.9 energy the tick is refused, an action-bar message is shown (the true
        // flag selects the overlay), and no energy is spent.
        if (data.getCurrentEnergy() < energyCost) {
            player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.energy.insufficient.beam"),
                    true
            );
            return;
        }

        // Energy is spent before the health check, so a tick at full health still costs 5.
        data.consumeEnergy(energyCost);

        float healAmount = 3.0f;
        if (player.getHealth() < player.getMaxHealth()) {
            // heal caps at max health, so at 19 of 20 health this restores 1, not 3.
            player.heal(healAmount);
        }
    }
}
