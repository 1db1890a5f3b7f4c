// Stand-in for Minecraft's MultiPlayerGameMode: an attack, a use and a release reach the server copy directly (no packets).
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
            boolean hurt = serverTarget.hurt(serverPlayer.damageSources().playerAttack(serverPlayer),
                    (float) serverPlayer.getAttributeValue(Attributes.ATTACK_DAMAGE));
            // A hit made with the held item: the item's hurtEnemy, as the host's Player.attack calls it.
            net.minecraft.world.item.ItemStack held = serverPlayer.getMainHandItem();
            if (hurt && !held.isEmpty() && serverTarget instanceof net.minecraft.world.entity.LivingEntity living) {
                held.getItem().hurtEnemy(held, living, serverPlayer);
            }
        }
    }

    /** A right-click in the air: the item's use on the client, then on the server copy (as the use packet does). */
    public net.minecraft.world.InteractionResult useItem(Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> result = stack.getItem().use(player.level(), player, hand);
        if (result.getObject() != stack) {
            player.setItemInHand(hand, result.getObject());
        }
        ServerPlayer serverPlayer = serverCopy(player);
        if (serverPlayer != null) {
            serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand);
        }
        return result.getResult();
    }

    /** The use button let go: the client's release, then the server copy's (as the release packet does). */
    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
        ServerPlayer serverPlayer = serverCopy(player);
        if (serverPlayer != null) {
            serverPlayer.releaseUsingItem();
        }
    }

    private ServerPlayer serverCopy(Player player) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        return server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
    }
}
