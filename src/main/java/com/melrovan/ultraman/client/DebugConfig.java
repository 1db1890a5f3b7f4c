/*
 * Holds the tuning values for beam visuals and spawn offsets, beam hit volume and terrain damage,
 * light-breath damage, penetration, scatter, hit particles and dashed drawing, projectile damage,
 * the barrier damage cap and cutting-wheel rendering. Every field is public, static and not final,
 * so any code can read or change a value at runtime, and later reads in the same process see the
 * new value. The class has no logic and checks no ranges. The units and ranges given in the field
 * comments (blocks, ticks, seconds, 0 to 1 ratios) are kept only by whatever code uses the fields.
 */
package com.melrovan.ultraman.client;

/**
 * 效果调试配置
 * 集中管理视觉效果与技能参数，方便调整
 */
public final class DebugConfig {
    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * fields.
     */
    private DebugConfig() {}

    // ==================== 变身调试 ====================

    /** 允许变身期间打开物品栏（调试用） */
    public static boolean ALLOW_INVENTORY_WHILE_TRANSFORMED = false;

    // ==================== 光束视觉效果 ====================

    /** 光束整体缩放（模型放大倍数） */
    public static float BEAM_SCALE = 9.0f;

    /** 光束模型Y轴偏移 */
    public static float BEAM_MODEL_Y_OFFSET = -5.0f;

    /** 光束发射位置 - 向右偏移 */
    public static float BEAM_SPAWN_RIGHT = -6.0f;

    /** 光束发射位置 - 向上偏移 */
    public static float BEAM_SPAWN_UP = -5.0f;

    /** 光束发射位置 - 向前偏移 */
    public static float BEAM_SPAWN_FORWARD = 0.0f;

    // ==================== 光束命中体积与破坏表现 ====================

    /** 光束碰撞体积宽度（block） */
    public static float BEAM_HITBOX_WIDTH = 0.6f;

    /** 光束碰撞体积高度（block） */
    public static float BEAM_HITBOX_HEIGHT = 3.0f;

    /** 命中地形后的破坏半径 */
    public static int BEAM_IMPACT_RADIUS = 6;

    /** 命中地形后的破坏高度 */
    public static int BEAM_IMPACT_HEIGHT = 3;

    /** 单束光束每次最多破坏方块数量 */
    public static int BEAM_IMPACT_MAX_BLOCKS = 160;

    // ==================== 光线吐息参数 ====================

    /** 是否使用连续命中模式 */
    public static boolean USE_CONTINUOUS_BREATH = true;

    /** 光线最远打击距离（格） */
    public static double BREATH_MAX_DISTANCE = 200.0;

    /** 光线命中体积半径 */
    public static double BREATH_RADIUS = 1.2;

    // ── 各技能单次伤害（每次结算的 HP） ───────────────────────────────
    public static float BREATH_DAMAGE_SPACIUM_FIRST    = 17.5f;
    /**
     * Like the line above, each value is the HP taken off per damage settlement; in Minecraft 2 HP
     * is one heart, so 12.5 here is 6.25 hearts and the 17.5 above is 8.75 hearts.
     */
    public static float BREATH_DAMAGE_SPACIUM_JACK     = 12.5f;
    public static float BREATH_DAMAGE_SPACIUM_TIGA     =  6.25f;
    public static float BREATH_DAMAGE_EMERIUM          =  8.75f;
    public static float BREATH_DAMAGE_WIDE_SHOT        = 16.25f;
    public static float BREATH_DAMAGE_CINERAMA_SHOT    = 25.0f;
    public static float BREATH_DAMAGE_METALIUM         = 18.75f;
    public static float BREATH_DAMAGE_ZEPERION         =  8.75f;
    public static float BREATH_DAMAGE_DERACIUM         = 20.0f;
    /**
     * The Zeperion power and glitter values, 52.5 and 87.5, are six and ten times the plain
     * Zeperion value of 8.75 just above; only COSMO_MIRACLE at 80.0 comes near them in this table.
     */
    public static float BREATH_DAMAGE_ZEPERION_POWER   = 52.5f;
    public static float BREATH_DAMAGE_ZEPERION_GLITTER = 87.5f;
    public static float BREATH_DAMAGE_SOLGENT          = 12.5f;
    public static float BREATH_DAMAGE_M87              = 25.0f;
    public static float BREATH_DAMAGE_GIGA_SPACIUM     = 26.25f;
    public static float BREATH_DAMAGE_COSMO_MIRACLE    = 80.0f;
    /**
     * These five use the same HP-per-settlement unit; QUANTUM_STREAM at 5.0 is the smallest damage
     * in the whole table, and PHOTON_STREAM at 50.0 is ten times it.
     */
    public static float BREATH_DAMAGE_PHOTON_EDGE        =  6.25f;
    public static float BREATH_DAMAGE_QUANTUM_STREAM     =  5.0f;
    public static float BREATH_DAMAGE_PHOTON_STREAM      = 50.0f;
    public static float BREATH_DAMAGE_PHOTON_CRUSHER     = 12.5f;
    public static float BREATH_DAMAGE_GALAXY_CANNON      = 37.5f;

    // ── 命中后的无敌时间（ticks） ────────────────────────────────────────────────
    public static int BREATH_INVULNERABLE_TIME = 5;

    // ── 弹道攻击参数 ──────────────────────────────────────────────

    /** 光轮斩弹道单体伤害 */
    public static float CUTTING_WHEEL_DAMAGE = 50.0f;

    /** 超级光轮斩单体伤害 */
    public static float ULTRA_DISC_BLADE_DAMAGE = 40.0f;

    /** 眼镜镖单体伤害 */
    public static float EYE_SLUGGER_DAMAGE = 30.0f;

    /** 光轮手刀伤害 */
    public static float ULTRA_GUILLOTINE_DAMAGE = 40.0f;

    /** 竖向手刀伤害 */
    public static float VERTICAL_GUILLOTINE_DAMAGE = 70.0f;
    /**
     * Damage for the ultimate guillotine projectile, in the same HP unit as the projectile values
     * around it; at 75.0 it is the largest of them, just above VERTICAL_GUILLOTINE_DAMAGE at 70.0.
     */
    public static float ULTIMATE_GUILLOTINE_DAMAGE = 75.0f;

    /** 奥特火花伤害 */
    public static float ULTRA_SPARK_DAMAGE = 50.0f;

    /** 光线命中时点燃目标的时长（秒） */
    public static int BREATH_SET_ON_FIRE_SECONDS = 0;

    /** 光线是否引燃 */
    public static boolean BREATH_CAUSE_FIRE = false;

    /** 光线是否熔炼方块 */
    public static boolean BREATH_SMELT_BLOCKS = false;

    /** 是否启用增强光束破坏特效 */
    public static boolean ENHANCED_BEAM_DESTRUCTION = false;

    /** 是否启用光线爆炸特效 */
    public static boolean BREATH_EXPLOSION_EFFECT = true;

    /** 光线爆炸威力 */
    public static float BREATH_EXPLOSION_POWER = 2.0f;

    /** 光线爆炸是否引燃 */
    public static boolean BREATH_EXPLOSION_FIRE = false;

    /** 光线爆炸是否破坏方块 */
    public static boolean BREATH_EXPLOSION_DESTROY_BLOCKS = true;

    // ==================== 光线穿透/破坏模式 ====================

    /** 穿透模式开关（true=穿透打洞，false=普通命中即停） */
    public static boolean BREATH_PENETRATION_MODE = true;

    /** 穿透模式：光线最大挖洞深度（方块数） */
    public static int BREATH_PENETRATION_MAX_BLOCKS = 50;

    /** 穿透模式：光线迈进步长（格） */
    public static double BREATH_PENETRATION_STEP = 0.5;

    /** 穿透模式：隧道半径 */
    public static float BREATH_TUNNEL_RADIUS = 1.5f;

    /** 穿透模式：闪电数量 */
    public static int BREATH_LIGHTNING_COUNT = 7;

    /** 是否显示光线粒子 */
    public static boolean BREATH_SHOW_PARTICLES = false;

    // ==================== 散射参数 ====================

    /** 光线横向散布 */
    public static float BREATH_SPREAD_X = 0.0f;

    /** 光线纵向散布 */
    public static float BREATH_SPREAD_Y = 0.2f;

    /** 随机散射强度；0=直射无偏移 */
    public static float BREATH_RANDOM_STRENGTH = 0.1f;

    /** 光线每 tick 延伸速度 */
    public static float BREATH_EXTEND_SPEED = 0.08f;

    /** ★ 击中粒子总开关。默认开启。 */
    public static boolean BREATH_HIT_PARTICLES = true;

    /**
     * 击中粒子模式开关：
     *   true  = 每tick连续发射粒子
     *   false = 仅命中时发射一次
     */
    public static boolean BREATH_CONTINUOUS_HIT_PARTICLES = false;

    /** 击中粒子类型（如 "minecraft:explosion"） */
    public static String BREATH_HIT_PARTICLE_TYPE = "minecraft:explosion";

    /** 击中处每次生成的粒子数量 */
    public static int BREATH_HIT_PARTICLE_AMOUNT = 5;

    /** ★ 光线虚/实线开关：true=虚线，false=实线 */
    public static boolean BREATH_DASHED_LINES = true;
    /** 每段光线长度（格） */
    public static float BREATH_SEGMENT_LENGTH = 8.0f;
    /** 每段之间的空隙长度（格） */
    public static float BREATH_GAP_LENGTH = 3.0f;
    /** 长度随机波动比例（0~1） */
    public static float BREATH_LENGTH_VARIATION = 0.6f;
    /** 空隙随机波动比例（0~1） */
    public static float BREATH_GAP_VARIATION = 0.8f;

    // ==================== 隔挡物伤害上限 ====================

    /** 隔挡物每次吸收的最大伤害 */
    public static float BARRIER_MAX_DAMAGE_PER_HIT = 50.0f;

    // ==================== 光轮斩渲染参数 ====================

    /** 光轮半径 */
    public static float CUTTING_WHEEL_RADIUS = 1.5f;

    /** 光轮厚度 */
    public static float CUTTING_WHEEL_THICKNESS = 0.15f;

    /** 光轮环细分段数 */
    public static int CUTTING_WHEEL_SEGMENTS = 32;

    /** 光轮泛光层数 */
    public static int CUTTING_WHEEL_BLOOM_LAYERS = 3;
}
