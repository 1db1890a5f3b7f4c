// Stand-in for NeoForge's PacketDistributor: hands payloads between this process's one server and one client.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        LocalPlayer local = Minecraft.getInstance().player;
        // Unlike NeoForge, which writes to the client connection, this stub silently drops the
        // payloads unless an integrated server and a local player both exist.
        if (server == null || local == null) {
            return;
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) {
            return;
        }
        NetworkRegistry.deliver(payload, true, sender, server.registryAccess());
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.deliver(p, true, sender, server.registryAccess());
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer local = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Only the local client's own player receives anything here; NeoForge sends to any
        // player's connection.
        if (local == null || server == null || !local.getUUID().equals(player.getUUID())) {
            return;
        }
        NetworkRegistry.deliver(payload, false, local, server.registryAccess());
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.deliver(p, false, local, server.registryAccess());
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackers(entity, false)) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackers(entity, true)) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            sendToPlayer(player, payload, payloads);
        }
    }

    // Players "tracking" an entity: every player in the entity's level other than the entity itself (plus the
    // entity when includeSelf and it is a player).
    private static List<ServerPlayer> trackers(Entity entity, boolean includeSelf) {
        List<ServerPlayer> result = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return result;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Tracking here means being in the same level, not NeoForge's chunk tracking range.
            if (player == entity ? includeSelf : player.level() == entity.level()) {
                result.add(player);
            }
        }
        return result;
    }
}
