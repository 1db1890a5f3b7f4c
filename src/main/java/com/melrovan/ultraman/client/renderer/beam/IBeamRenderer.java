/*
 * Contract for beam renderers: each one draws a beam between two world points with a radius and an
 * animation time, and reports a BeamColorConfig. The nested record holds core and glow RGB values,
 * a core alpha and a bloom layer count, all colour values here lying between 0 and 1. Its static
 * factories build one preset per beam style and return a new record on each call.
 */
package com.melrovan.ultraman.client.renderer.beam;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * 光束渲染器接口
 * <p>
 * 定义不同类型光束的独特渲染方式。
 * 每种光束类型可以实现此接口以提供自定义的外观效果。
 * </p>
 */
public interface IBeamRenderer {

    /**
     * 渲染光束
     *
     * @param poseStack 矩阵变换
     * @param bufferSource 缓冲源
     * @param start 起始点
     * @param end 终点
     * @param radius 半径
     * @param time 动画时间
     * @param comboMode 是否为连发模式
     * @param player 发射玩家
     */
    void renderBeam(
            PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource,
            Vec3 start, Vec3 end, float radius, float time,
            boolean comboMode, Player player
    );

    /**
     * 获取光束颜色配置
     *
     * @return 颜色配置
     */
    BeamColorConfig getColorConfig();

    /**
     * 光束颜色配置
     */
    record BeamColorConfig(
            float coreR, float coreG, float coreB,
            float glowR, float glowG, float glowB,
            float coreAlpha,
            int bloomLayers
    ) {
        /**
         * 太阳神光束颜色配置
         */
        public static BeamColorConfig spacium() {
            // White core over a pale blue glow. Alpha 0.9 with four layers, as here, is the
            // pattern most presets follow.
            return new BeamColorConfig(
                    1.0f, 1.0f, 1.0f,   // 白色核心
                    0.7f, 0.9f, 1.0f,   // 蓝白辉光
                    0.9f,               // 核心透明度
                    4                   // Bloom层数
            );
        }

        /**
         * 横断光束颜色配置
         */
        public static BeamColorConfig wideShot() {
            // The glow has a little less green and blue than the core (0.85, 0.2 against 0.95,
            // 0.3), so the edge shades from gold toward orange.
            return new BeamColorConfig(
                    1.0f, 0.95f, 0.3f,  // 金色核心
                    1.0f, 0.85f, 0.2f,  // 橙黄辉光
                    0.9f,
                    4
            );
        }

        /**
         * 艾美利姆光束颜色配置
         */
        public static BeamColorConfig emerium() {
            // The core's red and blue (0.3, 0.4) drop to 0.2, 0.3 in the glow, which makes the
            // edge a purer green.
            return new BeamColorConfig(
                    0.3f, 1.0f, 0.4f,   // 绿色核心
                    0.2f, 1.0f, 0.3f,   // 荧光绿辉光
                    0.9f,
                    4
            );
        }

        /**
         * 连珠光束颜色配置
         */
        public static BeamColorConfig cineramaShot() {
            // The red presets here differ only in the green and blue mixed in: 0.5 for the core
            // and 0.3 for the glow, so the glow is the deeper red.
            return new BeamColorConfig(
                    1.0f, 0.5f, 0.5f,   // 红色核心
                    1.0f, 0.3f, 0.3f,   // 红色辉光
                    0.9f,
                    4
            );
        }

        /**
         * 重拳镭射颜色配置
         */
        public static BeamColorConfig punchLaser() {
            // This is the only preset whose glow (0.6, 0.8, 1.0) is lighter in red and green than
            // its core (0.5, 0.7, 1.0).
            return new BeamColorConfig(
                    0.5f, 0.7f, 1.0f,   // 蓝色核心
                    0.6f, 0.8f, 1.0f,   // 淡蓝辉光
                    0.9f,
                    4
            );
        }

        /**
         * 能量聚积颜色配置
         */
        public static BeamColorConfig energyCharge() {
            // Close to wideShot, but the core's blue drops to 0.2 and the glow has 0.8 green and
            // no blue, giving a warmer edge.
            return new BeamColorConfig(
                    1.0f, 0.95f, 0.2f,  // 金色核心
                    1.0f, 0.8f, 0.0f,   // 橙黄辉光
                    0.9f,
                    4
            );
        }

        /**
         * 白色光束颜色配置
         */
        public static BeamColorConfig white() {
            // A near-white glow at 0.95, with alpha 0.95 and five layers against spacium's 0.9 and
            // four.
            return new BeamColorConfig(
                    1.0f, 1.0f, 1.0f,   // 白色核心
                    0.95f, 0.95f, 0.95f, // 白色辉光
                    0.95f,
                    5
            );
        }

        /**
         * 原子碎木机主炮颜色配置（红）
         */
        public static BeamColorConfig deracium() {
            // Deep red with a slightly lighter glow: green and blue are 0.3, 0.2 in the glow
            // against 0.2, 0.1 in the core.
            return new BeamColorConfig(
                    1.0f, 0.2f, 0.1f,   // 红色核心
                    1.0f, 0.3f, 0.2f,   // 深红辉光
                    0.9f,
                    4
            );
        }

        /**
         * 捷欧逆奥力微博颜色配置（橙）
         */
        public static BeamColorConfig zeperionPower() {
            // Orange preset with alpha 0.95 and five bloom layers.
            return new BeamColorConfig(
                    1.0f, 0.6f, 0.15f,  // 橙色核心
                    1.0f, 0.4f, 0.1f,   // 深橙辉光
                    0.95f,
                    5
            );
        }

        /**
         * 捷欧逆宇宙奇迹颜色配置（橙）
         */
        public static BeamColorConfig cosmoMiracle() {
            // Same core and glow colours as zeperionPower; only the alpha rises to 0.98 and the
            // layers to six, the most of any preset.
            return new BeamColorConfig(
                    1.0f, 0.6f, 0.15f,  // 橙色核心
                    1.0f, 0.4f, 0.1f,   // 深橙辉光
                    0.98f,
                    6
            );
        }

        /**
         * 捷欧逆脉冲边缘颜色配置（红）
         */
        public static BeamColorConfig photonEdge() {
            // A red with less green than deracium (0.15 against 0.2), plus alpha 0.95 and five
            // layers.
            return new BeamColorConfig(
                    1.0f, 0.15f, 0.1f,  // 红色核心
                    1.0f, 0.2f, 0.15f,  // 深红辉光
                    0.95f,
                    5
            );
        }

        /**
         * 量子流束颜色配置（金）
         */
        public static BeamColorConfig quantumStream() {
            // Values identical to wideShot, so the two styles look the same while each call builds
            // its own record.
            return new BeamColorConfig(
                    1.0f, 0.95f, 0.3f,
                    1.0f, 0.85f, 0.2f,
                    0.9f,
                    4
            );
        }

        /**
         * 光子流束颜色配置（橙红）
         */
        public static BeamColorConfig photonStream() {
            // Orange-red, sitting between zeperionPower's orange and photonEdge's red, with green
            // at 0.4 in the core and 0.3 in the glow.
            return new BeamColorConfig(
                    1.0f, 0.4f, 0.15f,
                    1.0f, 0.3f, 0.1f,
                    0.9f,
                    4
            );
        }

        /**
         * 光子轰击机颜色配置（蓝白）
         */
        public static BeamColorConfig photonCrusher() {
            // A cyan-blue core and glow, with alpha 0.95 and five layers like zeperionPower,
            // photonEdge and white.
            return new BeamColorConfig(
                    0.3f, 0.85f, 1.0f,
                    0.2f, 0.75f, 1.0f,
                    0.95f,
                    5
            );
        }
    }
}
