// Stand-in for Minecraft's LocalPlayer: the client's own player; keeps its movement input (read from the movement
// key mappings each tick, then walked, jumped, sneaked and sprinted on), tells the server copy what it did, as its
// packets do, and keeps the messages shown to it (chat and action bar; the start class prints them).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

import java.util.ArrayList;
import java.util.List;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public Input input = new Input();
    private final List<Component> receivedMessages = new ArrayList<>();
    // What the server was last told (nothing yet: the first tick tells all).
    private double lastX = Double.NaN;
    private double lastY;
    private double lastZ;
    private float lastYRot;
    private float lastXRot;
    private boolean lastOnGround;
    private boolean wasShiftKeyDown;
    private boolean wasSprinting;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** One tick, then what changed is sent to the server. */
    @Override
    public void tick() {
        super.tick();
        sendPosition();
    }

    /**
     * The movement keys become the input (crouching walks at 30%), which MovementInputUpdateEvent may change; the
     * sprint key with forward input starts a sprint, no forward input or sneaking ends it; sneak follows the input;
     * then the input is walked and jumped on.
     */
    @Override
    public void aiStep() {
        Options options = minecraft.options;
        input.up = options.keyUp.isDown();
        input.down = options.keyDown.isDown();
        input.left = options.keyLeft.isDown();
        input.right = options.keyRight.isDown();
        input.jumping = options.keyJump.isDown();
        input.shiftKeyDown = options.keyShift.isDown();
        input.forwardImpulse = input.up == input.down ? 0 : input.up ? 1 : -1;
        input.leftImpulse = input.left == input.right ? 0 : input.left ? 1 : -1;
        if (isCrouching()) {
            input.forwardImpulse *= 0.3f;
            input.leftImpulse *= 0.3f;
        }
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        setShiftKeyDown(input.shiftKeyDown);
        if (!isSprinting() && options.keySprint.isDown() && input.forwardImpulse >= 0.8f && !isShiftKeyDown()) {
            setSprinting(true);
        } else if (isSprinting() && (input.forwardImpulse <= 1.0E-5f || isShiftKeyDown())) {
            setSprinting(false);
        }
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        jumping = input.jumping;
        super.aiStep();
    }

    /**
     * What the client's packets tell the server copy: sprinting and sneaking as they change (player commands), and
     * the position, rotation and ground as they change (move packets); a rider, its rotation and steering input.
     */
    public void sendPosition() {
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (serverPlayer == null) {
            return;
        }
        if (isSprinting() != wasSprinting) {
            wasSprinting = isSprinting();
            serverPlayer.setSprinting(wasSprinting);
        }
        if (isShiftKeyDown() != wasShiftKeyDown) {
            wasShiftKeyDown = isShiftKeyDown();
            serverPlayer.setShiftKeyDown(wasShiftKeyDown);
        }
        if (isPassenger()) { // a rider sends its turn and its steering (the vehicle places it)
            serverPlayer.connection.handleMovePlayer(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), getYRot(), getXRot(),
                    serverPlayer.onGround());
            serverPlayer.xxa = xxa;
            serverPlayer.zza = zza;
            serverPlayer.setJumping(jumping);
        } else if (getX() != lastX || getY() != lastY || getZ() != lastZ || getYRot() != lastYRot || getXRot() != lastXRot
                || onGround() != lastOnGround) {
            serverPlayer.connection.handleMovePlayer(getX(), getY(), getZ(), getYRot(), getXRot(), onGround());
        }
        lastX = getX();
        lastY = getY();
        lastZ = getZ();
        lastYRot = getYRot();
        lastXRot = getXRot();
        lastOnGround = onGround();
    }

    /** The drop key: the server copy tosses (as the drop packet asks) and the client's stack loses the same. */
    public boolean drop(boolean fullStack) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (serverPlayer != null) {
            serverPlayer.drop(fullStack);
        }
        net.minecraft.world.item.ItemStack selected = getInventory().getSelected();
        if (selected.isEmpty()) {
            return false;
        }
        selected.shrink(fullStack ? selected.getCount() : 1);
        return true;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    /** Closing the open menu, as the close packet tells the server: the server copy's menu is removed (it hands its items back), then the client's. */
    public void closeContainer() {
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (serverPlayer != null && serverPlayer.containerMenu != null && containerMenu != null
                && serverPlayer.containerMenu.containerId == containerMenu.containerId) {
            serverPlayer.containerMenu.removed(serverPlayer);
            serverPlayer.containerMenu = null;
        }
        containerMenu = null;
    }

    /** What was shown to this player, oldest first. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }
}
