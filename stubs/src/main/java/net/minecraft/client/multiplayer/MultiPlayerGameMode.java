// Stand-in for Minecraft's MultiPlayerGameMode: an attack reaches the same entity on the local server (no packets).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The server player hits the server copy of the target (found by id, as the attack packet names it) with a
     * player attack worth its attack damage.
     */
    public void attack(Player player, Entity target) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server == null) {
            return;
        }
        ServerPlayer serverPlayer = server.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer == null) {
            return;
        }
        Entity serverTarget = serverPlayer.level().getEntity(target.getId());
        if (serverTarget != null && serverTarget != serverPlayer) {
            serverTarget.hurt(serverPlayer.damageSources().playerAttack(serverPlayer),
                    (float) serverPlayer.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }
}
