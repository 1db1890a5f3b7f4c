// Stand-in for Minecraft's EntityRenderers: keeps the renderer provider registered per entity type and builds the renderers from them.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
        PROVIDERS.put(entityType, provider);
    }

    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        // A failing provider's exception escapes unwrapped here, and the map stays mutable.
        // Minecraft wraps the exception in an IllegalArgumentException and builds an immutable
        // map.
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return renderers;
    }

    public static Map<PlayerSkin.Model, EntityRenderer<? extends Player>> createPlayerRenderers(EntityRendererProvider.Context context) {
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> renderers = new HashMap<>();
        renderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        renderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        return renderers;
    }
}
