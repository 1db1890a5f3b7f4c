/*
 * Supplies the GeckoLib model, texture and animation paths for a player layer, based on the type
 * of the UltramanEntity that ClientUltramanRenderer associates with that player. When no entity is
 * found, fixed ultraman_first paths are used. The model path always uses the newer per-series
 * layout. Texture and animation paths first probe the resource manager for the newer layout and
 * otherwise return a legacy path that is not itself checked. allResourcesExist re-resolves all
 * three paths and confirms each one is present.
 */
package com.melrovan.ultraman.client.animation;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.entity.UltramanEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import software.bernie.geckolib.model.GeoModel;

/**
 * 玩家奥特曼动画模型
 * 根据玩家的奥特曼类型提供资源路径
 */
public class PlayerAnimationModel<T extends AnimatablePlayerLayer> extends GeoModel<T> {

    @Override
    public ResourceLocation getModelResource(AnimatablePlayerLayer player) {
        // 获取玩家正在使用的奥特曼类型
        UltramanEntity ultraman = ClientUltramanRenderer.getUltraman(player.getPlayer());
        // No associated entity means no type to build from, so fixed defaults are returned.
        if (ultraman == null) {
            return UltramanMod.prefix("geo/entity/ultraman_first/normal/ultraman_first.geo.json");
        }
        
        String type = ultraman.getUltramanType();
        // 提取基础系列名（取第一个_之前的部分）
        String ultramanName = type;
        // The series name is the text before the first underscore, used only when that underscore
        // is neither the first nor the last character. For example, "tiga_sky" gives
        // "geo/entity/tiga/tiga_sky/ultraman_tiga_sky.geo.json", while a type without an
        // underscore repeats itself in both folder levels.
        int idx = type.indexOf('_');
        if (idx > 0 && idx < type.length() - 1) {
            ultramanName = type.substring(0, idx);
        }
        
        // 使用新的目录结构：geo/entity/{name}/{type}/
        return UltramanMod.prefix("geo/entity/" + ultramanName + "/" + type + "/ultraman_" + type + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AnimatablePlayerLayer player) {
        // 获取玩家正在使用的奥特曼类型
        UltramanEntity ultraman = ClientUltramanRenderer.getUltraman(player.getPlayer());
        if (ultraman == null) {
            return UltramanMod.prefix("textures/entity/ultraman_first/normal/ultraman_first.png");
        }
        
        String type = ultraman.getUltramanType();
        // 提取基础系列名（取第一个_之前的部分）
        String ultramanName = type;
        int idx = type.indexOf('_');
        if (idx > 0 && idx < type.length() - 1) {
            ultramanName = type.substring(0, idx);
        }
        
        ResourceManager rm = Minecraft.getInstance().getResourceManager();
        
        // 优先使用新的目录结构：textures/entity/{name}/{type}/
        ResourceLocation primary = UltramanMod.prefix("textures/entity/" + ultramanName + "/" + type + "/ultraman_" + type + ".png");
        // The legacy path below is returned without checking whether it exists.
        if (rm.getResource(primary).isPresent()) {
            return primary;
        }
        // 回退到旧的目录结构：textures/entity/ultraman_{type}.png
        return UltramanMod.prefix("textures/entity/ultraman_" + type + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(AnimatablePlayerLayer player) {
        // 获取玩家正在使用的奥特曼类型
        UltramanEntity ultraman = ClientUltramanRenderer.getUltraman(player.getPlayer());
        if (ultraman == null) {
            return UltramanMod.prefix("animations/entity/ultraman_first.animation.json");
        }
        
        String type = ultraman.getUltramanType();
        
        ResourceManager rm = Minecraft.getInstance().getResourceManager();
        
        // 优先使用新路径: animations/entity/ultraman_{type}.animation.json
        ResourceLocation primary = UltramanMod.prefix("animations/entity/ultraman_" + type + ".animation.json");
        // As with textures, the fallback is returned unverified, so a missing animation surfaces
        // only in allResourcesExist or at load.
        if (rm.getResource(primary).isPresent()) {
            return primary;
        }
        
        // 回退到旧路径: animations/ultraman_{type}.animation.json
        return UltramanMod.prefix("animations/ultraman_" + type + ".animation.json");
    }

    /**
     * 检查所有资源是否存在
     */
    public boolean allResourcesExist(AnimatablePlayerLayer player) {
        // Returns true only if all three resolved paths exist; the texture and animation lookups
        // probe the resource manager again inside their getters.
        ResourceManager manager = Minecraft.getInstance().getResourceManager();
        ResourceLocation model = getModelResource(player);
        ResourceLocation texture = getTextureResource(player);
        ResourceLocation animation = getAnimationResource(player);
        
        boolean modelExists = manager.getResource(model).isPresent();
        boolean textureExists = manager.getResource(texture).isPresent();
        boolean animationExists = manager.getResource(animation).isPresent();
        
        return modelExists && textureExists && animationExists;
    }
}
