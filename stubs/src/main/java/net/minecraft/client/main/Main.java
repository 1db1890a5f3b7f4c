// Stand-in for the game's client main together with FML's loading: builds the mod on a mod bus, fires what the host
// fires while loading, starts a single-player game (one server, one player on both sides) and reads commands.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import org.lwjgl.glfw.GLFW;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Main {
    public static final String PLAYER_NAME = "Dev";
    private static Main game;

    /** The mod bus: it takes only mod-bus events, as the host's does. */
    public final IEventBus modBus = BusBuilder.builder().classChecker(type -> {
        if (!IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getSimpleName() + " is not a mod-bus event");
        }
    }).build();
    public final Map<String, ModContainer> containers = new LinkedHashMap<>();
    // What the client keeps from loading: key mappings, GUI layers, sky effects, renderers, screens, particles.
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> guiLayers = new ArrayList<>();
    public final Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects = new HashMap<>();
    /** The sky effects each dimension's type names (the overworld's are the host's own). */
    private final Map<ResourceKey<Level>, ResourceLocation> effectsOfDimension = new HashMap<>();
    /** The host's default render distance, in chunks. */
    private static final int RENDER_DISTANCE = 12;
    public final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new HashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
    public final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders = new HashMap<>();
    public final Map<ResourceKey<CreativeModeTab>, List<net.minecraft.world.item.ItemStack>> tabExtras = new HashMap<>();
    public MinecraftServer server;
    public ServerPlayer serverPlayer;
    public LocalPlayer localPlayer;
    private final PrintStream out;
    private int serverSeen;
    private int clientSeen;
    /** Ticks keep the host's pace, 20 a second (main() sets it; the tests run unpaced). */
    public boolean paced;
    private long nextTick;

    private Main(PrintStream out) {
        this.out = out;
    }

    /** Starts the game once per process (the host's registries and buses are process-wide) and returns it. */
    public static synchronized Main start(PrintStream out, Path worldDir) {
        if (game == null) {
            game = new Main(out);
            game.load();
            game.startServer(worldDir);
        }
        return game;
    }

    public static void main(String[] args) throws IOException {
        Main main = start(System.out, Path.of(args.length > 0 ? args[0] : "run/world"));
        main.paced = true;
        main.flushMessages();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            main.input(line.trim());
        }
        // The game quits when its input ends, whatever threads the mod left running.
        main.quit();
        System.exit(0);
    }

    /**
     * Quits as the host does: the client logs out and drops its level, then the server stops (its players log out,
     * its levels are saved and unloaded).
     */
    public void quit() {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(mc.level));
        mc.level = null;
        mc.player = null;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server.getPlayerList()::remove);
        for (ServerLevel level : server.getAllLevels()) {
            level.getDataStorage().save();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /**
     * One line of input: `/command`, `key <mapping name> [ticks|down|up]`, `tick [n]`, `join <name>`, `leave <name>`,
     * `look <yaw> <pitch>`, `mouse <x> <y>`, `click <left|right> [down|up]` or `scroll <amount>` (what each does: the README).
     */
    public void input(String line) {
        String[] words = line.split("\\s+");
        int args = words.length - 1;
        Minecraft mc = Minecraft.getInstance();
        if (line.startsWith("/")) {
            runCommand(line);
        } else if (words[0].equals("key") && args >= 1) {
            String how = args > 1 ? words[2] : "1";
            if (how.equals("down") || how.equals("up")) {
                setKey(words[1], how.equals("down"));
            } else {
                pressKey(words[1], Integer.parseInt(how));
            }
        } else if (words[0].equals("tick")) {
            tick(args > 0 ? Integer.parseInt(words[1]) : 1);
        } else if ((words[0].equals("join") || words[0].equals("leave")) && args == 1) {
            joinOrLeave(words[0].equals("join"), words[1]);
        } else if (words[0].equals("look") && args == 2) {
            look(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
        } else if (words[0].equals("mouse") && args == 2) {
            double scale = mc.getWindow().getGuiScale();
            mc.mouseHandler.onMove(Double.parseDouble(words[1]) * scale, Double.parseDouble(words[2]) * scale);
            frame(); // the next frame shows it
        } else if (words[0].equals("click") && args >= 1 && BUTTONS.containsKey(words[1])) {
            int button = BUTTONS.get(words[1]);
            String how = args > 1 ? words[2] : "";
            if (!how.equals("up")) mc.mouseHandler.onPress(button, GLFW.GLFW_PRESS);
            if (!how.equals("down")) mc.mouseHandler.onPress(button, GLFW.GLFW_RELEASE);
        } else if (words[0].equals("scroll") && args == 1) {
            mc.mouseHandler.onScroll(Double.parseDouble(words[1]));
        } else if (!line.isEmpty()) {
            out.println("Type /<command>, key <mapping name> [ticks|down|up], tick [n], join <name>, leave <name>,"
                    + " look <yaw> <pitch>, mouse <x> <y>, click <left|right> [down|up] or scroll <amount>");
        }
        flushMessages();
    }

    private static final Map<String, Integer> BUTTONS = Map.of("left", GLFW.GLFW_MOUSE_BUTTON_LEFT, "right", GLFW.GLFW_MOUSE_BUTTON_RIGHT);

    /** The player turns (pitch held within straight down and up), and the client's move tells the server. */
    public void look(float yaw, float pitch) {
        localPlayer.setYRot(yaw);
        localPlayer.setXRot(Math.max(-90f, Math.min(90f, pitch)));
        localPlayer.setYHeadRot(yaw);
        localPlayer.sendPosition();
    }

    /** Another player (with its own client elsewhere) joins the server at the world spawn, or leaves it. */
    private void joinOrLeave(boolean join, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (join ? player != null : player == null || player == serverPlayer) {
            out.println(join ? name + " is already playing" : "No other player " + name);
        } else if (join) {
            ServerLevel overworld = server.overworld();
            player = new ServerPlayer(server, overworld, profile(name), ClientInformation.createDefault());
            player.setPos(0.5, overworld.getSharedSpawnPos().getY(), 0.5);
            server.getPlayerList().placeNewPlayer(player);
        } else {
            server.getPlayerList().broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getName()), false);
            server.getPlayerList().remove(player);
        }
    }

    /** An offline-mode profile: the UUID comes from the name. */
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public int runCommand(String command) {
        return server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    /** Holds the key down for that many client ticks: a press, the ticks, then the release. */
    public void pressKey(String name, int ticks) {
        if (setKey(name, true)) {
            tick(ticks);
            setKey(name, false);
        }
    }

    /**
     * Presses or lets go of the key mapping's key, as the host's key callback does: an open screen gets the press
     * first (a mouse button's mapping: that button, as the mouse callback does); false if there is no such mapping.
     */
    public boolean setKey(String name, boolean down) {
        KeyMapping key = KeyMapping.get(name);
        if (key == null) {
            out.println("No key mapping " + name);
            return false;
        }
        int code = key.getKey().getValue();
        if (key.getKey().getType() == com.mojang.blaze3d.platform.InputConstants.Type.MOUSE) {
            Minecraft.getInstance().mouseHandler.onPress(code, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE);
            return true;
        }
        Minecraft mc = Minecraft.getInstance();
        if (!(down && mc.screen != null && mc.screen.keyPressed(code, 0, 0))) { // a key the open screen takes is no mapping's
            key.setDown(down);
            if (down) {
                key.click();
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0));
        return true;
    }

    /** Runs n game ticks: the server, its levels and their entities, then the client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            if (paced) { // each tick starts 50 ms after the last one (a tick after a pause starts at once)
                long now = System.nanoTime();
                if (nextTick > now) java.util.concurrent.locks.LockSupport.parkNanos(nextTick - now);
                nextTick = Math.max(nextTick, now) + 50_000_000L;
            }
            for (ServerLevel level : server.getAllLevels()) {
                level.tick(() -> true);
                NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
            }
            server.tickServer(() -> true);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                // Their death over, the dead respawn (the death screen's button, pressed as soon as it can be).
                if (player.isRemoved() && player.isDeadOrDying()) server.getPlayerList().respawn(player);
            }
            Minecraft mc = Minecraft.getInstance();
            followRespawn(mc);
            followDimension(mc);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            mc.tick();
            if (mc.level != null) {
                mc.level.tick(() -> true);
                NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(mc.level));
            }
            mc.particleEngine.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            frame();
        }
    }

    /** The client follows its player's respawn (the host's respawn packet): a new local player with the same id. */
    private void followRespawn(Minecraft mc) {
        ServerPlayer now = server.getPlayerList().getPlayer(serverPlayer.getUUID());
        if (now == null || now == serverPlayer) return;
        serverPlayer = now;
        serverSeen = 0;
        mc.level.removeEntity(localPlayer);
        ClientLevel level = mc.level.dimension() == now.serverLevel().dimension() ? mc.level : new ClientLevel(now.serverLevel());
        if (level != mc.level) server.getLevel(mc.level.dimension()).removeWatcher(mc.level);
        clientPlayer(level);
    }

    /** The client's player in that level: the server player's id, profile and position. */
    private void clientPlayer(ClientLevel level) {
        Minecraft mc = Minecraft.getInstance();
        localPlayer = new LocalPlayer(mc, level, serverPlayer.getGameProfile());
        localPlayer.setId(serverPlayer.getId());
        localPlayer.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        level.addFreshEntity(localPlayer);
        mc.level = level;
        mc.player = localPlayer;
        clientSeen = 0;
    }

    /** The client follows its player into another dimension (the host's respawn packet): that dimension's client level; the old one is dropped. */
    private void followDimension(Minecraft mc) {
        ServerLevel now = serverPlayer.serverLevel();
        if (mc.player != localPlayer || mc.level == null || mc.level.dimension() == now.dimension()) return;
        mc.level.removeEntity(localPlayer);
        server.getLevel(mc.level.dimension()).removeWatcher(mc.level);
        ClientLevel next = new ClientLevel(now);
        next.addFreshEntity(localPlayer);
        localPlayer.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        mc.level = next;
    }

    /** One frame, as the host draws after a client tick: the level's entities and block entities, its particles, the level stage, the arm, the HUD layers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void frame() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        mc.gameRenderer.beginFrame();
        DeltaTracker delta = mc.getTimer();
        float partialTick = delta.getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.endBatch(); // the last frame's batches end here (drawing nothing): what a frame asked for stays readable
        int light = LightTexture.FULL_BRIGHT;
        for (Entity entity : mc.level.entitiesForRendering()) {
            EntityRenderer renderer = mc.getEntityRenderDispatcher().getRenderer(entity);
            if (renderer == null) continue;
            PoseStack pose = new PoseStack();
            if (renderer instanceof LivingEntityRenderer living && entity instanceof LivingEntity livingEntity) {
                boolean player = entity instanceof Player && renderer instanceof PlayerRenderer;
                // The player's renderer fires its event around the living one, as the host's PlayerRenderer does.
                if (player && NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre((Player) entity, (PlayerRenderer) renderer, partialTick, pose, buffers, light)).isCanceled()) continue;
                if (!NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre(livingEntity, living, partialTick, pose, buffers, light)).isCanceled()) {
                    renderer.render(entity, entity.getYRot(), partialTick, pose, buffers, light);
                    NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post(livingEntity, living, partialTick, pose, buffers, light));
                }
                if (player) NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post((Player) entity, (PlayerRenderer) renderer, partialTick, pose, buffers, light));
            } else {
                renderer.render(entity, entity.getYRot(), partialTick, pose, buffers, light);
            }
        }
        Camera camera = new Camera();
        camera.setup(mc.player);
        setupView(mc, camera, partialTick);
        for (var blockEntity : mc.level.blockEntitiesForRendering()) { // those in the chunks within the render distance
            if (Math.max(Math.abs((blockEntity.getBlockPos().getX() >> 4) - (camera.getBlockPosition().getX() >> 4)),
                    Math.abs((blockEntity.getBlockPos().getZ() >> 4) - (camera.getBlockPosition().getZ() >> 4))) <= RENDER_DISTANCE) {
                mc.getBlockEntityRenderDispatcher().render(blockEntity, camera.getPosition(), partialTick, new PoseStack(), buffers);
            }
        }
        mc.particleEngine.render(camera, partialTick);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), delta, camera));
        if (mc.options.getCameraType().isFirstPerson()) {
            NeoForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), buffers, light, mc.player, mc.player.getMainArm()));
        }
        GuiGraphics graphics = new GuiGraphics(mc, buffers);
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : guiLayers) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, delta, layer.getKey(), layer.getValue())).isCanceled()) continue;
            layer.getValue().render(graphics, delta);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, delta, layer.getKey(), layer.getValue()));
        }
        if (mc.screen != null) { // the open screen last, with the cursor in GUI units
            double scale = mc.getWindow().getGuiScale();
            mc.screen.render(graphics, (int) (mc.mouseHandler.xpos() / scale), (int) (mc.mouseHandler.ypos() / scale), partialTick);
        }
    }

    /**
     * The view, as the host's game renderer sets it up each frame: the camera angles, then the fog colour (a clear sky's,
     * through the dimension's sky effects at the day's brightness) and distances (from the render distance, thick where
     * the effects say foggy); each event's result is what the camera and the shader fog take (RenderFog's if cancelled).
     */
    private void setupView(Minecraft mc, Camera camera, float partialTick) {
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(mc.gameRenderer, camera,
                partialTick, camera.getYRot(), camera.getXRot(), camera.getRoll()));
        camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        DimensionSpecialEffects effects = dimensionEffects.get(effectsOfDimension.get(mc.level.dimension()));
        double day = mc.level.getDayTime() / 24000.0 - 0.25;
        day -= Math.floor(day);
        double timeOfDay = (day * 2 + 0.5 - Math.cos(day * Math.PI) / 2) / 3;
        float brightness = (float) Mth.clamp(Math.cos(timeOfDay * 2 * Math.PI) * 2 + 0.5, 0, 1);
        Vec3 sky = new Vec3(0.7529412, 0.84705883, 1.0);
        Vec3 color = effects != null ? effects.getBrightnessDependentFogColor(sky, brightness) // else the host's own overworld effects
                : new Vec3(sky.x * (brightness * 0.94 + 0.06), sky.y * (brightness * 0.94 + 0.06), sky.z * (brightness * 0.91 + 0.09));
        ViewportEvent.ComputeFogColor fogColor = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(mc.gameRenderer, camera,
                partialTick, (float) color.x, (float) color.y, (float) color.z));
        RenderSystem.setShaderFogColor(fogColor.getRed(), fogColor.getGreen(), fogColor.getBlue());
        float far = RENDER_DISTANCE * 16;
        boolean foggy = effects != null && effects.isFoggyAt(camera.getBlockPosition().getX(), camera.getBlockPosition().getZ());
        float near = foggy ? far * 0.05f : far - Mth.clamp(far / 10, 4f, 64f);
        far = foggy ? Math.min(far, 192f) * 0.5f : far;
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(mc.gameRenderer, camera, partialTick, near, far));
        RenderSystem.setShaderFogStart(fog.isCanceled() ? fog.getNearPlaneDistance() : near);
        RenderSystem.setShaderFogEnd(fog.isCanceled() ? fog.getFarPlaneDistance() : far);
    }

    /** Prints what the mod has told the player since the last call, on either side. */
    public void flushMessages() {
        List<Component> said = serverPlayer.getReceivedMessages();
        for (; serverSeen < said.size(); serverSeen++) {
            out.println(said.get(serverSeen).getString());
        }
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null) {
            List<Component> shown = local.getReceivedMessages();
            for (; clientSeen < shown.size(); clientSeen++) {
                out.println("[client] " + shown.get(clientSeen).getString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        net.minecraft.world.item.Items.AIR.getClass(); // the host's bootstrap: the vanilla items are registered first
        List<Class<?>> classes = scanClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            // The other mod's stand-in (aotesw) is loaded only when asked, as if its jar were in the mods folder.
            if (mod != null && List.of(mod.dist()).contains(Dist.CLIENT) && (!mod.value().equals("aotesw") || Boolean.getBoolean("aotesw"))) {
                ModContainer container = containers.computeIfAbsent(mod.value(), id -> new ModContainer(id, modBus));
                ModList.get().addLoaded(mod.value());
                construct(type, container);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // No modid: the subscriber belongs to the mod whose classes are scanned (the one mod here).
            if (subscriber != null && (subscriber.modid().isEmpty() || containers.containsKey(subscriber.modid()))
                    && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        // The host's own entity types are in its registry from the start (the mod looks entities' types up by id).
        Map.of("player", EntityType.PLAYER, "item", net.minecraft.world.entity.item.ItemEntity.TYPE,
                "falling_block", net.minecraft.world.entity.item.FallingBlockEntity.TYPE,
                "wind_charge", net.minecraft.world.entity.projectile.windcharge.WindCharge.TYPE,
                "zombie", net.minecraft.world.entity.monster.Zombie.TYPE)
                .forEach((id, type) -> Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), type));
        for (ResourceKey<? extends Registry<?>> key : BuiltInRegistries.keys()) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.getOrCreate(cast(key))));
        }
        EntityAttributeCreationEvent creation = modBus.post(new EntityAttributeCreationEvent());
        creation.getAttributes().forEach(DefaultAttributes::put);
        EntityAttributeModificationEvent modification = modBus.post(new EntityAttributeModificationEvent());
        for (EntityType<?> type : Stream.concat(Stream.of(EntityType.PLAYER), BuiltInRegistries.ENTITY_TYPE.stream()).distinct().toList()) {
            AttributeSupplier base = DefaultAttributes.getSupplier(type);
            if (base != null && !modification.getAdded(type).isEmpty()) {
                AttributeSupplier.Builder builder = new AttributeSupplier.Builder(base);
                modification.getAdded(type).forEach((attribute, value) -> {
                    if (value == null) builder.add(attribute); else builder.add(attribute, value);
                });
                DefaultAttributes.put(type, builder.build());
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        for (ResourceLocation vanilla : List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.FOOD_LEVEL)) {
            guiLayers.add(Map.entry(vanilla, (graphics, delta) -> { }));
        }
        modBus.post(new RegisterGuiLayersEvent(guiLayers));
        modBus.post(new RegisterDimensionSpecialEffectsEvent(dimensionEffects));
        modBus.post(new RegisterMenuScreensEvent(MenuScreens.SCREENS));
        modBus.post(new RegisterParticleProvidersEvent(particleProviders));
        particleProviders.forEach(Minecraft.getInstance().particleEngine::register);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        // The first resource reload, after loading: PlayerAnimator's listener reads the player animations; it builds
        // the entity renderers (with those the event registers) and then adds the player layers.
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityRenderers, blockEntityRenderers));
        entityRenderers.forEach((type, provider) -> EntityRenderers.register(type, (EntityRendererProvider<Entity>) provider));
        Minecraft mc = Minecraft.getInstance();
        PlayerAnimationRegistry.resourceLoaderCallback(mc.getResourceManager());
        mc.getEntityRenderDispatcher().reload();
        mc.getBlockEntityRenderDispatcher().reload(blockEntityRenderers);
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = mc.getEntityRenderDispatcher().getSkinMap();
        modBus.post(new EntityRenderersEvent.AddLayers(skins));
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.TOOLS_AND_UTILITIES)) {
            tabExtras.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        for (CreativeModeTab tab : BuiltInRegistries.getOrCreate(Registries.CREATIVE_MODE_TAB).stream().toList()) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        }
    }

    private void startServer(Path worldDir) {
        server = new MinecraftServer(worldDir, "world", 0L);
        ServerLifecycleHooks.setCurrentServer(server);
        // The overworld's plainest ground: bedrock, then stone up to just below the spawn height (y 0).
        List<net.minecraft.world.level.block.state.BlockState> ground = new ArrayList<>(java.util.Collections.nCopies(63,
                net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()));
        ground.add(0, net.minecraft.world.level.block.Blocks.BEDROCK.defaultBlockState());
        server.createLevel(Level.OVERWORLD, new net.minecraft.world.level.levelgen.FlatLevelSource(
                net.minecraft.world.level.biome.Biome.CODEC.decode(new com.google.gson.JsonPrimitive("minecraft:plains")), ground));
        for (ResourceKey<?> vanilla : net.minecraft.world.damagesource.DamageTypes.ALL) { // the host's own damage types
            Registry.register(BuiltInRegistries.getOrCreate(Registries.DAMAGE_TYPE), vanilla.location(),
                    new net.minecraft.world.damagesource.DamageType(vanilla.location().getPath(), 0.1f));
        }
        for (Map.Entry<ResourceLocation, JsonObject> type : dataFiles("damage_type").entrySet()) {
            Registry.register(BuiltInRegistries.getOrCreate(Registries.DAMAGE_TYPE), type.getKey(), new net.minecraft.world.damagesource.DamageType(
                    type.getValue().get("message_id").getAsString(), type.getValue().get("exhaustion").getAsFloat()));
        }
        Map<ResourceLocation, JsonObject> types = dataFiles("dimension_type");
        for (Map.Entry<ResourceLocation, JsonObject> dimension : dataFiles("dimension").entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimension.getKey());
            server.createLevel(key, generator(dimension.getValue()));
            JsonObject type = types.get(ResourceLocation.parse(dimension.getValue().get("type").getAsString()));
            if (type != null && type.has("effects")) effectsOfDimension.put(key, ResourceLocation.parse(type.get("effects").getAsString()));
        }
        // The data the mod's recipe serializer, loot modifier codec and advancement trigger read, through them.
        for (Map.Entry<ResourceLocation, JsonObject> recipe : dataFiles("recipe").entrySet()) {
            server.getRecipeManager().add(recipe.getKey(), BuiltInRegistries.getOrCreate(Registries.RECIPE_SERIALIZER)
                    .get(ResourceLocation.parse(recipe.getValue().get("type").getAsString())).codec().decode(recipe.getValue()));
        }
        Map<ResourceLocation, JsonObject> lootModifiers = dataFiles("loot_modifiers");
        for (var entry : lootModifiers.get(ResourceLocation.parse("neoforge:global_loot_modifiers")).getAsJsonArray("entries")) {
            JsonObject modifier = lootModifiers.get(ResourceLocation.parse(entry.getAsString()));
            server.getLootModifierManager().add(BuiltInRegistries.getOrCreate(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                    .get(ResourceLocation.parse(modifier.get("type").getAsString())).decode(modifier));
        }
        for (Map.Entry<ResourceLocation, JsonObject> advancement : dataFiles("advancement").entrySet()) {
            server.getAdvancements().add(new AdvancementHolder(advancement.getKey(), Advancement.fromJson(advancement.getValue())));
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));

        GameProfile profile = profile(PLAYER_NAME);
        ServerLevel overworld = server.overworld();
        serverPlayer = new ServerPlayer(server, overworld, profile, ClientInformation.createDefault());
        serverPlayer.setPos(0.5, overworld.getSharedSpawnPos().getY(), 0.5);
        server.getPlayerList().op(profile);
        Minecraft.getInstance().setSingleplayerServer(server);
        clientPlayer(new ClientLevel(overworld)); // the client is there for what the login sends it
        server.getPlayerList().placeNewPlayer(serverPlayer);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
    }

    /** Every JSON directly under data/<namespace>/<folder> (dimension, damage_type, recipe, ...) on the class path, by id. */
    private static Map<ResourceLocation, JsonObject> dataFiles(String folder) {
        Map<ResourceLocation, JsonObject> found = new LinkedHashMap<>();
        for (Path root : classPathDirs()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path rel = data.relativize(file);
                    if (rel.getNameCount() == 3 && rel.getName(1).toString().equals(folder) && file.toString().endsWith(".json")) {
                        String name = rel.getName(2).toString();
                        found.put(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), name.substring(0, name.length() - 5)),
                                JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Can't read " + data, e);
            }
        }
        return found;
    }

    /** The dimension's chunk generator when its type is a registered generator codec; vanilla types get none. */
    private static ChunkGenerator generator(JsonObject dimension) {
        JsonObject settings = dimension.getAsJsonObject("generator");
        ResourceLocation type = ResourceLocation.parse(settings.get("type").getAsString());
        var codec = BuiltInRegistries.getOrCreate(Registries.CHUNK_GENERATOR).get(type);
        if (codec == null) return null;
        return codec.decode(settings);
    }

    private static Object construct(Class<?> type, ModContainer container) {
        try {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] params = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                args[i] = params[i] == IEventBus.class ? container.getEventBus() : params[i] == ModContainer.class ? container : FMLEnvironment.dist;
            }
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't construct mod " + type.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /** The classes in the class path's directories, loaded without running their initialisers. */
    private static List<Class<?>> scanClasses() {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Main.class.getClassLoader();
        for (Path root : classPathDirs()) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (!name.endsWith(".class") || name.matches(".*\\$\\d.*")) continue; // nested classes too, not anonymous ones
                    try {
                        classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // not loadable here: not a class the host would load
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Can't scan " + root, e);
            }
        }
        return classes;
    }

    private static List<Path> classPathDirs() {
        List<Path> dirs = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path path = Path.of(entry).toAbsolutePath().normalize();
            if (Files.isDirectory(path)) dirs.add(path);
        }
        try {
            Path own = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath().normalize();
            if (Files.isDirectory(own) && !dirs.contains(own)) dirs.add(own);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return dirs;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<? extends Registry<T>> cast(ResourceKey<? extends Registry<?>> key) {
        return (ResourceKey<? extends Registry<T>>) key;
    }
}
