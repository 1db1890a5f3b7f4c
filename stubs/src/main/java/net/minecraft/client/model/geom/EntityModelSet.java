// Stand-in for Minecraft's EntityModelSet: bakes a fresh ModelPart tree per layer id; knows the player layer (humanoid parts, one cube each).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Only the player layer is known here; Minecraft's set bakes any layer it has a definition
        // for.
        if (ModelLayers.PLAYER.equals(layer)) {
            return player();
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    /**
     * Unlike Minecraft's player mesh, there is no ear or cloak part and no texture offsets, so
     * getChild("cloak") throws here.
     */
    private static ModelPart player() {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(0.0F, 0.0F, 0.0F, -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.0F));
        parts.put("hat", part(0.0F, 0.0F, 0.0F, -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.5F));
        parts.put("body", part(0.0F, 0.0F, 0.0F, -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, 0.0F));
        parts.put("jacket", part(0.0F, 0.0F, 0.0F, -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, 0.25F));
        parts.put("right_arm", part(-5.0F, 2.0F, 0.0F, -3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.0F));
        parts.put("right_sleeve", part(-5.0F, 2.0F, 0.0F, -3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.25F));
        parts.put("left_arm", part(5.0F, 2.0F, 0.0F, -1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.0F));
        parts.put("left_sleeve", part(5.0F, 2.0F, 0.0F, -1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.25F));
        parts.put("right_leg", part(-1.9F, 12.0F, 0.0F, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.0F));
        parts.put("right_pants", part(-1.9F, 12.0F, 0.0F, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.25F));
        parts.put("left_leg", part(1.9F, 12.0F, 0.0F, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.0F));
        parts.put("left_pants", part(1.9F, 12.0F, 0.0F, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.25F));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart part(float x, float y, float z, float originX, float originY, float originZ,
                                  float dimX, float dimY, float dimZ, float grow) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(originX, originY, originZ, dimX, dimY, dimZ, grow)), Map.of());
        part.setPos(x, y, z);
        return part;
    }
}
