package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModDimensions;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Simple boss battle arena management for the Trigger Ruins on Mars.
 * Only one player can be in the arena at a time.
 *
 * Boss entity: aotesw:keml
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class TriggerRuinsBattleHandler {

    // The player currently in the battle arena
    private static UUID playerInBattle = null;

    // Boss entity ID in the arena
    private static int bossEntityId = -1;

    // Arena center position
    private static BlockPos arenaCenter = null;

    // Boss spawned and battle active
    private static boolean battleActive = false;

    // Player died in arena, waiting for battle trigger after respawn
    private static boolean pendingBossSpawn = false;

    // Arena boundary radius (players can't leave beyond this)
    private static final double ARENA_RADIUS = 100.0;

    // The boss entity ID to spawn
    private static final String BOSS_ENTITY_ID = "aotesw:keml";

    /**
     * Check if the arena is occupied (any player inside)
     */
    public static boolean isArenaOccupied() {
        // The arena counts as occupied once a player is recorded, even before any boss exists.
        return playerInBattle != null;
    }

    /**
     * Check if a specific player is in the arena
     */
    public static boolean isPlayerInBattle(UUID uuid) {
        return playerInBattle != null && playerInBattle.equals(uuid);
    }

    /**
     * Check if the battle is currently active (boss spawned, fight in progress)
     */
    public static boolean isBattleActive() {
        return battleActive;
    }

    /**
     * Clear the battle state without sending messages or removing entities
     */
    public static void clearBattle() {
        playerInBattle = null;
        bossEntityId = -1;
        battleActive = false;
        arenaCenter = null;
        pendingBossSpawn = false;
    }

    /** Fixed arena position inside the ruins */
    private static final BlockPos INSIDE_POS = new BlockPos(1176, 11, 139);

    /**
     * Register a battle centered on the given block position.
     */
    public static void registerBattleFromBlock(ServerPlayer player, BlockPos blockPos) {
        // Not active yet, as after enterArena: the player's next use of the statue starts the battle.
        playerInBattle = player.getUUID();
        arenaCenter = blockPos;
        battleActive = false;
        pendingBossSpawn = false;
        bossEntityId = -1;
        UltramanMod.LOGGER.info("[TriggerBattle] Battle registered from block at {} for player {}",
                blockPos, player.getName().getString());
    }

    /**
     * Teleport a player into the trigger ruins arena
     */
    public static void enterArena(ServerPlayer player, BlockPos pyramidCenter) {
        // Clear any previous battle state for this player
        playerInBattle = player.getUUID();
        battleActive = false;
        pendingBossSpawn = false;
        // Use fixed arena position (not relative to structure)
        arenaCenter = INSIDE_POS;

        // The arena fields are already set at this point, so they stay set even when the Mars
        // level is absent and no teleport happens.
        ServerLevel mars = player.server.getLevel(ModDimensions.MARS_LEVEL);
        if (mars != null) {
            player.teleportTo(mars,
                    INSIDE_POS.getX() + 0.5, INSIDE_POS.getY() + 0.5, INSIDE_POS.getZ() + 0.5,
                    player.getYRot(), player.getXRot());
            player.sendSystemMessage(Component.literal("§e你进入了特利迦遗迹。右键石像开始挑战！"));
        }
    }

    /**
     * Start the boss battle — summon the boss next to the arena center
     */
    public static boolean startBattle(ServerLevel level, ServerPlayer player) {
        if (!isPlayerInBattle(player.getUUID())) {
            return false;
        }
        if (battleActive) {
            player.sendSystemMessage(Component.literal("§c战斗已经开始了！"));
            return false;
        }
        if (arenaCenter == null) {
            return false;
        }

        // Summon position: 5 blocks east of and 1 block above the arena center
        int sx = arenaCenter.getX() + 5;
        int sy = arenaCenter.getY() + 1;
        int sz = arenaCenter.getZ();

        UltramanMod.LOGGER.info("[TriggerBattle] Summoning {} at {},{},{}",
                BOSS_ENTITY_ID, sx, sy, sz);
        player.sendSystemMessage(Component.literal("§e正在召唤卡尔米拉..."));

        // Summon through the EntityType API, so the level tick can watch the boss it made
        Optional<EntityType<?>> entityType = EntityType.byString(BOSS_ENTITY_ID);
        if (entityType.isPresent()) {
            Entity boss = entityType.get().create(level);
            if (boss != null) {
                // The half-block offset centres the boss in its block.
                boss.moveTo(sx + 0.5, sy, sz + 0.5);
                level.addFreshEntity(boss);
                bossEntityId = boss.getId();
                battleActive = true;
                player.sendSystemMessage(Component.literal("§c卡尔米拉出现了！击败她才能离开！"));
                UltramanMod.LOGGER.info("[TriggerBattle] Boss spawned via EntityType API, id={}", bossEntityId);
                return true;
            }
        }

        player.sendSystemMessage(Component.literal("§c无法召唤卡尔米拉！请确认aotesw模组已安装。"));
        UltramanMod.LOGGER.error("[TriggerBattle] Failed to summon {} by all methods", BOSS_ENTITY_ID);
        return false;
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (playerInBattle == null) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(ModDimensions.MARS_LEVEL)) return;
        if (level.getGameTime() % 10 != 0) return; // Check every 0.5 seconds

        // Handle pending boss spawn after player death
        if (pendingBossSpawn) {
            // While a spawn is pending, the tick returns early, so boss and boundary checks wait
            // until the player is back on Mars.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(playerInBattle);
            if (p != null && p.level().dimension().equals(ModDimensions.MARS_LEVEL)) {
                // The flag is cleared before startBattle, so a failed summon is not retried on
                // later ticks.
                pendingBossSpawn = false;
                startBattle(level, p);
            }
            return;
        }

        // Check if boss entity is alive
        if (battleActive && bossEntityId != -1) {
            Entity boss = level.getEntity(bossEntityId);
            // A null result also covers a boss that is no longer loaded in this level, and that
            // also counts as a win.
            if (boss == null || !boss.isAlive()) {
                // Boss was killed or despawned — player wins
                endBattle(level, true);
                return;
            }
        }

        // Check arena boundary — player can't leave
        if (battleActive && arenaCenter != null) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerInBattle);
            if (player != null && player.level().dimension().equals(ModDimensions.MARS_LEVEL)) {
                double dx = player.getX() - arenaCenter.getX();
                double dz = player.getZ() - arenaCenter.getZ();
                // Squared distances avoid a square root; 100 blocks compares against 10000. Only X
                // and Z count, so height is ignored.
                if (dx * dx + dz * dz > ARENA_RADIUS * ARENA_RADIUS) {
                    // This overload keeps the player in the current level, which is Mars by the
                    // check above.
                    player.teleportTo(
                            arenaCenter.getX() + 0.5,
                            arenaCenter.getY() + 1,
                            arenaCenter.getZ() + 0.5
                    );
                    player.sendSystemMessage(Component.literal("§c你不能离开战斗区域！"));
                }
            }
        }
    }

    /**
     * Both outcomes free the arena; only a victory sends a message.
     */
    private static void endBattle(ServerLevel level, boolean victory) {
        if (victory) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerInBattle);
            if (player != null) {
                player.sendSystemMessage(Component.literal("§a卡尔米拉已被击败！你可以离开了。"));
            }
            UltramanMod.LOGGER.info("Trigger Ruins battle won!");
        }
        // Clean up — free the arena for next player
        playerInBattle = null;
        bossEntityId = -1;
        battleActive = false;
        arenaCenter = null;
        pendingBossSpawn = false;
    }

    // -------------------------------------------------------------------------
    // Player death cleanup
    // -------------------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // A death before the boss is spawned changes nothing here, but the respawn handler still
        // returns the player.
        if (playerInBattle == null || !battleActive) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getUUID().equals(playerInBattle)) return;

        if (player.level() instanceof ServerLevel level && bossEntityId != -1) {
            Entity oldBoss = level.getEntity(bossEntityId);
            if (oldBoss != null) oldBoss.discard();
        }

        // Don't end the battle, just wait for respawn
        bossEntityId = -1;
        battleActive = false;
        pendingBossSpawn = false;
    }

    // -------------------------------------------------------------------------
    // Player respawn — teleport back to arena, re-spawn boss
    // -------------------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The respawn handler does not check battleActive, so any respawn of the occupant leads
        // back to the arena and a new boss spawn.
        if (playerInBattle == null) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getUUID().equals(playerInBattle)) return;
        if (arenaCenter == null) return;

        // The teleport is deferred with execute so it runs after the respawn event has finished
        // rather than inside it.
        player.server.execute(() -> {
            ServerLevel mars = player.server.getLevel(ModDimensions.MARS_LEVEL);
            if (mars != null && arenaCenter != null) {
                player.teleportTo(mars,
                        arenaCenter.getX() + 0.5,
                        arenaCenter.getY() + 1,
                        arenaCenter.getZ() + 0.5,
                        player.getYRot(), player.getXRot());
                player.sendSystemMessage(
                        Component.literal("§c你死了，但战斗还没结束！准备再次挑战！"));
                // The pending flag is set only after a successful teleport; the Mars tick then
                // starts the battle again.
                pendingBossSpawn = true;
            }
        });
    }

    // -------------------------------------------------------------------------
    // Player logout cleanup
    // -------------------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (playerInBattle == null) return;
        if (!event.getEntity().getUUID().equals(playerInBattle)) return;

        // Discard the boss when player logs out
        if (event.getEntity().level() instanceof ServerLevel level && bossEntityId != -1) {
            Entity boss = level.getEntity(bossEntityId);
            if (boss != null) boss.discard();
        }

        // This is the same full reset as clearBattle and endBattle; all three must clear the same
        // fields.
        playerInBattle = null;
        bossEntityId = -1;
        battleActive = false;
        arenaCenter = null;
        pendingBossSpawn = false;
        UltramanMod.LOGGER.info("Trigger Ruins battle cleaned up (player logout).");
    }
}
