// Stand-in for Minecraft's MultiPlayerGameMode: the client's attack, use, release, hand swap and block breaking, each with the
// host's events on the client, then on the server copy directly (as its packet does; no packets here).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private BlockPos destroyBlockPos;
    private float destroyProgress;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The attack reaches the server copy of the target (found by id, as the attack packet names it); then the client's own. */
    public void attack(Player player, Entity target) {
        ServerPlayer serverPlayer = serverCopy(player);
        if (serverPlayer != null) {
            Entity serverTarget = serverPlayer.level().getEntity(target.getId());
            if (serverTarget != null && serverTarget != serverPlayer) {
                serverPlayer.attack(serverTarget);
            }
        }
        player.attack(target);
    }

    /** A right-click on an entity: EntityInteract (cancelled: nothing), then the player's interactOn, on each side. */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        ServerPlayer serverPlayer = serverCopy(player);
        Entity serverTarget = serverPlayer == null ? null : serverPlayer.level().getEntity(target.getId());
        if (serverTarget != null && !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(serverPlayer, hand, serverTarget)).isCanceled()) {
            serverPlayer.interactOn(serverTarget, hand);
        }
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target)).isCanceled()) {
            return InteractionResult.PASS;
        }
        return player.interactOn(target, hand);
    }

    /** A right-click on a block: the client's RightClickBlock, block use and item use on the block, then the server's. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit)).isCanceled()
                ? InteractionResult.PASS : useItemOnBlock(player, hand, hit);
        ServerPlayer serverPlayer = serverCopy(player);
        if (serverPlayer != null) {
            serverPlayer.gameMode.useItemOn(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand, hit);
        }
        return result;
    }

    /** The client's use of a hand on a block: the block's own use (main hand, unless sneaking with an item in hand), else the item's useOn. */
    private static InteractionResult useItemOnBlock(Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isShiftKeyDown() && holding) && hand == InteractionHand.MAIN_HAND) {
            InteractionResult blockResult = player.level().getBlockState(hit.getBlockPos()).useWithoutItem(player.level(), player, hit);
            if (blockResult.consumesAction()) {
                return blockResult;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /**
     * A right-click in the air: RightClickItem and the item's use on the client (cancelled: no use there), then on
     * the server copy (as the use packet does, sent either way).
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = InteractionResult.PASS;
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            ItemStack stack = player.getItemInHand(hand);
            net.minecraft.world.InteractionResultHolder<ItemStack> used = stack.getItem().use(player.level(), player, hand);
            if (used.getObject() != stack) {
                player.setItemInHand(hand, used.getObject());
            }
            result = used.getResult();
        }
        ServerPlayer serverPlayer = serverCopy(player);
        if (serverPlayer != null) {
            serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand);
        }
        return result;
    }

    /**
     * The swap-hands key: the server copy swaps its main and off hand and stops using an item (as the action packet
     * asks); the client's hands follow with the changed slots the server sends.
     */
    public void swapHands(Player player) {
        ServerPlayer serverPlayer = serverCopy(player);
        if (serverPlayer != null) {
            ItemStack off = serverPlayer.getOffhandItem();
            serverPlayer.setItemInHand(InteractionHand.OFF_HAND, serverPlayer.getMainHandItem());
            serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, off);
            serverPlayer.stopUsingItem();
        }
    }

    /** The use button let go: the client's release, then the server copy's (as the release packet does). */
    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
        ServerPlayer serverPlayer = serverCopy(player);
        if (serverPlayer != null) {
            serverPlayer.releaseUsingItem();
        }
    }

    /**
     * Attack pressed on a block: LeftClickBlock on the client (cancelled: nothing) and on the server; a creative player
     * or a block of no hardness breaks at once, any other starts breaking.
     */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        Player player = minecraft.player;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face)).isCanceled()) {
            return false;
        }
        ServerPlayer serverPlayer = serverCopy(player);
        if (serverPlayer != null && NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(serverPlayer, pos, face)).isCanceled()) {
            return false;
        }
        isDestroying = true;
        destroyBlockPos = pos;
        destroyProgress = 0;
        continueDestroyBlock(pos, face);
        return true;
    }

    /**
     * Attack held on the block being broken: each tick adds the block's share (a hand breaks a block of hardness h in
     * 30 h ticks; -1 never breaks); at full progress the server breaks it. Another block starts over.
     */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!isDestroying || !pos.equals(destroyBlockPos)) {
            return startDestroyBlock(pos, face);
        }
        BlockState state = minecraft.level.getBlockState(pos);
        float hardness = state.getDestroySpeed(minecraft.level, pos);
        if (hardness < 0) {
            return true;
        }
        destroyProgress += minecraft.player.isCreative() || hardness == 0 ? 1f : 1f / hardness / 30f;
        if (destroyProgress >= 1f) {
            ServerPlayer serverPlayer = serverCopy(minecraft.player);
            if (serverPlayer != null) {
                serverPlayer.gameMode.destroyBlock(serverPlayer, pos);
            }
            stopDestroyBlock();
        }
        return true;
    }

    public void stopDestroyBlock() {
        isDestroying = false;
        destroyProgress = 0;
    }

    public boolean isDestroying() {
        return isDestroying;
    }

    /**
     * A click on a slot of the open menu: the server copy's menu with that id takes the click (as the click packet
     * tells it), then sends its slots and carried stack back to the client's copy (as the content packet does: each set through
     * its slot).
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, net.minecraft.world.inventory.ClickType clickType, Player player) {
        ServerPlayer serverPlayer = serverCopy(player);
        net.minecraft.world.inventory.AbstractContainerMenu menu = serverPlayer == null ? null : serverPlayer.containerMenu;
        if (menu == null || menu.containerId != containerId) {
            return;
        }
        menu.clicked(slotId, mouseButton, clickType, serverPlayer);
        net.minecraft.world.inventory.AbstractContainerMenu copy = player.containerMenu;
        if (copy != null && copy.containerId == containerId) {
            for (int i = 0; i < copy.slots.size() && i < menu.slots.size(); i++) {
                copy.slots.get(i).set(menu.slots.get(i).getItem().copy()); // through the slot, whatever it shows
            }
            copy.setCarried(menu.getCarried().copy());
        }
    }

    private ServerPlayer serverCopy(Player player) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        return server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
    }
}
