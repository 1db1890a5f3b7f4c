// Stand-in for Minecraft's Minecraft: the client singleton; keeps player, level, options, screen, font, window, mouse, sounds, game mode, timer and the local server.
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
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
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

    /** One client tick of the host's own parts: the open screen and the playing sounds. */
    public void tick() {
        gameThread = Thread.currentThread();
        for (Runnable task; (task = pendingTasks.poll()) != null; ) {
            task.run();
        }
        if (screen != null) {
            screen.tick();
        }
        soundManager.tick(isPaused());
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
