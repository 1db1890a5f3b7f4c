/*
 * Validates, on the server, a player's request to unlock the Giga Spacium ability at index 6.
 * Checks run in a fixed order; the first failure sends a translated chat message and stops, so
 * nothing is spent on a rejected request. Once every check passes, the handler removes 60 XP
 * levels and 10 Spacium Matter. In a ServerLevel it also spawns 18 PlasmaSparkOrbEntity instances
 * bound to the found block and plays a beacon sound. The ability flag is not set here.
 * canLearnGigaSpacium repeats only the type, already-unlocked and prerequisite checks.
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

/**
 * Player requests to learn Giga Spacium Beam ability.
 * The First Ultraman can learn it with 10 Spacium Matter, 60 levels and a nearby Plasma Spark block.
 */
public record LearnGigaSpaciumMessage() implements CustomPacketPayload {

    public static final int GIGA_SPACIUM_ABILITY_INDEX = 6;
    public static final int REQUIRED_XP_LEVEL = 60;
    public static final int REQUIRED_SPACIUM_MATTER = 10;
    public static final int PLASMA_SPARK_RANGE = 10;

    public static final Type<LearnGigaSpaciumMessage> ID = new Type<>(UltramanMod.prefix("learn_giga_spacium"));
    public static final StreamCodec<RegistryFriendlyByteBuf, LearnGigaSpaciumMessage> CODEC = new StreamCodec<>() {
        @Override
        public LearnGigaSpaciumMessage decode(RegistryFriendlyByteBuf buf) {
            return new LearnGigaSpaciumMessage();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, LearnGigaSpaciumMessage value) {
            // No data to encode
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(LearnGigaSpaciumMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Called before the type and ability flags are read below.
        data.ensureLoaded(player);

        // Check if player is 初代 (First Ultraman)
        String ultramanType = data.getUltramanType();
        // A substring test, so any type name containing "first" passes.
        if (ultramanType == null || !ultramanType.contains("first")) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.giga_spacium.wrong_ultraman")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // Check if already learned
        if (data.isAbilityUnlocked(GIGA_SPACIUM_ABILITY_INDEX)) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.giga_spacium.already_unlocked")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }

        // Check that abilities 0-5 are learned (except shared 普通光线)
        for (int i = 0; i < 6; i++) {
            if (i == 3) continue; // Skip 普通光线 (shared ability)
            if (!data.isAbilityUnlocked(i)) {
                player.sendSystemMessage(Component.translatable("message.ultraman_mod.giga_spacium.need_all_abilities")
                        .withStyle(ChatFormatting.RED));
                return;
            }
        }

        // Check XP level
        if (player.experienceLevel < REQUIRED_XP_LEVEL) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.giga_spacium.need_xp", REQUIRED_XP_LEVEL)
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // Check Spacium Matter
        int spaciumCount = countSpaciumMatter(player);
        if (spaciumCount < REQUIRED_SPACIUM_MATTER) {
            // The translation receives the required count and the count found, for example 10 and
            // 7.
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.giga_spacium.need_spacium", REQUIRED_SPACIUM_MATTER, spaciumCount)
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // Check Plasma Spark Block nearby
        BlockPos plasmaSparkPos = findNearbyPlasmaSparkBlock(player);
        if (plasmaSparkPos == null) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.giga_spacium.need_plasma_spark")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // All checks passed - Start learning process
        // Consume XP levels
        player.giveExperienceLevels(-REQUIRED_XP_LEVEL);

        // Consume Spacium Matter
        consumeSpaciumMatter(player, REQUIRED_SPACIUM_MATTER);

        // Spawn plasma spark orbs
        if (player.level() instanceof ServerLevel serverLevel) {
            // Spawn 18 orbs
            int orbCount = 18;
            for (int i = 0; i < orbCount; i++) {
                // Each orb is given its own index and the total count of 18, along with the block
                // position and the player.
                PlasmaSparkOrbEntity orb = new PlasmaSparkOrbEntity(serverLevel, player, plasmaSparkPos, i, orbCount);
                serverLevel.addFreshEntity(orb);
            }

            // Play beacon activation sound
            serverLevel.playSound(null, plasmaSparkPos.getX(), plasmaSparkPos.getY(), plasmaSparkPos.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.0F);

            player.sendSystemMessage(Component.translatable("message.ultraman_mod.giga_spacium.learning")
                    .withStyle(ChatFormatting.AQUA));
        }

        UltramanMod.LOGGER.info("Player {} started learning Giga Spacium Beam", player.getName().getString());
    }

    /**
     * Sums stack sizes over every container index, so stacks of 6 and 5 in different slots count
     * as 11.
     */
    private static int countSpaciumMatter(ServerPlayer player) {
        int count = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(ModItems.SPACIUM_MATTER.get())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static void consumeSpaciumMatter(ServerPlayer player, int amount) {
        Inventory inv = player.getInventory();
        int remaining = amount;
        // Takes from the lowest index first and shrinks the live stacks in place. For example,
        // with 6 in slot 0, 5 in slot 3 and amount 10, slot 0 is emptied, remaining becomes 4, and
        // slot 3 is left with 1.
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
     * Scans a 21×21×21 cube, 9261 positions, with x outermost. It returns the first match in that
     * scan order, which is not necessarily the closest block, and returns null if none is found.
     */
    private static BlockPos findNearbyPlasmaSparkBlock(ServerPlayer player) {
        BlockPos playerPos = player.blockPosition();
        // Check blocks in a cube around the player
        for (int x = -PLASMA_SPARK_RANGE; x <= PLASMA_SPARK_RANGE; x++) {
            for (int y = -PLASMA_SPARK_RANGE; y <= PLASMA_SPARK_RANGE; y++) {
                for (int z = -PLASMA_SPARK_RANGE; z <= PLASMA_SPARK_RANGE; z++) {
                    BlockPos checkPos = playerPos.offset(x, y, z);
                    if (player.level().getBlockState(checkPos).is(ModBlocks.PLASMA_SPARK_BLOCK.get())) {
                        return checkPos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Helper method to check if a player can learn Giga Spacium Beam.
     */
    public static boolean canLearnGigaSpacium(Player player) {
        // Unlike handleServer, this does not call ensureLoaded and does not check XP, Spacium
        // Matter or the Plasma Spark block.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        String ultramanType = data.getUltramanType();

        // Must be 初代
        if (ultramanType == null || !ultramanType.contains("first")) {
            return false;
        }

        // Must not have it already
        if (data.isAbilityUnlocked(GIGA_SPACIUM_ABILITY_INDEX)) {
            return false;
        }

        // Must have abilities 0-5 (except 普通光线)
        for (int i = 0; i < 6; i++) {
            if (i == 3) continue; // Skip 普通光线
            if (!data.isAbilityUnlocked(i)) {
                return false;
            }
        }

        return true;
    }
}
