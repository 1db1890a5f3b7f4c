package com.melrovan.ultraman.common.config;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.world.entity.player.Player;

/**
 * 奥特曼系列属性配置
 * 每个奥特曼都有独立的属性参数
 */
public class UltramanStats {
    
    /**
     * 属性配置类
     */
    public static class Stats {
        public final double healthBonus;        // 生命值加成
        public final float meleeDamageBonus;    // 近战伤害加成（100 = 100%, 50 = 50%）
        public final float damageReduction;     // 伤害减免（0.5 = 50%, 0.3 = 30%）
        public final double scale;              // 模型大小
        public final double blockReach;         // 方块交互距离
        public final double entityReach;        // 实体交互距离（攻击范围）
        // 移动属性
        public final double speedMultiplier;    // 移动速度倍率（2.0 = 200%）
        public final double stepHeight;         // 跨过高度（10 = 10格）
        public final double jumpBoost;          // 跳跃力度（0.05 = 5%）
        // 攻击属性
        public final double attackSpeed;        // 攻击速度
        
        public Stats(double healthBonus, float meleeDamageBonus, float damageReduction,
                    double scale, double blockReach, double entityReach,
                    double speedMultiplier, double stepHeight, double jumpBoost, double attackSpeed) {
            this.healthBonus = healthBonus;
            this.meleeDamageBonus = meleeDamageBonus;
            this.damageReduction = damageReduction;
            this.scale = scale;
            this.blockReach = blockReach;
            this.entityReach = entityReach;
            this.speedMultiplier = speedMultiplier;
            this.stepHeight = stepHeight;
            this.jumpBoost = jumpBoost;
            this.attackSpeed = attackSpeed;
        }
    }
    
    // ========== 默认属性（基础奥特曼）==========
    private static final Stats DEFAULT_STATS = new Stats(
        80.0,    // 生命值加成 (40心 = 80点)
        50.0f,   // 近战伤害加成 50%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // ========== 第一代奥特曼 ==========
    private static final Stats FIRST_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        65.0f,   // 近战伤害加成 65%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // ========== 赛文系列 ==========
    private static final Stats SEVEN_NORMAL_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        65.0f,   // 近战伤害加成 65%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );

    private static final Stats SEVEN_X_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        81.25f,  // 近战伤害加成 81.25%（赛文的 1.25 倍）
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    /**
     * 赛文X 相对于赛文的伤害倍率
     */
    public static final float SEVEN_X_DAMAGE_MULTIPLIER = 1.25f;
    
    // ========== 杰克奥特曼 ==========
    private static final Stats JACK_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        55.0f,   // 近战伤害加成 55%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // ========== 艾斯奥特曼 ==========
    private static final Stats ACE_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        55.0f,   // 近战伤害加成 55%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // ========== 泰罗奥特曼 ==========
    private static final Stats TARO_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        65.0f,   // 近战伤害加成 65%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // ========== 佐菲奥特曼 ==========
    private static final Stats ZOFFY_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        65.0f,   // 近战伤害加成 65%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // ========== 利欧奥特曼 ==========
    private static final Stats LEO_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        70.0f,   // 近战伤害加成 70%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.2,     // 移动速度 220%（比其他奥特曼稍快）
        10.0,    // 跨过高度 10格
        0.08,    // 跳跃力度 8%（跳跃更高）
        4.5      // 攻击速度（比默认快）
    );
    
    // ========== 迪迦系列 ==========
    // 基础迪迦（多相）
    private static final Stats TIGA_MULTI_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点) - 平衡
        50.0f,   // 近战伤害加成 50% - 平衡
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200% - 平衡
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // 天空迪迦（移动速度最快）
    private static final Stats TIGA_SKY_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        45.0f,   // 近战伤害加成 45%（最低）
        0.45f,   // 伤害减免 45%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.4,     // 移动速度 240%（最快，比多相快很多）
        10.0,    // 跨过高度 10格
        0.10,    // 跳跃力度 10%（跳跃更高）
        5.5      // 攻击速度（更快）
    );
    
    // 强力迪迦（伤害高但移动慢）
    private static final Stats TIGA_STRONG_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        55.0f,   // 近战伤害加成 55%（较高）
        0.55f,   // 伤害减免 55%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        1.7,     // 移动速度 170%（较慢，比多相慢一点）
        10.0,    // 跨过高度 10格
        0.03,    // 跳跃力度 3%（跳跃较低）
        3.2      // 攻击速度（更慢）
    );
    
    // 闪光迪迦（伤害最高）
    private static final Stats TIGA_GLITTER_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        75.0f,   // 近战伤害加成 75%（最高）
        0.75f,   // 伤害减免 75%（最高）
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // ========== 戴拿系列 ==========
    // 基础戴拿（flash）
    private static final Stats DYNA_FLASH_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点) - 平衡
        52.0f,   // 近战伤害加成 52% - 平衡
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200% - 平衡
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // 奇迹戴拿（移动速度最快）
    private static final Stats DYNA_MIRACLE_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        47.0f,   // 近战伤害加成 47%（最低）
        0.47f,   // 伤害减免 47%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.3,     // 移动速度 230%（最快，比基础戴拿快很多）
        10.0,    // 跨过高度 10格
        0.12,    // 跳跃力度 12%（跳跃更高）
        5.2      // 攻击速度（更快）
    );
    
    // 强力戴拿（伤害高但移动慢）
    private static final Stats DYNA_STRONG_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        58.0f,   // 近战伤害加成 58%（较高）
        0.53f,   // 伤害减免 53%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        1.8,     // 移动速度 180%（较慢，比基础戴拿慢一点）
        10.0,    // 跨过高度 10格
        0.04,    // 跳跃力度 4%（跳跃较低）
        3.4      // 攻击速度（更慢）
    );
    
    // ========== 盖亚系列 ==========
    // 基础盖亚（V1）
    private static final Stats GAIA_V1_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点) - 平衡
        45.0f,   // 伤害加成 45% - 平衡
        0.45f,   // 伤害减免 45%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200% - 平衡
        10.0,    // 跨过高度 10格
        0.10,    // 跳跃力度 10%（跳跃更高）
        5.5      // 攻击速度（更快）
    );
    
    // 盖亚V2
    private static final Stats GAIA_V2_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        50.0f,   // 伤害加成 50%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // 盖亚SV（光波伤害倍率见 GAIA_SV_BEAM_MULTIPLIER）
    private static final Stats GAIA_SV_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        62.0f,   // 伤害加成 62%
        0.58f,   // 伤害减免 58%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.1,     // 移动速度 210%
        10.0,    // 跨过高度 10格
        0.07,    // 跳跃力度 7%（跳跃更高）
        4.3      // 攻击速度（更快）
    );
    
    /**
     * 盖亚SV光波伤害倍率
     */
    public static final float GAIA_SV_BEAM_MULTIPLIER = 2.0f;
    
    // ========== 特利迦系列 ==========
    // 基础特利迦（多相）
    private static final Stats TRIGGER_MULTI_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点) - 平衡
        50.0f,   // 近战伤害加成 50% - 平衡
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200% - 平衡
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // 天空特利迦（移动速度最快）
    private static final Stats TRIGGER_SKY_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        45.0f,   // 近战伤害加成 45%（最低）
        0.45f,   // 伤害减免 45%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.4,     // 移动速度 240%（最快，比多相快很多）
        10.0,    // 跨过高度 10格
        0.10,    // 跳跃力度 10%（跳跃更高）
        5.5      // 攻击速度（更快）
    );
    
    // 强力特利迦（伤害高但移动慢）
    private static final Stats TRIGGER_STRONG_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        55.0f,   // 近战伤害加成 55%（较高）
        0.55f,   // 伤害减免 55%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        1.7,     // 移动速度 170%（较慢）
        10.0,    // 跨过高度 10格
        0.03,    // 跳跃力度 3%（跳跃较低）
        3.2      // 攻击速度（更慢）
    );
    
    // ========== 麦克斯奥特曼 ==========
    private static final Stats MAX_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        55.0f,   // 近战伤害加成 55%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.2,     // 移动速度 220%
        10.0,    // 跨过高度 10格
        0.07,    // 跳跃力度 7%（跳跃更高）
        4.5      // 攻击速度（比默认快）
    );
    
    // ========== 梦比优斯奥特曼 ==========
    private static final Stats MEBIUS_STATS = new Stats(
        480.0,   // 生命值加成 (240心 = 480点)
        65.0f,   // 近战伤害加成 65%
        0.5f,    // 伤害减免 50%
        6.0,     // 模型大小
        35.0,    // 方块交互距离
        35.0,    // 实体交互距离
        2.0,     // 移动速度 200%
        10.0,    // 跨过高度 10格
        0.05,    // 跳跃力度 5%
        4.0      // 攻击速度（4.0）
    );
    
    // ========== 高斯奥特曼 ==========
    // 使用默认属性
    private static final Stats COSMOS_STATS = DEFAULT_STATS;
    
    /**
     * 根据奥特曼类型获取属性配置
     */
    public static Stats getStats(String ultramanType) {
        if (ultramanType == null || ultramanType.isEmpty()) {
            return DEFAULT_STATS;
        }
        
        String lowerType = ultramanType.toLowerCase();
        
        // 初代系列
        if (lowerType.contains("first")) {
            return FIRST_STATS;
        }
        
        // 赛文系列
        if (lowerType.contains("seven")) {
            return getSevenStats(lowerType);
        }
        
        // 杰克
        if (lowerType.contains("jack")) {
            return JACK_STATS;
        }
        
        // 艾斯
        if (lowerType.contains("ace")) {
            return ACE_STATS;
        }
        
        // 泰罗
        if (lowerType.contains("taro")) {
            return TARO_STATS;
        }
        
        // 佐菲
        if (lowerType.contains("zoffy")) {
            return ZOFFY_STATS;
        }
        
        // 利欧（包括 leonixon）
        if (lowerType.contains("leo")) {
            return LEO_STATS;
        }
        
        // 特利迦系列
        if (lowerType.contains("trigger")) {
            return getTriggerStats(lowerType);
        }
        
        // 迪迦系列
        if (lowerType.contains("tiga")) {
            return getTigaStats(lowerType);
        }
        
        // 戴拿系列
        if (lowerType.contains("dyna")) {
            return getDynaStats(lowerType);
        }
        
        // 盖亚系列（盖亚、阿古茹使用相同逻辑）
        if (lowerType.contains("agul")) {
            return getGaiaStats(lowerType);
        }
        if (lowerType.contains("gaia")) {
            return getGaiaStats(lowerType);
        }
        
        // 高斯
        if (lowerType.contains("cosmos")) {
            return COSMOS_STATS;
        }
        
        // 麦克斯
        if (lowerType.contains("max")) {
            return MAX_STATS;
        }
        
        // 梦比优斯
        if (lowerType.contains("mebius")) {
            return MEBIUS_STATS;
        }
        
        // 如果无法识别，使用默认属性
        return DEFAULT_STATS;
    }
    
    /**
     * 获取赛文系列的属性（根据具体类型）
     * 赛文X 的近战伤害加成是赛文的 1.25 倍
     */
    private static Stats getSevenStats(String ultramanType) {
        if (ultramanType.contains("seven_x") || ultramanType.endsWith("_x")) {
            return SEVEN_X_STATS;
        }
        return SEVEN_NORMAL_STATS;
    }

    /**
     * 获取迪迦系列的属性（根据具体类型）
     */
    private static Stats getTigaStats(String ultramanType) {
        // 闪光迪迦
        if (ultramanType.contains("glitter") || ultramanType.contains("闪耀")) {
            return TIGA_GLITTER_STATS;
        }
        
        // 天空迪迦
        if (ultramanType.contains("sky") || ultramanType.contains("空中")) {
            return TIGA_SKY_STATS;
        }
        
        // 强力迪迦
        if (ultramanType.contains("strong") || ultramanType.contains("强力")) {
            return TIGA_STRONG_STATS;
        }
        
        // 默认使用多相迪迦属性
        return TIGA_MULTI_STATS;
    }
    
    /**
     * 获取迪迦系列的属性（根据玩家的奥特曼类型）
     */
    public static Stats getTigaStatsForPlayer(Player player) {
        if (player == null) {
            return TIGA_MULTI_STATS;
        }
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        String ultramanType = data.getUltramanType();
        
        if (ultramanType == null) {
            return TIGA_MULTI_STATS;
        }
        
        return getTigaStats(ultramanType.toLowerCase());
    }
    
    /**
     * 获取特利迦系列的属性（根据具体类型）
     */
    private static Stats getTriggerStats(String ultramanType) {
        // 天空特利迦
        if (ultramanType.contains("sky") || ultramanType.contains("空中")) {
            return TRIGGER_SKY_STATS;
        }
        
        // 强力特利迦
        if (ultramanType.contains("strong") || ultramanType.contains("强力")) {
            return TRIGGER_STRONG_STATS;
        }
        
        // 默认使用多相特利迦属性
        return TRIGGER_MULTI_STATS;
    }
    
    /**
     * 获取特利迦系列的属性（根据玩家的奥特曼类型）
     */
    public static Stats getTriggerStatsForPlayer(Player player) {
        if (player == null) {
            return TRIGGER_MULTI_STATS;
        }
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        String ultramanType = data.getUltramanType();
        
        if (ultramanType == null) {
            return TRIGGER_MULTI_STATS;
        }
        
        return getTriggerStats(ultramanType.toLowerCase());
    }
    
    /**
     * 获取戴拿系列的属性（根据具体类型）
     */
    private static Stats getDynaStats(String ultramanType) {
        // 奇迹戴拿
        if (ultramanType.contains("miracle") || ultramanType.contains("奇迹")) {
            return DYNA_MIRACLE_STATS;
        }
        
        // 强力戴拿
        if (ultramanType.contains("strong") || ultramanType.contains("强壮")) {
            return DYNA_STRONG_STATS;
        }
        
        // 默认使用基础戴拿属性
        return DYNA_FLASH_STATS;
    }
    
    /**
     * 获取戴拿系列的属性（根据玩家的奥特曼类型）
     */
    public static Stats getDynaStatsForPlayer(Player player) {
        if (player == null) {
            return DYNA_FLASH_STATS;
        }
        
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        String ultramanType = data.getUltramanType();
        
        if (ultramanType == null) {
            return DYNA_FLASH_STATS;
        }
        
        return getDynaStats(ultramanType.toLowerCase());
    }
    
    /**
     * 获取盖亚系列的属性（根据具体类型）
     */
    private static Stats getGaiaStats(String ultramanType) {
        // 盖亚SV
        if (ultramanType.contains("sv") || ultramanType.contains("SV")) {
            return GAIA_SV_STATS;
        }
        
        // 盖亚V2
        if (ultramanType.contains("v2") || ultramanType.contains("V2")) {
            return GAIA_V2_STATS;
        }
        
        // 默认使用基础盖亚属性（V1）
        return GAIA_V1_STATS;
    }
    
    // Getter 方法，方便访问属性
    
    public static double getHealthBonus(String ultramanType) {
        return getStats(ultramanType).healthBonus;
    }
    
    public static float getMeleeDamageBonus(String ultramanType) {
        return getStats(ultramanType).meleeDamageBonus;
    }
    
    public static float getDamageReduction(String ultramanType) {
        return getStats(ultramanType).damageReduction;
    }
    
    public static double getScale(String ultramanType) {
        return getStats(ultramanType).scale;
    }
    
    public static double getBlockReach(String ultramanType) {
        return getStats(ultramanType).blockReach;
    }
    
    public static double getEntityReach(String ultramanType) {
        return getStats(ultramanType).entityReach;
    }
    
    public static double getSpeedMultiplier(String ultramanType) {
        return getStats(ultramanType).speedMultiplier;
    }
    
    public static double getStepHeight(String ultramanType) {
        return getStats(ultramanType).stepHeight;
    }
    
    public static double getJumpBoost(String ultramanType) {
        return getStats(ultramanType).jumpBoost;
    }
    
    public static double getAttackSpeed(String ultramanType) {
        return getStats(ultramanType).attackSpeed;
    }
}
