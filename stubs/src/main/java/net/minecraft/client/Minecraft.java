// Stand-in for Minecraft's Minecraft: the client singleton; keeps player, level, options, screen, font, window, mouse, sounds, game mode, timer, the local server,
// the renderers' dispatchers and the particle engine;
// each tick its game renderer picks what the player looks at (hitResult, crosshairPickEntity), then with no screen
// open it acts on its own key mappings (drop, attack, use) as the host's client does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public Entity crosshairPickEntity;
    /** What the player looks at (entity, block or a miss), as the host's pick leaves it. */
    public net.minecraft.world.phys.HitResult hitResult;
    private int rightClickDelay;
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer(this);
    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final DeltaTracker timer = new DeltaTracker();
    private MinecraftServer singleplayerServer;
    private ServerData currentServer;
    private final ResourceManager resourceManager = new ResourceManager("assets");
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, entityModels);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher =
            new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();

    protected Minecraft() {
        this.mouseHandler = new MouseHandler(this);
        this.gameMode = new MultiPlayerGameMode(this);
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Task handed over from other threads, run at the next client tick. */
    private final java.util.Queue<Runnable> pendingTasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private volatile Thread gameThread;

    /** Runs the task now on the game thread (client and server share one); from another thread, at the next tick. */
    public void execute(Runnable task) {
        if (gameThread == null || Thread.currentThread() == gameThread) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * Replaces the open screen. A new screen is first offered to ScreenEvent.Opening on the game bus (cancelled:
     * nothing changes; a listener may swap it); then the old one is told it was removed, and the new one is sized
     * and initialised.
     */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (newScreen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, newScreen);
            NeoForge.EVENT_BUS.post(event);
            if (event.isCanceled()) {
                return;
            }
            newScreen = event.getNewScreen();
        }
        if (old != null && old != newScreen) {
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            mouseHandler.releaseMouse();
            KeyMapping.releaseAll();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** One client tick of the host's own parts: the pick, the open screen or the key mappings, and the playing sounds. */
    public void tick() {
        gameThread = Thread.currentThread();
        for (Runnable task; (task = pendingTasks.poll()) != null; ) {
            task.run();
        }
        gameRenderer.pick(1.0f);
        if (rightClickDelay > 0) {
            rightClickDelay--;
        }
        if (screen != null) {
            screen.tick();
        } else if (player != null && gameMode != null) {
            handleKeybinds();
        }
        soundManager.tick(isPaused());
    }

    /**
     * The host's own key mappings: each swap-hands press asks the server to swap the hands; each drop press tosses the held item; while an item is being used, letting go of
     * use releases it (and clicks are dropped); otherwise each attack press attacks and each use press uses; use held
     * down uses again every 4 ticks; attack held down keeps breaking the block under the crosshair.
     */
    private void handleKeybinds() {
        while (options.keySwapOffhand.consumeClick()) {
            if (!player.isSpectator()) {
                gameMode.swapHands(player);
            }
        }
        while (options.keyDrop.consumeClick()) {
            if (!player.isSpectator() && player.drop(Screen.hasControlDown())) {
                player.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
            }
        }
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) {
                gameMode.releaseUsingItem(player);
            }
            while (options.keyAttack.consumeClick()) { }
            while (options.keyUse.consumeClick()) { }
        } else {
            while (options.keyAttack.consumeClick()) {
                startAttack();
            }
            while (options.keyUse.consumeClick()) {
                startUseItem();
            }
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) {
            startUseItem();
        }
        continueAttack(options.keyAttack.isDown() && mouseHandler.isMouseGrabbed());
    }

    /** An attack press: InteractionKeyMappingTriggered, then the entity or block under the crosshair. */
    private void startAttack() {
        if (hitResult == null) {
            return;
        }
        net.minecraft.world.InteractionHand hand = net.minecraft.world.InteractionHand.MAIN_HAND;
        if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, hand)).isCanceled()) {
            if (hitResult instanceof net.minecraft.world.phys.EntityHitResult entityHit) {
                gameMode.attack(player, entityHit.getEntity());
            } else if (hitResult instanceof net.minecraft.world.phys.BlockHitResult blockHit && hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                    && !level.getBlockState(blockHit.getBlockPos()).isAir()) {
                gameMode.startDestroyBlock(blockHit.getBlockPos(), blockHit.getDirection());
            }
        }
        player.swing(hand);
    }

    /** Attack held on a block keeps breaking it; otherwise the breaking stops. */
    private void continueAttack(boolean held) {
        if (held && hitResult instanceof net.minecraft.world.phys.BlockHitResult blockHit && hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                && !level.getBlockState(blockHit.getBlockPos()).isAir()) {
            gameMode.continueDestroyBlock(blockHit.getBlockPos(), blockHit.getDirection());
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    /**
     * A use press, for each hand in turn: InteractionKeyMappingTriggered, then the entity under the crosshair, else the
     * block, else the held item; the first that acts ends it.
     */
    private void startUseItem() {
        if (gameMode.isDestroying()) {
            return;
        }
        rightClickDelay = 4;
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand)).isCanceled()) {
                player.swing(hand);
                return;
            }
            net.minecraft.world.InteractionResult result = net.minecraft.world.InteractionResult.PASS;
            if (hitResult instanceof net.minecraft.world.phys.EntityHitResult entityHit) {
                result = gameMode.interact(player, entityHit.getEntity(), hand);
            } else if (hitResult instanceof net.minecraft.world.phys.BlockHitResult blockHit && hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                result = gameMode.useItemOn(player, hand, blockHit);
                if (result == net.minecraft.world.InteractionResult.FAIL) {
                    return;
                }
            }
            if (!result.consumesAction() && !player.getItemInHand(hand).isEmpty()) {
                result = gameMode.useItem(player, hand);
            }
            if (result.consumesAction()) {
                player.swing(hand);
                return;
            }
        }
    }

    /** Paused while a pausing screen is open in single-player. */
    public boolean isPaused() {
        return hasSingleplayerServer() && screen != null && screen.isPauseScreen();
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    /** The multiplayer server joined, or null in single-player. */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData currentServer) {
        this.currentServer = currentServer;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}
