/*
 * Handles a client request to start unlocking the Seven X form. The server checks, in order, that
 * the player's type contains "seven", that the form is not yet unlocked, that abilities 0, 1, 2
 * and 4 are unlocked, that the XP level is at least 20, that the inventory holds at least 5
 * spacium matter, and that a plasma spark block lies within a 21×21×21 cube. Once all checks pass,
 * it takes 20 levels and 5 items and spawns 12 orbs flagged for the unlock. The form itself is
 * granted separately by completeSevenXUnlock, which saves and syncs the form lists. canLearnSevenX
 * repeats the first three checks with no messages or side effects.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.PlasmaSparkOrbEntity;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModBlocks;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 赛文学习 Seven X 形态的网络消息
 *
 * 功能：
 * 1. 在等离子火花方块处生成 PlasmaSparkOrbEntity
 * 2. 成功后解锁 Seven X 形态
 *
 * 使用：
 * - 客户端发送：PacketDistributor.sendToServer(new LearnSevenXMessage())
 * - 服务端接收：检查条件后触发注入动画
 *
 * 解锁条件：
 * - 所需的赛文能力都已解锁（跳过索引 3 和 5）
 * - 体力值（经验等级）达到 20 级
 * - 背包中至少有 5 个时空物质
 * - 附近有等离子火花方块
 *
 * 开始学习时：
 * 1. 消耗 5 个时空物质
 * 2. 消耗体力值
 * 成功后解锁 Seven X 形态
 */
public record LearnSevenXMessage() implements CustomPacketPayload {
    // ==================== Seven X 解锁条件配置 ====================
    /** Seven X 形态 ID */
    public static final String SEVEN_X_FORM_ID = "ultraman_seven_x";
    /** 解锁 Seven X 所需的体力等级（经验等级） */
    public static final int REQUIRED_XP_LEVEL = 20;
    /** 解锁 Seven X 所需的时空物质数量（默认5根，用于火花注入） */
    public static final int REQUIRED_SPACIUM_MATTER = 5;
    /** 等离子火花搜索范围 */
    public static final int PLASMA_SPARK_RANGE = 10;
    /** 赛文能力数量 */
    public static final int SEVEN_ABILITY_COUNT = 6;

    public static final CustomPacketPayload.Type<LearnSevenXMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("learn_seven_x"));

    /**
     * The message has no fields: encode writes nothing and decode builds a fresh empty record, so
     * every request is identical and every decision comes from server-side state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LearnSevenXMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public LearnSevenXMessage decode(RegistryFriendlyByteBuf buf) {
                    return new LearnSevenXMessage();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, LearnSevenXMessage value) {
                    // 无需额外数据
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Each check returns at its first failure after sending a translatable chat message. Nothing
     * is consumed until every check has passed, so a refused request leaves XP and inventory
     * untouched.
     */
    public static void handleServer(final LearnSevenXMessage msg, final ServerPlayer player) {
        if (player == null) {
            return;
        }

        // 1. 检查玩家是否是赛文
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        String ultramanType = data.getUltramanType();
        // This is a substring match, so any type id containing "seven" passes, and a null type
        // fails.
        if (ultramanType == null || !ultramanType.contains("seven")) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.seven_x.wrong_ultraman")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // 2. 检查是否已经解锁 Seven X
        if (data.hasUnlockedForm(SEVEN_X_FORM_ID)) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.seven_x.already_unlocked")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }

        // 3. 检查前6个能力中除索引 3 和 5 外的能力是否都已解锁
        for (int i = 0; i < SEVEN_ABILITY_COUNT; i++) {
            // 跳过索引 3 和 5
            if (i == 3 || i == 5) {
                continue;
            }
            // SEVEN_ABILITY_COUNT is 6 and indices 3 and 5 are skipped, so only indices 0, 1, 2
            // and 4 are required; the first missing one ends the request.
            if (!data.isAbilityUnlocked(i)) {
                player.sendSystemMessage(Component.translatable("message.ultraman_mod.seven_x.need_all_abilities")
                        .withStyle(ChatFormatting.RED));
                return;
            }
        }

        // 4. 检查体力值（经验等级）是否足够
        int requiredXpLevel = REQUIRED_XP_LEVEL;
        // The check is strict less-than, so exactly 20 levels is enough, and the same 20 are
        // subtracted later, which leaves such a player at level 0.
        if (player.experienceLevel < requiredXpLevel) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.seven_x.need_xp", requiredXpLevel)
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // 5. 检查玩家背包中时空物质数量（用于火花注入）
        int spaciumCount = countSpaciumMatter(player);
        int requiredSpacium = REQUIRED_SPACIUM_MATTER;
        // countSpaciumMatter sums every matching stack, so 3 in one slot plus 2 in another meets
        // the requirement of 5. The message receives both the required and the current count.
        if (spaciumCount < requiredSpacium) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.seven_x.need_spacium", requiredSpacium, spaciumCount)
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // 6. 查找附近的等离子火花方块
        BlockPos plasmaSparkPos = findNearbyPlasmaSparkBlock(player);
        // Null means no plasma spark block exists within PLASMA_SPARK_RANGE on every axis around
        // the player.
        if (plasmaSparkPos == null) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.seven_x.need_plasma_spark")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // 7. 消耗体力值
        player.giveExperienceLevels(-requiredXpLevel);

        // 8. 消耗时空物质
        consumeSpaciumMatter(player, requiredSpacium);

        // 9. 生成 12 颗 PlasmaSparkOrbEntity
        if (player.level() instanceof ServerLevel serverLevel) {
            int orbCount = 12; // 每次解锁Seven X时生成12颗等离子火花
            for (int i = 0; i < orbCount; i++) {
                // Each orb gets the spark position, its index from 0 to 11 and the total of 12.
                // The flag set next marks these orbs as belonging to the Seven X unlock.
                PlasmaSparkOrbEntity orb = new PlasmaSparkOrbEntity(serverLevel, player, plasmaSparkPos, i, orbCount);
                orb.setSevenXUnlock(true); // 标记为Seven X解锁专用
                serverLevel.addFreshEntity(orb);
            }
            // 播放音效
            serverLevel.playSound(null, plasmaSparkPos.getX(), plasmaSparkPos.getY(), plasmaSparkPos.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.2F);
            // This is chat feedback only; the form is still locked at this point.
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.seven_x.learning")
                    .withStyle(ChatFormatting.AQUA));
        }

        // This log sits outside the ServerLevel branch, so it is written even when no orbs were
        // spawned.
        UltramanMod.LOGGER.info("Player {} started learning Seven X form", player.getName().getString());
    }
    
    /**
     * 完成 Seven X 解锁
     */
    public static void completeSevenXUnlock(ServerPlayer player) {
        // No requirement or cost is checked here; handleServer in this class never calls this
        // method, so the form is granted only where this method is invoked.
        if (player == null) return;
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        // 解锁 Seven X 形态
        data.unlockForm(SEVEN_X_FORM_ID);
        // Persist unlocked state to disk immediately
        try {
            // Any failure while saving is swallowed, so the in-memory unlock, the client sync and
            // the success message below still happen.
            data.saveToFile(player);
        } catch (Throwable ignored) {}
        
        // 同步到客户端
        UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
        );
        // The full unlocked and permanent extra form lists are sent, keyed by the player's entity
        // id, rather than only the new form id.
        PacketDistributor.sendToPlayer(player, syncMessage);
        
        // 发送成功消息
        player.sendSystemMessage(Component.translatable("message.ultraman_mod.seven_x.success")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        
        // 播放成功音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
        
        UltramanMod.LOGGER.info("Player {} successfully unlocked Seven X form", player.getName().getString());
    }

    /**
     * 计算玩家背包中时空物质的数量
     */
    private static int countSpaciumMatter(ServerPlayer player) {
        int count = 0;
        Inventory inv = player.getInventory();
        // This walks every slot that getContainerSize reports; for the vanilla player inventory
        // that covers armor and offhand as well as the main grid.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(ModItems.SPACIUM_MATTER.get())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * 从玩家背包中消耗时空物质
     */
    private static void consumeSpaciumMatter(ServerPlayer player, int amount) {
        Inventory inv = player.getInventory();
        int remaining = amount;
        // Slots are drained in index order until remaining reaches 0. For example, amount 5 with
        // stacks of 3 then 4 takes all 3 from the first and 2 from the second, leaving 2. With too
        // few items the loop just ends with remaining above 0, which handleServer prevents by
        // counting first.
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(ModItems.SPACIUM_MATTER.get())) {
                int toConsume = Math.min(remaining, stack.getCount());
                stack.shrink(toConsume);
                remaining -= toConsume;
            }
        }
    }

    /**
     * 查找玩家附近的等离子火花方块
     */
    private static BlockPos findNearbyPlasmaSparkBlock(ServerPlayer player) {
        BlockPos playerPos = player.blockPosition();
        // The scan covers a cube from -10 to +10 on each axis around the player's block position,
        // 21×21×21 = 9261 positions, iterating x, then y, then z. It returns the first match in
        // that order, not the nearest one.
        for (int x = -PLASMA_SPARK_RANGE; x <= PLASMA_SPARK_RANGE; x++) {
            for (int y = -PLASMA_SPARK_RANGE; y <= PLASMA_SPARK_RANGE; y++) {
                for (int z = -PLASMA_SPARK_RANGE; z <= PLASMA_SPARK_RANGE; z++) {
                    BlockPos checkPos = playerPos.offset(x, y, z);
                    if (player.level().getBlockState(checkPos)
                            .is(ModBlocks.PLASMA_SPARK_BLOCK.get())) {
                        return checkPos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 检查玩家是否满足 Seven X 解锁的基本条件（类型、未解锁、所需能力）
     */
    public static boolean canLearnSevenX(Player player) {
        // These are the same first three checks as handleServer, but silent, with no XP, inventory
        // or spark-block checks and no changes to the player.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        // 检查是否是赛文
        String ultramanType = data.getUltramanType();
        if (ultramanType == null || !ultramanType.contains("seven")) {
            return false;
        }
        
        // 检查是否已解锁
        if (data.hasUnlockedForm(SEVEN_X_FORM_ID)) {
            return false;
        }
        
        // 检查是否解锁了所有必需的能力
        for (int i = 0; i < SEVEN_ABILITY_COUNT; i++) {
            // 跳过索引 3 和 5
            if (i == 3 || i == 5) {
                continue;
            }
            if (!data.isAbilityUnlocked(i)) {
                return false;
            }
        }
        
        return true;
    }
}
