/*
 * Fires a Sky Arrow for a transformed player whose type contains both trigger and sky, at a cost
 * of 60 energy. Unlike the sibling handlers, it offers no copied-skill path, plays no cry and does
 * not notify SkillCopyManager. It only spawns the arrow at a scale-dependent offset and plays a
 * launch sound.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.projectile.SkyArrowProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public record ThrowSkyArrowMessage() implements CustomPacketPayload {
    public static final Type<ThrowSkyArrowMessage> ID = new Type<>(UltramanMod.prefix("throw_sky_arrow"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowSkyArrowMessage> CODEC = StreamCodec.unit(new ThrowSkyArrowMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowSkyArrowMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        // 检查是否为特利迦天空形态
        String ultramanType = data.getUltramanType();
        // The null test short-circuits before the contains calls. "tiga_sky" is refused here even
        // though the Runbolt handler accepts it.
        if (ultramanType == null || !ultramanType.contains("trigger") || !ultramanType.contains("sky")) {
            return;
        }

        // 检查能量
        float energyCost = 60.0f;  // 消耗能量
        // Holding exactly 60 energy is enough; the cost is taken only after this check passes.
        if (data.getCurrentEnergy() < energyCost) {
            return;
        }
        data.consumeEnergy(energyCost);

        SkyArrowProjectile arrow = new SkyArrowProjectile(player.level(), player);
        
        double rightOffset, upOffset, forwardOffset;
        
        // 根据是否为全尺寸调整偏移
        if (data.isFullScale()) {
            // The full-scale side offset is five times the normal one (-1.5 against -0.3).
            rightOffset = -1.5;
            upOffset = 0.3;
            forwardOffset = 1.0;   // 向前
        } else {
            rightOffset = -0.3;
            upOffset = 0.05;
            forwardOffset = 0.5;
        }
        
        ProjectileOffsetUtil.ProjectileOffsetResult offset =
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);
        
        arrow.setPos(offset.startPosition());
        arrow.shoot(offset.shootDirection());
        // The arrow is placed and aimed before being added to the level.
        player.level().addFreshEntity(arrow);
        
        // The sound plays with no excluded listener, at volume 3 at full scale or 1.2 otherwise.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.BIUBIU.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 3.0f : 1.2f, 1.0f);
    }
}
