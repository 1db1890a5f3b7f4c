// Stand-in for PlayerAnimator's PlayerAnimationRegistry: animations by id (empty unless registered; no files are read).
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.kosmx.playerAnim.api.IPlayable;

import net.minecraft.resources.ResourceLocation;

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

    /** Stands in for the resource loader: makes an animation known under an id. */
    public static void register(ResourceLocation id, IPlayable animation) {
        animations.put(id, animation);
    }
}
