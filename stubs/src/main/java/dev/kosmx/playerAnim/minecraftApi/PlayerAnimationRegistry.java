// Stand-in for PlayerAnimator's PlayerAnimationRegistry: animations by id, read from the client's resources
// (assets/<namespace>/player_animations/**.json, keyed by their path without ".json") when the client loads them.
package dev.kosmx.playerAnim.minecraftApi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Unlike PlayerAnimator's registry, this keeps only each emote's endTick and isLoop, with no
 * keyframes or other animation data.
 */
public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, IPlayable> animations = new ConcurrentHashMap<>();

    private PlayerAnimationRegistry() {
    }

    public static IPlayable getAnimation(ResourceLocation id) {
        return animations.get(id);
    }

    public static Map<ResourceLocation, IPlayable> getAnimations() {
        return Map.copyOf(animations);
    }

    /** The library's reload listener: every animation file's length ("emote": endTick, 0 if none) and looping. */
    public static void resourceLoaderCallback(ResourceManager manager) {
        animations.clear();
        for (Map.Entry<ResourceLocation, Resource> file : manager.listResources("player_animations", id -> id.getPath().endsWith(".json")).entrySet()) {
            try (Reader in = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                JsonObject emote = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("emote");
                String path = file.getKey().getPath();
                animations.put(ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(), path.substring(0, path.length() - 5)),
                        new KeyframeAnimation(emote.has("endTick") ? emote.get("endTick").getAsInt() : 0,
                                emote.has("isLoop") && emote.get("isLoop").getAsBoolean()));
            } catch (IOException e) {
                throw new UncheckedIOException("Can't read " + file.getKey(), e);
            }
        }
    }
}
