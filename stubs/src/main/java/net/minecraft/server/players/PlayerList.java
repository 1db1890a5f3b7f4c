// Stand-in for Minecraft's PlayerList: the server's players, in join order, found by UUID or name; joins, leaves and
// respawns; builds their tab-list names when it sends their player info (at a login and every 600 ticks); keeps each
// player's advancement progress.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<java.util.UUID> ops = new HashSet<>();
    private final java.util.Map<UUID, net.minecraft.server.PlayerAdvancements> advancements = new java.util.HashMap<>();
    private int sendAllPlayerInfoIn;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Gives the profile operator rights (permission level 4), as a single-player game with cheats does. */
    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    /**
     * Adds the player to the list and to its level; the player-info entries of everyone go out (see tick); tells
     * everyone it joined and fires the logged-in event.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.level().addFreshEntity(player);
        players.forEach(ServerPlayer::refreshTabListName);
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getName()), false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * A dead player comes back: a new player with its profile and id at its respawn point (else the world spawn),
     * taking over what a death keeps (the clone event), in the level and the list in its place; then the respawn event.
     */
    public ServerPlayer respawn(ServerPlayer dead) {
        players.remove(dead);
        dead.level().removeEntity(dead);
        BlockPos at = dead.getRespawnPosition();
        ServerLevel level = at != null ? server.getLevel(dead.getRespawnDimension()) : server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, dead.getGameProfile(), dead.clientInformation());
        player.setId(dead.getId());
        player.restoreFrom(dead);
        BlockPos pos = at != null ? at : level.getSharedSpawnPos();
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
        level.addFreshEntity(player);
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** Every 600 ticks the player-info entries of every player go out again, each built with its tab-list name. */
    public void tick() {
        if (++sendAllPlayerInfoIn > 600) {
            sendAllPlayerInfoIn = 0;
            players.forEach(ServerPlayer::refreshTabListName);
        }
    }

    /** Logs the player out (the logged-out event) and takes it out of its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.level().removeEntity(player);
        players.remove(player);
    }

    /** Tells every player the message. */
    public void broadcastSystemMessage(net.minecraft.network.chat.Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message);
        }
    }

    /** The player's advancement progress, kept by its UUID: loaded the first time (listening on the triggers), then handed on. */
    public net.minecraft.server.PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        net.minecraft.server.PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(), id -> {
            net.minecraft.server.PlayerAdvancements loaded = new net.minecraft.server.PlayerAdvancements(player);
            loaded.load(server.getAdvancements());
            return loaded;
        });
        progress.setPlayer(player);
        return progress;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
