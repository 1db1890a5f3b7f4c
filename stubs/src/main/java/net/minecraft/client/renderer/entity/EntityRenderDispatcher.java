// Stand-in for Minecraft's EntityRenderDispatcher: keeps the renderer per entity type and per player skin model, and the camera orientation.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

/**
 * Nothing in this stub ever writes cameraOrientation, so it stays the identity rotation.
 * Minecraft's dispatcher copies the camera's rotation into it in prepare.
 */
public class EntityRenderDispatcher {
    public Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    private final Quaternionf cameraOrientation = new Quaternionf();
    private final ItemRenderer itemRenderer;
    private final EntityModelSet entityModels;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, EntityModelSet entityModels) {
        this.itemRenderer = itemRenderer;
        this.entityModels = entityModels;
    }

    /** Stands in for the resource reload: builds every registered entity renderer and the player renderers. */
    public void reload() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer, entityModels);
        this.renderers = EntityRenderers.createEntityRenderers(context);
        this.playerRenderers = EntityRenderers.createPlayerRenderers(context);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.getSkin().model());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
