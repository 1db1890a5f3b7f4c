// Stand-in for Minecraft's PlayerList: the server's players, in join order, found by UUID or name; joins, leaves and respawns.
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

    /** Adds the player to the list and to its level, tells everyone it joined and fires the logged-in event. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.level().addFreshEntity(player);
        players.forEach(p -> p.sendSystemMessage(Component.translatable("multiplayer.player.joined", player.getName())));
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

    /** Logs the player out (the logged-out event) and takes it out of its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.level().removeEntity(player);
        players.remove(player);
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
