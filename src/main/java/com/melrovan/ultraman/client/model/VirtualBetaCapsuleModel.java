package com.melrovan.ultraman.client.model;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.model.GeoModel;

/**
 * 虚拟贝塔胶囊 Model
 * 根据玩家当前的奥特曼类型动态加载变身器模型
 */
public class VirtualBetaCapsuleModel extends GeoModel<VirtualBetaCapsule> {
    
    // 用于在渲染时传递玩家上下文
    private static Player currentRenderingPlayer = null;
    
    /**
     * 检查当前渲染的玩家是否为细胳膊模型
     */
    private boolean isCurrentPlayerSlim() {
        try {
            // The static player is shared by all instances; unless a renderer sets it first, the
            // local player's skin decides. Any throwable counts as not slim.
            Player player = currentRenderingPlayer != null ? currentRenderingPlayer : Minecraft.getInstance().player;
            
            if (!(player instanceof AbstractClientPlayer acp)) {
                return false;
            }
            
            return acp.getSkin().model() == PlayerSkin.Model.SLIM;
        } catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * 设置当前渲染的玩家（由渲染器调用）
     */
    public static void setCurrentRenderingPlayer(Player player) {
        // The value stays until replaced; passing null returns lookups to the local client player.
        currentRenderingPlayer = player;
    }
    
    /**
     * 获取当前渲染的玩家（由渲染器调用）
     */
    public static Player getCurrentRenderingPlayer() {
        return currentRenderingPlayer;
    }

    
    /**
     * 根据玩家当前的奥特曼类型获取奥特曼名称（去掉最后一个_之后的形态后缀）
     */
    private String getCurrentUltramanName() {
        try {
            Player player = currentRenderingPlayer != null ? currentRenderingPlayer : Minecraft.getInstance().player;
            if (player == null) {
                return "ultraman_first";
            }
            
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            
            // A null type or one without an underscore falls back to "ultraman_first".
            if (ultramanType == null || !ultramanType.contains("_")) {
                return "ultraman_first";
            }
            
            // Example: "ultraman_seven_normal" becomes "ultraman_seven", but "ultraman_first"
            // becomes "ultraman", which maps to the default below.
            String ultramanName = ultramanType.substring(0, ultramanType.lastIndexOf("_"));

            return ultramanName;

        } catch (Exception e) {
            return "ultraman_first";
        }
    }
    
    /**
     * 根据奥特曼名称获取对应的变身器文件名，没有变身器时返回 null
     */
    private String getTransformerFileName() {
        String ultramanName = getCurrentUltramanName();
        
        // Names not listed, including "ultraman", get "beta_capsule"; jack, zoffy and leonixon get
        // null.
        return switch (ultramanName) {
            case "ultraman_seven" -> "ultra_eye";
            case "ultraman_jack" -> null;
            case "ultraman_zoffy" -> null;
            case "ultraman_ace" -> "ultra_ring";
            case "ultraman_taro" -> "ultra_badge";
            case "ultraman_tiga" -> "tiga_transformer";
            case "ultraman_trigger" -> "trigger_transformer";
            case "ultraman_dyna" -> "dyna_transformer";
            case "leonixon" -> null;
            case "ultraman_leo" -> "lion";
            case "ultraman_gaia" -> "esplender";
            case "ultraman_agul" -> "agul_transformer";
            case "ultraman_max" -> "max_spark";
            case "ultraman_mebius" -> "dream_bim_breath";
            default -> "beta_capsule";
        };
    }
    
    @Override
    public ResourceLocation getModelResource(VirtualBetaCapsule animatable) {
        // getTransformerFileName reads the player data again, so one call resolves the name twice.
        String ultramanName = getCurrentUltramanName();

        // 获取对应的文件名
        String fileName = getTransformerFileName();

        // 特判：没有对应变身器时，直接返回自带的空模型
        if (fileName == null) {
            return UltramanMod.prefix("geo/transformer/none/none.geo.json");
        }

        // 特判：梦比优斯在细胳膊皮肤下使用特殊的纤细模型
        if ("ultraman_mebius".equals(ultramanName) && isCurrentPlayerSlim()) {
            return UltramanMod.prefix("geo/transformer/ultraman_mebius/normal/dream_bim_breath_slim.geo.json");
        }
        
        // 路径名特化处理
        String pathUltramanName = switch (ultramanName) {
            case "ultraman_trigger" -> "ultraman_trigger";
            case "ultraman_leo" -> "ultraman_leo";
            case "ultraman_gaia" -> "ultraman_gaia";
            case "ultraman_agul" -> "ultraman_agul";
            case "ultraman_max" -> "ultraman_max";
            case "ultraman_mebius" -> "ultraman_mebius";
            default -> ultramanName;
        };
        
        // Example: "ultraman_seven" gives
        // geo/transformer/ultraman_seven/normal/ultra_eye.geo.json.
        return UltramanMod.prefix("geo/transformer/" + pathUltramanName + "/normal/" + fileName + ".geo.json");
    }
    
    @Override
    public ResourceLocation getTextureResource(VirtualBetaCapsule animatable) {
        String ultramanName = getCurrentUltramanName();
        
        // 获取对应的文件名
        String fileName = getTransformerFileName();

        // 特判：没有对应变身器时，直接返回自带的空纹理
        if (fileName == null) {
            return UltramanMod.prefix("textures/transformer/none/none.png");
        }

        // 路径名特化处理
        String pathUltramanName = switch (ultramanName) {
            case "ultraman_trigger" -> "ultraman_trigger";
            case "ultraman_leo" -> "ultraman_leo";
            case "ultraman_gaia" -> "ultraman_gaia";
            case "ultraman_agul" -> "ultraman_agul";
            case "ultraman_max" -> "ultraman_max";
            case "ultraman_mebius" -> "ultraman_mebius";
            default -> ultramanName;
        };
        
        // Example: "ultraman_tiga" gives
        // textures/transformer/ultraman_tiga/normal/tiga_transformer.png.
        return UltramanMod.prefix("textures/transformer/" + pathUltramanName + "/normal/" + fileName + ".png");
    }
    
    @Override
    public ResourceLocation getAnimationResource(VirtualBetaCapsule animatable) {
        String ultramanName = getCurrentUltramanName();
        
        // Logs at info level on every call.
        UltramanMod.LOGGER.info("[Transformer] Loading animation for: {}", ultramanName);
        
        // 迪迦、特利迦、戴拿、阿古茹使用专属动画，其余使用贝塔胶囊动画
        ResourceLocation location = switch (ultramanName) {
            // Tiga and Trigger share one file; the tiga and dyna paths sit directly under
            // animations/, while agul and the default sit under animations/entity/.
            case "ultraman_tiga", "ultraman_trigger" -> UltramanMod.prefix("animations/tiga_transformer.animation.json");
            case "ultraman_dyna" -> UltramanMod.prefix("animations/dyna_transformer.animation.json");
            case "ultraman_agul" -> UltramanMod.prefix("animations/entity/agul_transformer.animation.json");
            default -> UltramanMod.prefix("animations/entity/beta_capsule.animation.json");
        };
        
        ResourceLocation animPath = location;
        UltramanMod.LOGGER.info("[Transformer] Animation path: {}", animPath);
        return animPath;
    }
}
