/*
 * Handles an empty client request to fire the spark projectile, entirely on the server.
 * handleServer reads the player's UltramanEnergyData and goes on only if the player is transformed
 * and has at least 5 energy, which it then deducts. It plays the cry, then spawns a projectile
 * placed by ProjectileOffsetUtil with offsets chosen by the full-scale flag, and plays a launch
 * sound. It then strips every spark item from the inventory, stores the use time as the cooldown
 * start and sends it to the player and to everyone tracking them.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.projectile.UltraSparkProjectile;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public record ThrowUltraSparkMessage() implements CustomPacketPayload {

    public static final Type<ThrowUltraSparkMessage> ID =
            new Type<>(UltramanMod.prefix("throw_ultra_spark"));

    /**
     * The payload has no fields, so the unit codec writes no bytes and every decode yields the one
     * shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowUltraSparkMessage> CODEC =
            StreamCodec.unit(new ThrowUltraSparkMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowUltraSparkMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 只有变身状态才能使用
        if (!data.isTransformed()) {
            return;
        }

        // 消耗能量
        float energyCost = 5.0f;
        // The check comes before consumeEnergy, so a player with 4.9 energy keeps it all and gets
        // no feedback.
        if (data.getCurrentEnergy() < energyCost) {
            return;
        }
        data.consumeEnergy(energyCost);

        // 播放技能喊叫
        String ultramanType = data.getUltramanType();
        ModSounds.playCrySound(player, ultramanType);

        // 创建飞行物并发射（使用统一的发射位置计算工具）
        UltraSparkProjectile spark = new UltraSparkProjectile(player.level(), player);
        spark.setDamage(35.0f);

        // 计算发射位置
        double rightOffset, upOffset, forwardOffset;
        // Offsets are relative to the player's facing (right, up, forward), so the full-scale
        // offsets move the start point further out to suit the larger body.
        if (data.isFullScale()) {
            // 原型臂甲：微调偏移（右-1.0，上-0.5，前+1.0）
            rightOffset = -1.0;
            upOffset = -0.5;
            forwardOffset = 1.0;
        } else {
            // 微缩臂甲：微调偏移（右-0.2，上+0.2，前+0.4）
            rightOffset = -0.2;
            upOffset = 0.2;
            forwardOffset = 0.4;
        }

        ProjectileOffsetUtil.ProjectileOffsetResult offset = ProjectileOffsetUtil.calculateOffsetPosition(
                player, rightOffset, upOffset, forwardOffset);
        // The start position is set before the entity is added, so it enters the world at the
        // offset point and not at the owner's default position.
        spark.setPos(offset.startPosition());
        spark.shoot(offset.shootDirection());

        // Once the projectile is spawned, the launch sound plays for all nearby (null excludes no
        // one) at volume 3.0 for full scale and 1.5 otherwise.
        player.level().addFreshEntity(spark);

        // 播放发射音效（彩光飞斩音效作为发射音效）
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.ULTRA_SLASH_ON.get(), SoundSource.PLAYERS,
                data.isFullScale() ? 3.0F : 1.5F, 1.2F);

        // 立即清除所有物品栏中的彩光飞斩
        removeAllUltraSparks(player);

        // 设置使用 CD 时间
        long currentTime = System.currentTimeMillis();
        // This is wall-clock milliseconds, not game ticks, and the same value goes into the sync
        // message so clients measure the cooldown from the same instant.
        data.setLastUltraSparkUseTime(currentTime);

        // 将 CD 时间同步给追踪该玩家的客户端和玩家自己
        UltraSparkCooldownSyncMessage cooldownMsg = new UltraSparkCooldownSyncMessage(player.getId(), currentTime);
        // The cooldown is recorded only after a successful cast, so failed gates above never start
        // it.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, cooldownMsg);
    }

    /**
     * 清除玩家物品栏中所有的彩光飞斩
     */
    private static void removeAllUltraSparks(ServerPlayer player) {
        // The spark item is removed after the projectile has been launched, so the item cannot be
        // used again while the cooldown runs.
        Inventory inv = player.getInventory();
        
        // 清除主物品栏
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // Any stack of the spark item is replaced whole, whatever its count.
            if (stack.is(ModItems.ULTRA_SPARK.get())) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        
        // 清除副手
        if (inv.offhand.get(0).is(ModItems.ULTRA_SPARK.get())) {
            // The offhand list is checked and cleared separately from the indexed loop, at its
            // slot 0.
            inv.offhand.set(0, ItemStack.EMPTY);
        }
    }
}
