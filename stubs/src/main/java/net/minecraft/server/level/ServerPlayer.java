// Stand-in for Minecraft's ServerPlayer: the server side of the player; keeps its server, connection, game mode,
// camera, respawn point, tab-list name and the messages sent to it (the start class prints them); each tick its
// changed inventory slots are set on its client player, as the host's inventory menu sends them, and after each tick
// its client player gets its syncable attributes (as they change), health, food, experience and effects, as the host sends them.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.List;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final ClientInformation clientInformation;
    private final List<Component> receivedMessages = new ArrayList<>();
    private Entity camera = this;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    /** What the client was last sent of each inventory slot (main, armour, offhand). */
    private final List<net.minecraft.world.item.ItemStack> sentSlots = new ArrayList<>(
            java.util.Collections.nCopies(getInventory().getContainerSize(), net.minecraft.world.item.ItemStack.EMPTY));

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    private final java.util.Map<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>,
            net.minecraft.world.effect.MobEffectInstance> sentEffects = new java.util.HashMap<>();

    private final java.util.Map<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, Object> sentAttributes = new java.util.HashMap<>();

    /** Syncable attributes (as they change), health, food and experience to this player's client player; effects as they are added, changed or removed. */
    private void sendOwnState() {
        net.minecraft.client.player.LocalPlayer own = net.minecraft.client.Minecraft.getInstance().player;
        if (own == null || !own.getUUID().equals(getUUID())) {
            return;
        }
        ServerEntity.sendAttributes(this, own, sentAttributes);
        own.setHealth(getHealth());
        own.getFoodData().setFoodLevel(getFoodData().getFoodLevel());
        own.getFoodData().setSaturation(getFoodData().getSaturationLevel());
        own.experienceLevel = experienceLevel;
        own.experienceProgress = experienceProgress;
        own.totalExperience = totalExperience;
        for (var sent : new java.util.ArrayList<>(sentEffects.keySet())) {
            if (!hasEffect(sent)) {
                own.removeEffect(sent);
                sentEffects.remove(sent);
            }
        }
        for (net.minecraft.world.effect.MobEffectInstance effect : getActiveEffects()) {
            if (sentEffects.put(effect.getEffect(), effect) != effect) {
                own.removeEffect(effect.getEffect());
                own.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect.getEffect(), effect.getDuration(),
                        effect.getAmplifier(), false, true));
            }
        }
    }

    /** A command source at the player, with operator permission when the player list says so. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(position(), serverLevel(), server.getPlayerList().isOp(getGameProfile()) ? 4 : 0,
                getGameProfile().getName(), server, this);
    }

    /**
     * The player's tick, then its own state to its client (sendOwnState) and, as the host's inventory menu does, each
     * slot changed since last sent.
     */
    @Override
    public void tick() {
        super.tick();
        sendOwnState();
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || !mc.player.getUUID().equals(getUUID())) return;
        for (int slot = 0; slot < sentSlots.size(); slot++) {
            net.minecraft.world.item.ItemStack now = getInventory().getItem(slot), sent = sentSlots.get(slot);
            if (now.isEmpty() ? !sent.isEmpty() : now.getCount() != sent.getCount() || !net.minecraft.world.item.ItemStack.isSameItemSameComponents(now, sent)) {
                sentSlots.set(slot, now.copy());
                mc.player.getInventory().setItem(slot, now.copy());
            }
        }
    }

    /** After a death, takes over from the old player what the host keeps: its respawn point, the attachments made to copy on death; then the clone event. */
    public void restoreFrom(ServerPlayer that) {
        respawnPosition = that.respawnPosition;
        respawnDimension = that.respawnDimension;
        copyAttachmentsFrom(that, true, registryAccess());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, true));
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean setGameMode(GameType gameType) {
        if (!gameMode.changeGameModeForPlayer(gameType)) {
            return false;
        }
        getAbilities().instabuild = gameType == GameType.CREATIVE;
        getAbilities().invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        getAbilities().mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        if (!getAbilities().mayfly) {
            getAbilities().flying = false;
        }
        return true;
    }

    public Entity getCamera() {
        return camera;
    }

    public void setCamera(Entity entity) {
        this.camera = entity == null ? this : entity;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, yRot, xRot, false);
    }

    /** The teleport through the connection; keepFacing (as /tp without a rotation): the client keeps its own facing. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot, boolean keepFacing) {
        setCamera(this);
        stopRiding();
        moveToLevel(level);
        connection.teleport(x, y, z, yRot, xRot, keepFacing);
        fallDistance = 0; // a teleport is no fall
    }

    /** A player's change of dimension is the host's teleport through the connection: the client's moves wait for it. */
    @Override
    public net.minecraft.world.entity.Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        if (transition.newLevel() == null || isRemoved()) {
            return null;
        }
        teleportTo(transition.newLevel(), transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        return this;
    }

    /** The player's own teleport goes through the connection, keeping the client's facing. */
    @Override
    public void teleportTo(double x, double y, double z) {
        connection.teleport(x, y, z, getYRot(), getXRot(), true);
        fallDistance = 0;
    }

    /** Moving to another level fires the host's changed-dimension event. */
    @Override
    protected void moveToLevel(Level target) {
        Level from = level();
        super.moveToLevel(target);
        if (from != null && from != target) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        }
    }

    /**
     * The drop key's toss: one item of the selected stack (the whole stack with Control) leaves the inventory as an
     * item entity (pickup delay 40 ticks); ItemTossEvent cancelled keeps it out of the world.
     */
    public boolean drop(boolean fullStack) {
        net.minecraft.world.item.ItemStack selected = getInventory().getSelected();
        if (selected.isEmpty()) {
            return false;
        }
        net.minecraft.world.item.ItemStack tossed = selected.copy();
        tossed.setCount(fullStack ? selected.getCount() : 1);
        selected.shrink(tossed.getCount());
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), tossed);
        item.setPickUpDelay(40); // as the host's toss: not picked up again at once
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.item.ItemTossEvent(item, this)).isCanceled()) {
            level().addFreshEntity(item);
        }
        return true;
    }

    /** A player the local client plays moves there: the host takes its position from the client's move packets. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 travelVector) {
        if (!connection.hasClient()) {
            super.travel(travelVector);
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    private Component tabListDisplayName;

    /** Builds the player's tab-list name, as the host does for each player-info entry: TabListNameFormat may set it. */
    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    /** The tab-list name last built, the one the clients' tab lists show (null: the profile name). */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    /** What the mod said to this player, oldest first. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    /** Opens the menu here and, as the open-screen packet does, its copy and screen on this player's client. */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider menuProvider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) {
        java.util.OptionalInt id = super.openMenu(menuProvider, extraDataWriter);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (id.isPresent() && mc.player != null && mc.player.getUUID().equals(getUUID())) {
            net.minecraft.network.RegistryFriendlyByteBuf data = new net.minecraft.network.RegistryFriendlyByteBuf(
                    io.netty.buffer.Unpooled.buffer(), level().registryAccess());
            extraDataWriter.accept(data);
            net.minecraft.client.gui.screens.MenuScreens.create(containerMenu.getType(), mc, id.getAsInt(), menuProvider.getDisplayName(), data);
        }
        return id;
    }

    /** The progress the player list keeps for this player's profile (a respawned player carries it on). */
    public net.minecraft.server.PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }
}
