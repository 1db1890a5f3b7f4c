/*
 * Holds one player's Ultraman state: energy, transformation and scale flags, current type,
 * unlocked forms and abilities, and the counters and world-time cooldown ends for timed abilities.
 * It has two persistence paths. serializeNBT/deserializeNBT cover most fields.
 * toStorageData/applyFromStorage carry a smaller set to the per-player file store in
 * UltramanEnergyStorage. loadFromFile, ensureLoaded and syncFromStorageIfNewer keep the instance
 * aligned with that store, using lastLoadedSaveTime to skip stale data and suppressSaveTicks to
 * hold off saves right after a sync. Ability unlocks are keys built from a collapsed type id plus
 * an index, priced through AbilityRegistry, paid in XP levels, saved, and then checked against the
 * mastery trigger.
 */
package com.melrovan.ultraman.registry.attachments;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.Ability;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanType;
import com.melrovan.ultraman.common.scale.SmoothScaleData;
import com.melrovan.ultraman.common.storage.UltramanEnergyStorage;
import com.melrovan.ultraman.registry.ModCriteriaTriggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.NotNull;

/**
 * Because it implements INBTSerializable, its saved form is exactly what serializeNBT writes; any
 * field not written there keeps whatever value the instance already holds when deserializeNBT
 * runs.
 */
public class UltramanEnergyData implements INBTSerializable<CompoundTag> {

    /**
     * Upper bound for currentEnergy: setCurrentEnergy and both file-load paths clamp to it, and a
     * new instance starts at this value.
     */
    public static final float MAX_ENERGY = 3600.0f;

    public static final float MIN_TRANSFORM_ENERGY = 1200.0f;

    public static final float TICKS_PER_MINUTE = 1200.0f;

    /**
     * Evaluates to 3600 / 1200 = 3.0. At DRAIN_PER_TICK_TRANSFORMED of 1 per tick, a full bar
     * lasts 3600 ticks, which is 3600 / TICKS_PER_MINUTE = 3 minutes.
     */
    public static final float TOTAL_ACTIVE_MINUTES = MAX_ENERGY / MIN_TRANSFORM_ENERGY;

    public static final float DRAIN_PER_TICK_TRANSFORMED = 1.0f;

    public static final float ENERGY_REGEN_RATE = 0.25f;

    /**
     * isLowEnergy compares with <=, so exactly 200 already counts as low.
     */
    public static final float LOW_ENERGY_THRESHOLD = 200.0f;
    /**
     * This class does not read these cost constants itself; whether a value is charged per tick or
     * per use is decided where it is applied.
     */
    public static final float BEAM_ENERGY_COST_SPACIUM_FIRST = 1.0f;
    public static final float BEAM_ENERGY_COST_SPACIUM_JACK = 2.5f;
    public static final float BEAM_ENERGY_COST_EMERIUM = 1.2f;
    public static final float BEAM_ENERGY_COST_WIDE_SHOT = 2.5f;
    public static final float BEAM_ENERGY_COST_CINERAMA_SHOT = 3.0f;
    public static final float BEAM_ENERGY_COST_METALIUM = 2.5f;
    public static final float BEAM_ENERGY_COST_PUNCH_LASER = 0.5f;
    public static final float BEAM_ENERGY_COST_ZEPERION = 1.0f;
    public static final float BEAM_ENERGY_COST_DERACIUM = 3.0f;
    public static final float BEAM_ENERGY_COST_SPACIUM_TIGA = 2.5f;
    public static final float BEAM_ENERGY_COST_ZEPERION_POWER = 3.0f;

    public static final float BEAM_ENERGY_COST_M87 = 2.5f;

    public static final float BEAM_ENERGY_COST_GIGA_SPACIUM_FIRST = 14.0f;
    public static final float BEAM_ENERGY_COST_COSMO_MIRACLE = 15.0f;
    public static final float BEAM_ENERGY_COST_QUANTUM_STREAM = 0.8f;

    public static final float BEAM_ENERGY_COST_PHOTON_STREAM = 8.0f;
    public static final float BEAM_ENERGY_COST_GALAXY_CANNON = 2.0f;

    public static final float BEAM_ENERGY_COST_MEBIUM_SHOOT = 0.75f;
    public static final float BEAM_ENERGY_COST_ENERGY_CHARGE_PER_SECOND = 40.0f;
    public static final float BEAM_ENERGY_TRANSFER_PER_TICK = 16.0f;

    public static final float CUTTING_WHEEL_ENERGY_COST_FIRST = 25.0f;
    public static final float CUTTING_WHEEL_ENERGY_COST_JACK = 50.0f;

    /**
     * Kept in 0..MAX_ENERGY by setCurrentEnergy; stone mode pins it to 0.
     */
    private float currentEnergy = MAX_ENERGY;

    private boolean isTransformed = false;

    /**
     * Both are cleared by setTransformed(false). The timer only counts down in tickDepleted while
     * the depleted flag is set.
     */
    private boolean isEnergyDepleted = false;

    private int energyDepletedTimer = 0;

    /**
     * This is the raw flag; isFullScale() and setFullScale() override it to false for any type
     * containing "leonixon".
     */
    private boolean isFullScale = false;  // 默认 false

    /**
     * Most checks in this class match substrings of this id ("tiga", "gaia", "leonixon", ...), so
     * the exact naming of type ids decides which branches apply.
     */
    private String ultramanType = "ultraman_first_normal";

    private int dynaFormChangeCount = 0;

    /**
     * Form unlocks that removeForm and clearUnlockedForms can take away; it can also hold the
     * "gaia_sv_ready" marker written by setGaiaSvReady.
     */
    private Set<String> unlockedForms = new HashSet<>();

    /**
     * Extra forms (see isExtraForm) survive removeForm and clearUnlockedForms here, so
     * hasUnlockedForm stays true for them.
     */
    private Set<String> permanentExtraForms = new HashSet<>();

    private boolean telekineticActive = false;

    /**
     * setTelekineticMaxRange keeps this in 10..200; deserializeNBT reads it unclamped.
     */
    private int telekineticMaxRange = 50;

    /**
     * Wall-clock milliseconds from System.currentTimeMillis; 0 means never used, which
     * isInUltraSparkCooldown treats as no cooldown.
     */
    private long lastUltraSparkUseTime = 0;

    private boolean infiniteEnergy = false;

    private boolean gaiaSvReady = false;

    /**
     * addAgulSvChargeEnergy caps this at AGUL_SV_CHARGE_THRESHOLD; setAgulSvChargeEnergy stores
     * any value as given.
     */
    private int agulSvChargeEnergy = 0;
    public static final int AGUL_SV_CHARGE_THRESHOLD = 1200;

    private boolean isStoneMode = false;

    /**
     * Ticks left in stone mode; setStoneMode(true) sets it to STONE_MODE_DURATION, which is 6000 /
     * 1200 = 5 minutes.
     */
    private int stoneModeTimer = 0;
    public static final int STONE_MODE_DURATION = 6000;

    /**
     * Entries look like "<typeId>_<index>", built by buildAbilityKey, for example "tiga_multi_2".
     */
    private Set<String> unlockedAbilities = new HashSet<>();
    /**
     * Fallback level cost from getUnlockCost when the type or ability cannot be resolved.
     */
    public static final int UNLOCK_COST = 30;

    public static final int ENERGY_CHARGE_UNLOCK_COST = 1;

    public static final int FORM_UNLOCK_COST = 15;

    /**
     * A cooldown end of 0 means no cooldown at all. Otherwise it is an absolute world time
     * compared with the time the caller passes in.
     */
    private boolean lightningFistActive = false;
    private int lightningFistDuration = 0;
    private long lightningFistCooldownEnd = 0L;
    public static final int LIGHTNING_FIST_DURATION = 240;
    public static final int LIGHTNING_FIST_COOLDOWN = 340;
    public static final float LIGHTNING_FIST_DAMAGE_MULTIPLIER = 1.5f;

    private boolean lightningFistGlitterActive = false;
    private int lightningFistGlitterDuration = 0;
    private long lightningFistGlitterCooldownEnd = 0L;
    public static final int LIGHTNING_FIST_GLITTER_DURATION = 60 * 4;
    public static final int LIGHTNING_FIST_GLITTER_COOLDOWN = 340;
    public static final float LIGHTNING_FIST_GLITTER_DAMAGE_MULTIPLIER = 2.0f;
    public static final float LIGHTNING_FIST_GLITTER_DELAYED_DAMAGE = 35.0f;

    /**
     * thunderSprintRemainingTicks is only set, never decremented, in this class; the cooldown end
     * is set only by setThunderSprintCooldown.
     */
    private boolean thunderSprintActive = false;
    private int thunderSprintRemainingTicks = 0;
    private long thunderSprintCooldownEnd = 0L;
    public static final int THUNDER_SPRINT_COOLDOWN = 20;
    private boolean speedMoveActive = false;
    private boolean speedForceActive = false;

    private boolean bodyDefenseActive = false;
    private long bodyDefenseCooldownEnd = 0L;
    public static final int BODY_DEFENSE_COOLDOWN = 140;
    public static final float BODY_DEFENSE_ENERGY_RATIO = 1.0f;

    /**
     * glitterEnergy stays within 0..MAX_GLITTER_ENERGY. preGlitterType holds the type active
     * before activateGlitterMode and is null otherwise.
     */
    private int glitterEnergy = 0;
    private boolean glitterForced = false;
    private boolean inGlitterMode = false;
    private String preGlitterType = null;

    /**
     * Transient and not written by serializeNBT, so it starts false on every new instance.
     */
    private transient boolean bladeActive = false;

    /**
     * Counts down in tickLeonixonRage. serializeNBT does not write it, and isLeonixonRaging does
     * not read it.
     */
    private int leonixonRageTimer = 0;
    public static final int LEONIXON_RAGE_DURATION = 600;

    private boolean isSuperTaroMode = false;
    /**
     * Values are System.currentTimeMillis stamps. Entries older than CHARGE_EXPIRE_MS are dropped
     * on read, so each charging player has to be re-added at least every 150 ms, about three ticks
     * at 20 ticks per second.
     */
    private transient Map<UUID, Long> ultraBrothersChargingTimes = new ConcurrentHashMap<>();  // 玩家 -> 最后蓄力时间戳
    private transient int superTaroChargeTimer = 0;
    /**
     * Neither this list nor previousGameModes is written by serializeNBT, and both getters hand
     * out the live collections rather than copies.
     */
    private transient List<UUID> boundSpectators = new ArrayList<>();
    private transient Map<UUID, GameType> previousGameModes = new HashMap<>();
    public static final int SUPER_TARO_CHARGE_DURATION = 60;
    public static final int REQUIRED_ULTRA_BROTHERS = 5;
    private static final long CHARGE_EXPIRE_MS = 150;

    /**
     * Glitter energy credited per contributing player; setGlitterEnergyFromPlayer keeps each value
     * within 1..GLITTER_ENERGY_TRANSFER_AMOUNT and removes the entry otherwise.
     */
    private Map<UUID, Integer> glitterEnergyFromChargeByPlayer = new HashMap<>();

    public static final int MAX_GLITTER_ENERGY = 3600;
    public static final int GLITTER_DRAIN_PER_TICK = 1;
    /**
     * 15 * 60 = 900, the per-player cap used by setGlitterEnergyFromPlayer.
     */
    public static final int GLITTER_ENERGY_TRANSFER_AMOUNT = 15 * 60;

    /**
     * These animation and detransform timers are transient and not in NBT; their tick methods
     * count them down and clear the active flag at zero.
     */
    private transient boolean transformAnimationPlaying = false;
    private transient int transformAnimationTimer = 0;
    
    private transient boolean detransformDelayActive = false;
    private transient int detransformDelayTimer = 0;

    /**
     * NBT key names; changing one makes previously saved data load that field's default instead.
     */
    private static final String CURRENT_ENERGY = "current_energy";
    private static final String IS_TRANSFORMED = "is_transformed";
    private static final String IS_ENERGY_DEPLETED = "is_energy_depleted";
    private static final String ENERGY_DEPLETED_TIMER = "energy_depleted_timer";
    private static final String IS_FULL_SCALE = "is_full_scale";
    private static final String ULTRAMAN_TYPE = "ultraman_type";
    private static final String DYNA_FORM_CHANGE_COUNT = "dyna_form_change_count";
    private static final String UNLOCKED_FORMS = "unlocked_forms";
    private static final String PERMANENT_EXTRA_FORMS = "permanent_extra_forms";
    private static final String TELEKINETIC_ACTIVE = "telekinetic_active";
    private static final String TELEKINETIC_MAX_RANGE = "telekinetic_max_range";
    private static final String LAST_ULTRA_SPARK_USE_TIME = "last_ultra_spark_use_time";
    private static final String INFINITE_ENERGY = "infinite_energy";
    private static final String IS_STONE_MODE = "is_stone_mode";
    private static final String STONE_MODE_TIMER = "stone_mode_timer";
    private static final String UNLOCKED_ABILITIES = "unlocked_abilities";
    private static final String LIGHTNING_FIST_ACTIVE_KEY = "lightning_fist_active";
    private static final String LIGHTNING_FIST_DURATION_KEY = "lightning_fist_duration";
    private static final String LIGHTNING_FIST_COOLDOWN_END_KEY = "lightning_fist_cooldown_end";
    private static final String LIGHTNING_FIST_GLITTER_ACTIVE_KEY = "lightning_fist_glitter_active";
    private static final String LIGHTNING_FIST_GLITTER_DURATION_KEY = "lightning_fist_glitter_duration";
    private static final String LIGHTNING_FIST_GLITTER_COOLDOWN_END_KEY = "lightning_fist_glitter_cooldown_end";
    private static final String THUNDER_SPRINT_ACTIVE_KEY = "thunder_sprint_active";
    private static final String THUNDER_SPRINT_REMAINING_TICKS_KEY = "thunder_sprint_remaining_ticks";
    private static final String THUNDER_SPRINT_COOLDOWN_END_KEY = "thunder_sprint_cooldown_end";
    private static final String GLITTER_ENERGY_KEY = "glitter_energy";
    private static final String GLITTER_FORCED_KEY = "glitter_forced";
    private static final String IN_GLITTER_MODE_KEY = "in_glitter_mode";
    private static final String PRE_GLITTER_TYPE_KEY = "pre_glitter_type";
    private static final String GLITTER_ENERGY_FROM_CHARGE_BY_PLAYER_KEY = "glitter_energy_from_charge_by_player";
    private static final String SPEED_MOVE_ACTIVE_KEY = "speed_move_active";
    private static final String BODY_DEFENSE_ACTIVE_KEY = "body_defense_active";
    private static final String BODY_DEFENSE_COOLDOWN_END_KEY = "body_defense_cooldown_end";
    private static final String IS_SUPER_TARO_MODE_KEY = "is_super_taro_mode";

    /**
     * Reads this object from the player's ENERGY data attachment.
     */
    public static UltramanEnergyData getData(Player player) {
        return player.getData(UltramanDataAttachments.ENERGY);
    }

    public void loadFromFile(Player player) {
        // The client and server branches apply different amounts of the stored data. Both then
        // mark the instance as loaded and record the current dimension, which ensureLoaded relies
        // on.
        boolean isClientSide = player.level().isClientSide;
        UltramanEnergyStorage.EnergyFileData data = UltramanEnergyStorage.loadPlayerEnergyData(player.getUUID());
        // Client side with data present copies energy, transform/depleted state, scale and
        // unlocked abilities; ultramanType and forms keep their current values. With data null,
        // nothing changes.
        if (isClientSide) {
            if (data != null) {
                this.currentEnergy = Math.max(0.0f, Math.min(MAX_ENERGY, data.currentEnergy));
                this.isTransformed = data.isTransformed;
                this.isEnergyDepleted = data.isEnergyDepleted;
                this.energyDepletedTimer = Math.max(0, data.energyDepletedTimer);
                this.isFullScale = data.isFullScale != null ? data.isFullScale : true;

                // 客户端也需要加载 unlockedAbilities（用于UI显示）
                // 注意：这不是服务器同步数据，而是从本地文件加载
                this.unlockedAbilities = data.unlockedAbilities != null
                    ? new HashSet<>(data.unlockedAbilities)
                    : new HashSet<>();

                UltramanMod.LOGGER.debug("  Client loaded from file: ultramanType={}, unlockedAbilities={}",
                    this.ultramanType, this.unlockedAbilities.size());
            }
        } else {
            // Server side delegates to applyFromStorage, which itself does nothing when data is
            // null.
            applyFromStorage(data);
        }
        this.loadedFromFileOnce = true;
        // When there was no stored data, the load time becomes the current clock. A cached entry
        // with an older lastSaveTime is then not applied by syncFromStorageIfNewer.
        this.lastDimensionKey = player.level().dimension().location().toString();
        // 记录最后加载时间（用于后续比较）
        this.lastLoadedSaveTime = (data != null) ? data.lastSaveTime : System.currentTimeMillis();

    }

    /**
     * 保存能量数据到文件
     */
    public void saveToFile(Player player) {
        // Snapshots the persisted subset and writes it under the player's UUID.
        UltramanEnergyStorage.EnergyFileData data = toStorageData();
        UltramanEnergyStorage.savePlayerEnergyData(player.getUUID(), data);
        // Recording the snapshot's own timestamp means syncFromStorageIfNewer, which needs a
        // strictly newer lastSaveTime, will not re-apply this save.
        this.lastLoadedSaveTime = data.lastSaveTime;
    }

    /**
     * null data is ignored. Energy is clamped to 0..MAX_ENERGY, the timer to >= 0, and missing
     * isFullScale and ultramanType fall back to true and "ultraman_first_normal". Fields absent
     * from the storage format, such as stone mode and cooldowns, are left as they were.
     */
    public void applyFromStorage(UltramanEnergyStorage.EnergyFileData data) {
        if (data == null) return;
        this.currentEnergy = Math.max(0.0f, Math.min(MAX_ENERGY, data.currentEnergy));
        this.isTransformed = data.isTransformed;
        this.isEnergyDepleted = data.isEnergyDepleted;
        this.energyDepletedTimer = Math.max(0, data.energyDepletedTimer);
        this.isFullScale = data.isFullScale != null ? data.isFullScale : true;
        this.ultramanType = data.ultramanType != null ? data.ultramanType : "ultraman_first_normal";
        // The lists are copied into fresh HashSets, so later edits here never touch the storage
        // object.
        this.unlockedForms = (data.unlockedForms != null) ? new HashSet<>(data.unlockedForms) : new HashSet<>();
        this.permanentExtraForms = (data.permanentExtraForms != null) ? new HashSet<>(data.permanentExtraForms) : new HashSet<>();
        this.unlockedAbilities = (data.unlockedAbilities != null) ? new HashSet<>(data.unlockedAbilities) : new HashSet<>();
        this.infiniteEnergy = data.infiniteEnergy;
        this.gaiaSvReady = data.gaiaSvReady;
        this.agulSvChargeEnergy = data.agulSvChargeEnergy;
        
        // Older saves may list an extra form only in unlockedForms. Each one found is copied into
        // permanentExtraForms so that it survives removeForm and clearUnlockedForms.
        boolean migrated = false;
        for (String form : unlockedForms) {
            if (isExtraForm(form) && !permanentExtraForms.contains(form)) {
                permanentExtraForms.add(form);
                migrated = true;
            }
        }
        if (migrated) {
            UltramanMod.LOGGER.info("  数据迁移: 已将额外形态补充到permanentExtraForms, 当前数量: {}",
                permanentExtraForms.size());
        }
        UltramanMod.LOGGER.debug("  Loaded from storage: ultramanType={}, unlockedAbilities={}, permanentExtraForms={}",
            ultramanType, unlockedAbilities.size(), permanentExtraForms.size());
    }

    /**
     * Carries the same fields applyFromStorage reads back. The sets become new ArrayLists, so the
     * snapshot is detached from this object's sets.
     */
    public UltramanEnergyStorage.EnergyFileData toStorageData() {
        UltramanEnergyStorage.EnergyFileData data = new UltramanEnergyStorage.EnergyFileData(
            this.currentEnergy,
            this.isTransformed,
            this.isEnergyDepleted,
            this.energyDepletedTimer,
            this.isFullScale
        );
        data.ultramanType = this.ultramanType;
        data.unlockedForms = new ArrayList<>(this.unlockedForms);
        data.permanentExtraForms = new ArrayList<>(this.permanentExtraForms);
        data.unlockedAbilities = new ArrayList<>(this.unlockedAbilities);
        data.infiniteEnergy = this.infiniteEnergy;
        data.gaiaSvReady = this.gaiaSvReady;
        data.agulSvChargeEnergy = this.agulSvChargeEnergy;
        UltramanMod.LOGGER.debug("  Saving to storage: ultramanType={}, unlockedAbilities={}, permanentExtraForms={}",
            this.ultramanType, this.unlockedAbilities.size(), this.permanentExtraForms.size());
        return data;
    }

    /**
     * Bookkeeping for the file sync; lastLoadedSaveTime starts at -1 so that any cached entry
     * counts as newer before the first load.
     */
    private transient boolean loadedFromFileOnce = false;
    private transient String lastDimensionKey = "";
    private transient long lastLoadedSaveTime = -1;
    private transient int suppressSaveTicks = 0;

    /**
     * Loads on the first call and again whenever the dimension id string differs from the one
     * recorded by the last loadFromFile.
     */
    public void ensureLoaded(Player player) {
        String now = player.level().dimension().location().toString();
        if (!loadedFromFileOnce || !now.equals(lastDimensionKey)) {
            loadFromFile(player);
        }
    }

    /**
     * If the storage cache has no entry, this falls back to a full loadFromFile. Otherwise the
     * cache is applied only when its lastSaveTime is strictly later than the last one seen.
     */
    public void syncFromStorageIfNewer(Player player) {
        UltramanEnergyStorage.EnergyFileData cached = UltramanEnergyStorage.getCachedPlayerEnergyData(player.getUUID());
        if (cached == null) {
            // 如果缓存中没有数据，尝试加载文件
            loadFromFile(player);
            return;
        }
        // 如果缓存中的数据比已加载的最后时间新，则应用缓存数据
        if (cached.lastSaveTime > this.lastLoadedSaveTime) {
            applyFromStorage(cached);
            // applyFromStorage does not update the load timestamp itself, so it is set here to
            // stop the same entry from being applied again.
            this.lastLoadedSaveTime = cached.lastSaveTime;
            // 应用数据后短暂抑制保存，避免立即触发保存
            this.suppressSaveTicks = 10;
        }
    }

    /**
     * Counts the suppression window down by one per call and stops at 0.
     */
    public void tickSuppress() {
        if (this.suppressSaveTicks > 0) {
            this.suppressSaveTicks--;
        }
    }

    public boolean isSaveSuppressed() {
        return this.suppressSaveTicks > 0;
    }

    /**
     * Uses max so a shorter request never cuts an existing window: with 10 ticks left,
     * suppressSave(5) keeps 10.
     */
    public void suppressSave(int ticks) {
        this.suppressSaveTicks = Math.max(this.suppressSaveTicks, ticks);
    }

    public float getCurrentEnergy() {
        return currentEnergy;
    }

    /**
     * Clamps to 0..MAX_ENERGY; for example, 4000 becomes 3600 and -5 becomes 0. consumeEnergy and
     * replenishEnergy both route through here, so stone mode zeroes their results as well.
     */
    public void setCurrentEnergy(float energy) {
        // 石化状态下能量不能修改为大于0的值
        if (isStoneMode) {
            this.currentEnergy = 0.0f;
            return;
        }
        this.currentEnergy = Math.max(0.0f, Math.min(MAX_ENERGY, energy));
    }

    public float getMaxEnergy() {
        return MAX_ENERGY;
    }

    /**
     * Fraction from 0 to 1; 1800 energy gives 0.5.
     */
    public float getEnergyPercentage() {
        return currentEnergy / MAX_ENERGY;
    }

    public boolean isTransformed() {
        return isTransformed;
    }

    /**
     * Only turning transformation off resets state: it clears depletion and its timer, zeroes the
     * Dyna form count and sets the raw full-scale flag back to true. Turning it on changes nothing
     * else.
     */
    public void setTransformed(boolean transformed) {
        this.isTransformed = transformed;
        if (!transformed) {
            this.isEnergyDepleted = false;
            this.energyDepletedTimer = 0;
            this.isFullScale = true;
            this.dynaFormChangeCount = 0;
        }
    }

    /**
     * The leonixon check comes before the stored flag, so such types report false even if the
     * field says true.
     */
    public boolean isFullScale() {
        if (ultramanType != null && ultramanType.contains("leonixon")) {
            return false;  // Leonixon 始终为非全尺寸
        }
        return isFullScale;
    }

    public void setFullScale(boolean fullScale) {
        if (ultramanType != null && ultramanType.contains("leonixon")) {
            this.isFullScale = false;
            return;
        }
        this.isFullScale = fullScale;
    }

    public String getUltramanType() {
        return ultramanType;
    }

    /**
     * null falls back to the default type. Switching to a leonixon type forces the flag false, but
     * switching away from one does not restore it.
     */
    public void setUltramanType(String type) {
        this.ultramanType = type != null ? type : "ultraman_first_normal";
        if (this.ultramanType.contains("leonixon")) {
            this.isFullScale = false;
        }
    }

    public int getDynaFormChangeCount() {
        return dynaFormChangeCount;
    }

    public void setDynaFormChangeCount(int count) {
        this.dynaFormChangeCount = count;
    }

    public void incrementDynaFormChangeCount() {
        this.dynaFormChangeCount++;
    }

    public boolean isEnergyDepleted() {
        return isEnergyDepleted;
    }

    /**
     * Inclusive threshold: 200.0 counts as low, 200.1 does not.
     */
    public boolean isLowEnergy() {
        return currentEnergy <= LOW_ENERGY_THRESHOLD;
    }

    /**
     * Transient and not in NBT; this class only stores it.
     */
    private transient boolean awaitingQualification = false;

    public boolean isAwaitingQualification() {
        return awaitingQualification;
    }

    public void setAwaitingQualification(boolean awaitingQualification) {
        this.awaitingQualification = awaitingQualification;
    }

    /**
     * Inclusive: a cost equal to currentEnergy is affordable.
     */
    public boolean hasEnoughEnergy(float cost) {
        return currentEnergy >= cost;
    }

    /**
     * Checks affordability first, so a failed call leaves energy unchanged. In stone mode energy
     * is 0, so any positive cost fails.
     */
    public boolean consumeEnergy(float cost) {
        if (!hasEnoughEnergy(cost)) {
            return false;
        }
        setCurrentEnergy(currentEnergy - cost);
        return true;
    }

    /**
     * Capped at MAX_ENERGY by setCurrentEnergy, and has no effect while in stone mode.
     */
    public void replenishEnergy(float amount) {
        setCurrentEnergy(currentEnergy + amount);
    }

    public boolean isTelekineticActive() {
        return telekineticActive;
    }

    public void setTelekineticActive(boolean active) {
        this.telekineticActive = active;
    }

    public int getTelekineticMaxRange() {
        return telekineticMaxRange;
    }

    /**
     * Clamps to 10..200, so 5 becomes 10 and 500 becomes 200.
     */
    public void setTelekineticMaxRange(int range) {
        this.telekineticMaxRange = Math.max(10, Math.min(200, range));
    }

    /**
     * With the range at 195 and a delta of +10, the result is clamped to 200.
     */
    public void adjustTelekineticRange(int delta) {
        setTelekineticMaxRange(this.telekineticMaxRange + delta);
    }

    public int getEnergyDepletedTimer() {
        return energyDepletedTimer;
    }

    public void setEnergyDepleted(boolean depleted) {
        this.isEnergyDepleted = depleted;
    }

    public void setEnergyDepletedTimer(int ticks) {
        this.energyDepletedTimer = Math.max(0, ticks);
    }

    /**
     * Only counts while depleted and stops at 0; clearing the depleted flag leaves the timer value
     * in place.
     */
    public void tickDepleted() {
        if (isEnergyDepleted && energyDepletedTimer > 0) {
            energyDepletedTimer--;
        }
    }

    public boolean hasLoadedFromFile() {
        return loadedFromFileOnce;
    }

    /**
     * Checks both sets, so permanent extra forms count as unlocked whatever the current type is.
     */
    public boolean hasUnlockedForm(String formId) {
        return unlockedForms.contains(formId) || permanentExtraForms.contains(formId);
    }

    /**
     * Returns true only when the form is newly added to unlockedForms; extra forms are mirrored
     * into permanentExtraForms at that moment.
     */
    public boolean unlockForm(String formId) {
        boolean added = unlockedForms.add(formId);
        if (added && isExtraForm(formId)) {
            permanentExtraForms.add(formId);
        }
        return added;
    }

    /**
     * An already unlocked form returns true without any cost. Otherwise levels are checked,
     * deducted, the form added, and the result saved to file straight away.
     */
    public boolean unlockFormWithXP(Player player, String formId) {
        if (hasUnlockedForm(formId)) {
            return true;
        }

        // "ultraman_agul_v2" costs 20 levels and every other form costs FORM_UNLOCK_COST (15). A
        // player at level 15 can afford the 15-level cost and ends at level 0.
        int cost = "ultraman_agul_v2".equals(formId) ? 20 : FORM_UNLOCK_COST;
        if (player.experienceLevel < cost) {
            return false;
        }

        player.giveExperienceLevels(-cost);
        unlockForm(formId);
        saveToFile(player);

        return true;
    }

    /**
     * These ids are the forms kept in permanentExtraForms; the "gaia_sv_ready" marker is not on
     * the list.
     */
    private static boolean isExtraForm(String formId) {
        return formId != null && (
            formId.equals("ultraman_tiga_sky") ||
            formId.equals("ultraman_tiga_strong") ||
            formId.equals("ultraman_trigger_sky") ||
            formId.equals("ultraman_trigger_strong") ||
            formId.equals("ultraman_dyna_miracle") ||
            formId.equals("ultraman_dyna_strong") ||
            formId.equals("ultraman_gaia_v2") ||
            formId.equals("ultraman_gaia_sv") ||
            formId.equals("ultraman_agul_v2") ||
            formId.equals("ultraman_agul_sv")
        );
    }

    /**
     * Only affects unlockedForms; a permanent extra form stays reported by hasUnlockedForm.
     */
    public boolean removeForm(String formId) {
        return unlockedForms.remove(formId);
    }

    /**
     * Returns a new set: all unlockedForms plus only those permanent extras belonging to the
     * current type's lineage. With type "ultraman_dyna_flash", a stored "ultraman_tiga_sky" is
     * left out.
     */
    public Set<String> getUnlockedForms() {
        Set<String> result = new HashSet<>(unlockedForms);
        for (String extraForm : permanentExtraForms) {
            if (isRelatedToCurrentUltraman(extraForm)) {
                result.add(extraForm);
            }
        }
        return result;
    }
    
    /**
     * The substring checks run in order and the first match decides; a type matching none of them
     * relates to no extra form.
     */
    public boolean isRelatedToCurrentUltraman(String extraForm) {
        if (ultramanType == null) return false;
        
        if (ultramanType.contains("trigger")) {
            return extraForm.equals("ultraman_trigger_sky") || extraForm.equals("ultraman_trigger_strong");
        } else if (ultramanType.contains("tiga")) {
            return extraForm.equals("ultraman_tiga_sky") || extraForm.equals("ultraman_tiga_strong");
        } else if (ultramanType.contains("dyna")) {
            return extraForm.equals("ultraman_dyna_miracle") || extraForm.equals("ultraman_dyna_strong");
        } else if (ultramanType.contains("gaia")) {
            return extraForm.equals("ultraman_gaia_v2") || extraForm.equals("ultraman_gaia_sv");
        } else if (ultramanType.contains("agul")) {
            return extraForm.equals("ultraman_agul_v2") || extraForm.equals("ultraman_agul_sv");
        }
        return false;
    }

    public void clearUnlockedForms() {
        unlockedForms.clear();
    }

    public Set<String> getPermanentExtraForms() {
        return new HashSet<>(permanentExtraForms);
    }

    /**
     * Replaces the contents in place; null leaves the set empty.
     */
    public void setPermanentExtraFormsFromSync(Set<String> forms) {
        permanentExtraForms.clear();
        if (forms != null) {
            permanentExtraForms.addAll(forms);
        }
    }

    /**
     * The form count here covers unlockedForms only, not permanentExtraForms.
     */
    public String getDebugInfo() {
        return String.format("Energy: %.1f/%.1f (%.1f%%) | Transformed: %s | Depleted: %s | Timer: %d",
                currentEnergy,
                MAX_ENERGY,
                getEnergyPercentage() * 100,
                isTransformed,
                isEnergyDepleted,
                energyDepletedTimer) +
               String.format(" | FullScale: %s | UnlockedForms: %s",
                isFullScale,
                unlockedForms.size());
    }

    /**
     * Strings are stored as ListTags of StringTag. preGlitterType and the per-player glitter map
     * are written only when present, which lets deserializeNBT tell "absent" from "empty".
     * Transient fields, leonixonRageTimer, speedMoveActive and speedForceActive are not written.
     */
    @Override
    public CompoundTag serializeNBT(HolderLookup.@NotNull Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putFloat(CURRENT_ENERGY, currentEnergy);
        tag.putBoolean(IS_TRANSFORMED, isTransformed);
        tag.putBoolean(IS_ENERGY_DEPLETED, isEnergyDepleted);
        tag.putInt(ENERGY_DEPLETED_TIMER, energyDepletedTimer);
        tag.putBoolean(IS_FULL_SCALE, isFullScale);
        tag.putString(ULTRAMAN_TYPE, ultramanType);
        tag.putInt(DYNA_FORM_CHANGE_COUNT, dynaFormChangeCount);

        ListTag formsList = new ListTag();
        for (String form : unlockedForms) {
            formsList.add(StringTag.valueOf(form));
        }
        tag.put(UNLOCKED_FORMS, formsList);
        
        ListTag permanentFormsList = new ListTag();
        for (String form : permanentExtraForms) {
            permanentFormsList.add(StringTag.valueOf(form));
        }
        tag.put(PERMANENT_EXTRA_FORMS, permanentFormsList);

        tag.putBoolean(TELEKINETIC_ACTIVE, telekineticActive);
        tag.putInt(TELEKINETIC_MAX_RANGE, telekineticMaxRange);
        tag.putLong(LAST_ULTRA_SPARK_USE_TIME, lastUltraSparkUseTime);
        tag.putBoolean(INFINITE_ENERGY, infiniteEnergy);
        // These two keys are string literals, not constants, so deserializeNBT must use the same
        // literals.
        tag.putBoolean("gaia_sv_ready", gaiaSvReady);
        tag.putInt("agul_sv_charge_energy", agulSvChargeEnergy);
        tag.putBoolean(IS_STONE_MODE, isStoneMode);
        tag.putInt(STONE_MODE_TIMER, stoneModeTimer);

        ListTag abilitiesList = new ListTag();
        for (String abilityKey : unlockedAbilities) {
            abilitiesList.add(StringTag.valueOf(abilityKey));
        }
        tag.put(UNLOCKED_ABILITIES, abilitiesList);
        
        tag.putBoolean(LIGHTNING_FIST_ACTIVE_KEY, lightningFistActive);
        tag.putInt(LIGHTNING_FIST_DURATION_KEY, lightningFistDuration);
        tag.putLong(LIGHTNING_FIST_COOLDOWN_END_KEY, lightningFistCooldownEnd);
        
        tag.putBoolean(LIGHTNING_FIST_GLITTER_ACTIVE_KEY, lightningFistGlitterActive);
        tag.putInt(LIGHTNING_FIST_GLITTER_DURATION_KEY, lightningFistGlitterDuration);
        tag.putLong(LIGHTNING_FIST_GLITTER_COOLDOWN_END_KEY, lightningFistGlitterCooldownEnd);
        
        tag.putBoolean(THUNDER_SPRINT_ACTIVE_KEY, thunderSprintActive);
        tag.putInt(THUNDER_SPRINT_REMAINING_TICKS_KEY, thunderSprintRemainingTicks);
        tag.putLong(THUNDER_SPRINT_COOLDOWN_END_KEY, thunderSprintCooldownEnd);
        
        tag.putInt(GLITTER_ENERGY_KEY, glitterEnergy);
        tag.putBoolean(GLITTER_FORCED_KEY, glitterForced);
        tag.putBoolean(IN_GLITTER_MODE_KEY, inGlitterMode);
        if (preGlitterType != null) {
            tag.putString(PRE_GLITTER_TYPE_KEY, preGlitterType);
        }
        
        if (!glitterEnergyFromChargeByPlayer.isEmpty()) {
            CompoundTag chargeByPlayerTag = new CompoundTag();
            for (Map.Entry<UUID, Integer> entry : glitterEnergyFromChargeByPlayer.entrySet()) {
                chargeByPlayerTag.putInt(entry.getKey().toString(), entry.getValue());
            }
            tag.put(GLITTER_ENERGY_FROM_CHARGE_BY_PLAYER_KEY, chargeByPlayerTag);
        }
        
        tag.putBoolean(BODY_DEFENSE_ACTIVE_KEY, bodyDefenseActive);
        tag.putLong(BODY_DEFENSE_COOLDOWN_END_KEY, bodyDefenseCooldownEnd);
        
        tag.putBoolean(IS_SUPER_TARO_MODE_KEY, isSuperTaroMode);
        
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.@NotNull Provider provider, @NotNull CompoundTag tag) {
        // Read without clamping. CompoundTag getters return 0 or false for a missing key, so a tag
        // lacking current_energy loads with 0 energy.
        this.currentEnergy = tag.getFloat(CURRENT_ENERGY);
        this.isTransformed = tag.getBoolean(IS_TRANSFORMED);
        this.isEnergyDepleted = tag.getBoolean(IS_ENERGY_DEPLETED);
        this.energyDepletedTimer = tag.getInt(ENERGY_DEPLETED_TIMER);
        // Missing means false here, unlike applyFromStorage, where missing means true; in any case
        // an untransformed player always loads as not full-scale.
        this.isFullScale = tag.contains(IS_FULL_SCALE) ? tag.getBoolean(IS_FULL_SCALE) : false;
        
        // 未变身状态下不使用全尺寸
        if (!this.isTransformed) {
            this.isFullScale = false;
        }
        
        this.ultramanType = tag.contains(ULTRAMAN_TYPE) ? tag.getString(ULTRAMAN_TYPE) : "ultraman_first_normal";
        this.dynaFormChangeCount = tag.contains(DYNA_FORM_CHANGE_COUNT) ? tag.getInt(DYNA_FORM_CHANGE_COUNT) : 0;

        this.unlockedForms = new HashSet<>();
        if (tag.contains(UNLOCKED_FORMS)) {
            // 8 is the NBT string tag type, so entries of any other type are not returned by
            // getList.
            ListTag formsList = tag.getList(UNLOCKED_FORMS, 8);
            for (int i = 0; i < formsList.size(); i++) {
                this.unlockedForms.add(formsList.getString(i));
            }
        }
        
        this.permanentExtraForms = new HashSet<>();
        if (tag.contains(PERMANENT_EXTRA_FORMS)) {
            ListTag permanentFormsList = tag.getList(PERMANENT_EXTRA_FORMS, 8);
            for (int i = 0; i < permanentFormsList.size(); i++) {
                this.permanentExtraForms.add(permanentFormsList.getString(i));
            }
        }
        
        // The same extra-form migration as applyFromStorage, applied to NBT-loaded data.
        for (String form : unlockedForms) {
            if (isExtraForm(form) && !permanentExtraForms.contains(form)) {
                permanentExtraForms.add(form);
            }
        }

        this.telekineticActive = tag.contains(TELEKINETIC_ACTIVE) ? tag.getBoolean(TELEKINETIC_ACTIVE) : false;
        // Loaded as stored, without the 10..200 clamp that setTelekineticMaxRange applies.
        this.telekineticMaxRange = tag.contains(TELEKINETIC_MAX_RANGE) ? tag.getInt(TELEKINETIC_MAX_RANGE) : 50;
        this.lastUltraSparkUseTime = tag.contains(LAST_ULTRA_SPARK_USE_TIME) ? tag.getLong(LAST_ULTRA_SPARK_USE_TIME) : 0;
        this.infiniteEnergy = tag.contains(INFINITE_ENERGY) ? tag.getBoolean(INFINITE_ENERGY) : false;
        this.gaiaSvReady = tag.contains("gaia_sv_ready") ? tag.getBoolean("gaia_sv_ready") : false;
        this.agulSvChargeEnergy = tag.contains("agul_sv_charge_energy") ? tag.getInt("agul_sv_charge_energy") : 0;
        this.isStoneMode = tag.contains(IS_STONE_MODE) ? tag.getBoolean(IS_STONE_MODE) : false;
        // Stone timer and glitter energy are clamped on load, so a negative stored timer becomes 0
        // and a glitter value of 5000 becomes 3600.
        this.stoneModeTimer = tag.contains(STONE_MODE_TIMER) ? Math.max(0, tag.getInt(STONE_MODE_TIMER)) : 0;

        this.unlockedAbilities = new HashSet<>();
        if (tag.contains(UNLOCKED_ABILITIES)) {
            ListTag abilitiesList = tag.getList(UNLOCKED_ABILITIES, 8);
            for (int i = 0; i < abilitiesList.size(); i++) {
                this.unlockedAbilities.add(abilitiesList.getString(i));
            }
        }
        
        this.lightningFistActive = tag.contains(LIGHTNING_FIST_ACTIVE_KEY) ? tag.getBoolean(LIGHTNING_FIST_ACTIVE_KEY) : false;
        this.lightningFistDuration = tag.contains(LIGHTNING_FIST_DURATION_KEY) ? tag.getInt(LIGHTNING_FIST_DURATION_KEY) : 0;
        this.lightningFistCooldownEnd = tag.contains(LIGHTNING_FIST_COOLDOWN_END_KEY) ? tag.getLong(LIGHTNING_FIST_COOLDOWN_END_KEY) : 0L;
        
        this.lightningFistGlitterActive = tag.contains(LIGHTNING_FIST_GLITTER_ACTIVE_KEY) ? tag.getBoolean(LIGHTNING_FIST_GLITTER_ACTIVE_KEY) : false;
        this.lightningFistGlitterDuration = tag.contains(LIGHTNING_FIST_GLITTER_DURATION_KEY) ? tag.getInt(LIGHTNING_FIST_GLITTER_DURATION_KEY) : 0;
        this.lightningFistGlitterCooldownEnd = tag.contains(LIGHTNING_FIST_GLITTER_COOLDOWN_END_KEY) ? tag.getLong(LIGHTNING_FIST_GLITTER_COOLDOWN_END_KEY) : 0L;
        
        this.thunderSprintActive = tag.contains(THUNDER_SPRINT_ACTIVE_KEY) ? tag.getBoolean(THUNDER_SPRINT_ACTIVE_KEY) : false;
        this.thunderSprintRemainingTicks = tag.contains(THUNDER_SPRINT_REMAINING_TICKS_KEY) ? tag.getInt(THUNDER_SPRINT_REMAINING_TICKS_KEY) : 0;
        this.thunderSprintCooldownEnd = tag.contains(THUNDER_SPRINT_COOLDOWN_END_KEY) ? tag.getLong(THUNDER_SPRINT_COOLDOWN_END_KEY) : 0L;
        
        this.glitterEnergy = tag.contains(GLITTER_ENERGY_KEY) ? Math.max(0, Math.min(MAX_GLITTER_ENERGY, tag.getInt(GLITTER_ENERGY_KEY))) : 0;
        this.glitterForced = tag.contains(GLITTER_FORCED_KEY) ? tag.getBoolean(GLITTER_FORCED_KEY) : false;
        this.inGlitterMode = tag.contains(IN_GLITTER_MODE_KEY) ? tag.getBoolean(IN_GLITTER_MODE_KEY) : false;
        this.preGlitterType = tag.contains(PRE_GLITTER_TYPE_KEY) ? tag.getString(PRE_GLITTER_TYPE_KEY) : null;
        
        // The map is final and filled in place, so it is cleared first to avoid keeping entries
        // from before the load.
        this.glitterEnergyFromChargeByPlayer.clear();
        if (tag.contains(GLITTER_ENERGY_FROM_CHARGE_BY_PLAYER_KEY)) {
            CompoundTag chargeByPlayerTag = tag.getCompound(GLITTER_ENERGY_FROM_CHARGE_BY_PLAYER_KEY);
            for (String uuidStr : chargeByPlayerTag.getAllKeys()) {
                // UUID.fromString throws IllegalArgumentException on a malformed key; that entry
                // is skipped and the rest still load.
                try {
                    UUID playerUuid = UUID.fromString(uuidStr);
                    int amount = chargeByPlayerTag.getInt(uuidStr);
                    this.glitterEnergyFromChargeByPlayer.put(playerUuid, amount);
                } catch (IllegalArgumentException e) {
                    // 忽略无效的UUID
                }
            }
        }
        
        this.bodyDefenseActive = tag.contains(BODY_DEFENSE_ACTIVE_KEY) ? tag.getBoolean(BODY_DEFENSE_ACTIVE_KEY) : false;
        this.bodyDefenseCooldownEnd = tag.contains(BODY_DEFENSE_COOLDOWN_END_KEY) ? tag.getLong(BODY_DEFENSE_COOLDOWN_END_KEY) : 0L;
        
        this.isSuperTaroMode = tag.contains(IS_SUPER_TARO_MODE_KEY) ? tag.getBoolean(IS_SUPER_TARO_MODE_KEY) : false;
    }

    public void setLastUltraSparkUseTime(long time) {
        this.lastUltraSparkUseTime = time;
    }

    public long getLastUltraSparkUseTime() {
        return lastUltraSparkUseTime;
    }

    /**
     * Uses wall-clock time, so the 20 000 ms window also runs while the game is closed. A use at
     * time T is still cooling down at T+19 999 and ready at T+20 000.
     */
    public boolean isInUltraSparkCooldown() {
        if (lastUltraSparkUseTime == 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastUltraSparkUseTime;
        return elapsed < 20000;
    }

    public boolean hasInfiniteEnergy() {
        return infiniteEnergy;
    }

    /**
     * True if either the flag or the "gaia_sv_ready" marker in unlockedForms is set, so a save
     * that carries only the marker still counts.
     */
    public boolean isGaiaSvReady() {
        return gaiaSvReady || unlockedForms.contains("gaia_sv_ready");
    }

    /**
     * Keeps the flag and the marker string in both form sets in step, so either one alone reports
     * the same state.
     */
    public void setGaiaSvReady(boolean ready) {
        this.gaiaSvReady = ready;
        if (ready) {
            this.unlockedForms.add("gaia_sv_ready");
            this.permanentExtraForms.add("gaia_sv_ready");
        } else {
            this.unlockedForms.remove("gaia_sv_ready");
            this.permanentExtraForms.remove("gaia_sv_ready");
        }
    }

    public int getAgulSvChargeEnergy() {
        return agulSvChargeEnergy;
    }

    public void setAgulSvChargeEnergy(int energy) {
        this.agulSvChargeEnergy = energy;
    }

    /**
     * Adds and caps at 1200: at 1100, adding 300 gives 1200, which is also the return value.
     */
    public int addAgulSvChargeEnergy(int amount) {
        this.agulSvChargeEnergy = Math.min(this.agulSvChargeEnergy + amount, AGUL_SV_CHARGE_THRESHOLD);
        return this.agulSvChargeEnergy;
    }

    /**
     * Enabling refills the bar at once, even when untransformed, by writing the field directly
     * rather than through setCurrentEnergy.
     */
    public void setInfiniteEnergy(boolean infinite) {
        this.infiniteEnergy = infinite;
        if (infinite) {
            this.currentEnergy = MAX_ENERGY;
        }
    }

    /**
     * Unlike setInfiniteEnergy, this refills only while transformed.
     */
    public void applyInfiniteEnergyIfEnabled() {
        if (infiniteEnergy && isTransformed) {
            this.currentEnergy = MAX_ENERGY;
        }
    }

    // 平滑缩放数据
    private transient SmoothScaleData smoothScale = null;

    /**
     * 获取平滑缩放数据
     */
    public SmoothScaleData getSmoothScale() {
        // Created lazily, once: the starting scale is 6.0 only if the instance is transformed and
        // the raw full-scale flag is set, otherwise 1.0. Later state changes do not re-seed it.
        if (smoothScale == null) {
            smoothScale = new SmoothScaleData();
            // 初始化时设置目标缩放
            float initialScale = 1.0f;
            if (isTransformed && isFullScale) {
                initialScale = 6.0f;
            }
            smoothScale.setScaleInstant(initialScale);
        }
        return smoothScale;
    }

    /**
     * 更新平滑缩放动画
     */
    public void tickSmoothScale() {
        // Also creates the scale data on first use, through getSmoothScale.
        getSmoothScale().tick();
    }

    /**
     * 检查变身动画是否正在播放
     */
    public boolean isTransformAnimationPlaying() {
        return transformAnimationPlaying;
    }

    /**
     * 开始变身动画
     */
    public void setTransformAnimationPlaying(boolean playing) {
        // Starting the animation loads a type-based duration; stopping it zeroes the timer.
        this.transformAnimationPlaying = playing;
        if (playing) {
            // 根据奥特曼类型设置动画时长（tick）
            this.transformAnimationTimer = getTransformAnimationDuration();
        } else {
            this.transformAnimationTimer = 0;
        }
    }

    /**
     * 获取变身动画时长（tick）
     * - Seven：30 ticks
     * - Jack：24 ticks
     * - Ace：25 ticks
     * - 其他：24 ticks
     */
    private int getTransformAnimationDuration() {
        // Substring checks run in order and the first match wins, so a type id containing both
        // "seven" and "ace" gets 30 ticks.
        if (ultramanType != null) {
            if (ultramanType.contains("seven")) {
                return 30;
            }
            if (ultramanType.contains("jack")) {
                return 24;
            }
            if (ultramanType.contains("ace")) {
                return 25;
            }
        }
        return 24;
    }

    /**
     * 更新动画状态
     */
    public void tickTransformAnimation() {
        // Once started, the flag clears on the tick the timer reaches 0: a 24-tick animation ends
        // after 24 calls.
        if (transformAnimationPlaying && transformAnimationTimer > 0) {
            transformAnimationTimer--;
            if (transformAnimationTimer <= 0) {
                transformAnimationPlaying = false;
            }
        }
    }

    /**
     * 获取动画剩余时间（tick）
     */
    public int getTransformAnimationTimer() {
        return transformAnimationTimer;
    }

    /**
     * 检查解除变身延迟是否激活中
     */
    public boolean isDetransformDelayActive() {
        return detransformDelayActive;
    }

    /**
     * 设置解除变身延迟激活状态
     * @param active 是否激活延迟
     * @param durationTicks 延迟持续时间（ticks），仅在active为true时生效
     */
    public void setDetransformDelayActive(boolean active, int durationTicks) {
        // Negative durations become 0. With a duration of 0 the flag is set but
        // tickDetransformDelay never counts it down, so it stays set until
        // setDetransformDelayActive(false).
        this.detransformDelayActive = active;
        if (active) {
            this.detransformDelayTimer = Math.max(0, durationTicks);
        } else {
            this.detransformDelayTimer = 0;
        }
    }

    /**
     * 设置解除变身延迟激活状态（默认20 ticks）
     * @param active 是否激活延迟
     */
    public void setDetransformDelayActive(boolean active) {
        // The single-argument form always uses 20 ticks.
        setDetransformDelayActive(active, 20);
    }

    /**
     * 更新解除变身延迟状态
     */
    public void tickDetransformDelay() {
        // Counts down only while active, then clears the flag when the timer reaches 0.
        if (detransformDelayActive && detransformDelayTimer > 0) {
            detransformDelayTimer--;
            if (detransformDelayTimer <= 0) {
                detransformDelayActive = false;
            }
        }
    }

    /**
     * 获取解除变身延迟剩余时间（ticks）
     */
    public int getDetransformDelayTimer() {
        return detransformDelayTimer;
    }

    /**
     * 检查是否处于石化状态
     */
    public boolean isStoneMode() {
        return isStoneMode;
    }

    /**
     * 设置石化状态
     * 开启时同时将能量设为0
     */
    public void setStoneMode(boolean stoneMode) {
        // Energy is written directly here; afterwards setCurrentEnergy and tickStoneMode keep it
        // at 0.
        this.isStoneMode = stoneMode;
        if (stoneMode) {
            // 开启石化状态时将计时器设为6000 ticks（5分钟）
            this.stoneModeTimer = STONE_MODE_DURATION;
            // 同时将能量设为0
            this.currentEnergy = 0.0f;
        } else {
            // 关闭时重置计时器
            this.stoneModeTimer = 0;
        }
    }

    /**
     * 获取石化计时器（ticks）
     */
    public int getStoneModeTimer() {
        return stoneModeTimer;
    }

    /**
     * 设置石化计时器（ticks）
     */
    public void setStoneModeTimer(int ticks) {
        // Changes only the timer: setting 0 while stone mode is on leaves the mode on, because
        // tickStoneMode only runs with a positive timer.
        this.stoneModeTimer = Math.max(0, ticks);
    }

    /**
     * 更新石化计时器
     * 每 tick 减少计时器
     * 计时器到0时自动解除石化状态
     */
    public void tickStoneMode() {
        // When stone mode ends on its own, energy is still 0 and has to be refilled through
        // setCurrentEnergy or replenishEnergy.
        if (isStoneMode && stoneModeTimer > 0) {
            stoneModeTimer--;
            // 每tick确保能量保持为0
            this.currentEnergy = 0.0f;
            // 计时器归零时自动解除石化状态
            if (stoneModeTimer <= 0) {
                isStoneMode = false;
            }
        }
    }

    /**
     * 获取石化剩余时间（分钟）
     */
    public float getStoneModeDurationMinutes() {
        // 6000 ticks / 1200 = 5.0 minutes; 3000 ticks = 2.5.
        return stoneModeTimer / TICKS_PER_MINUTE;
    }

    // ==================== 能力解锁系统 ====================

    public static String buildAbilityKey(String ultramanType, int abilityIndex) {
        // "ultraman_tiga_sky" with index 3 gives "tiga_sky_3", and "ultraman_gaia_v2" with index 3
        // gives "gaia_3". Forms that collapse to one id share their unlocks.
        String typeId = extractTypeId(ultramanType);
        return typeId + "_" + abilityIndex;
    }

    /**
     * The returned id is used both as the unlock-key prefix and for AbilityRegistry.getTypeById,
     * so registry ids must match these results. null or empty gives "first".
     */
    private static String extractTypeId(String fullType) {
        if (fullType == null || fullType.isEmpty()) {
            return "first";
        }

        // Leo 系（含 Leonixon）直接使用完整 type id
        if (fullType.contains("ultraman_leo")) {
            return "ultraman_leo";
        }

        // Max 系直接使用完整 type id
        if (fullType.contains("ultraman_max")) {
            return "ultraman_max";
        }

        // Leo and Max are matched before this step, so they keep their "ultraman_" prefix. Every
        // occurrence of both fragments is removed: "ultraman_first_normal" becomes "first".
        String cleaned = fullType
            .replace("ultraman_", "")
            .replace("_normal", "");

        // Tiga 保留形态后缀
        if (cleaned.contains("tiga")) {
            return cleaned;
        }

        // Trigger 保留形态后缀
        if (cleaned.contains("trigger")) {
            return cleaned;
        }

        // Seven 系
        if (cleaned.startsWith("seven")) {
            return "seven";
        }

        // 盖亚系
        if (cleaned.startsWith("gaia")) {
            return "gaia";
        }

        // 艾古尔系
        if (cleaned.startsWith("agul")) {
            return "ultraman_agul";
        }

        // 梅比乌斯系
        if (cleaned.startsWith("mebius")) {
            return "ultraman_mebius";
        }

        // Types not caught above keep their own cleaned id, so Dyna forms stay separate, for
        // example "dyna_flash".
        return cleaned;
    }

    /**
     * 检查指定能力是否已解锁
     * 根据当前奥特曼类型和能力索引构建 key
     * 体型放大/缩小能力默认解锁，无需等级解锁
     */
    public boolean isAbilityUnlocked(int abilityIndex) {
        // 体型放大缩小能力默认解锁
        if (isSizeChangeAbility(abilityIndex)) {
            return true;
        }

        // The key uses the current type, so after a form switch the same index can resolve to a
        // different key.
        String key = buildAbilityKey(this.ultramanType, abilityIndex);
        return unlockedAbilities.contains(key);
    }

    /**
     * 检查能力是否为体型变化（放大缩小）能力
     */
    private boolean isSizeChangeAbility(int abilityIndex) {
        // Any failure, or a missing type or ability, yields false, and the ability then goes
        // through the normal unlock check.
        try {
            UltramanType type = AbilityRegistry.getTypeById(extractTypeId(this.ultramanType));
            if (type == null) {
                return false;
            }
            Ability ability = type.getAbility(abilityIndex);
            return ability != null && ability.isSizeChange();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 检查能力是否为能量充能类型（用于计算解锁费用）
     */
    private boolean isEnergyChargeAbility(int abilityIndex) {
        // Same lookup as isSizeChangeAbility, matching BeamType.ENERGY_CHARGE instead; failures
        // give false.
        try {
            UltramanType type = AbilityRegistry.getTypeById(extractTypeId(this.ultramanType));
            if (type == null) {
                return false;
            }
            Ability ability = type.getAbility(abilityIndex);
            return ability != null && ability.getBeamType() == Ability.BeamType.ENERGY_CHARGE;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取指定能力的解锁费用（等级）
     *   - ENERGY_CHARGE: ENERGY_CHARGE_UNLOCK_COST
     *   - 其他: 能力的 getUnlockLevel()
     *   - 类型或能力不存在: UNLOCK_COST
     * 负值表示特殊能力，不能通过普通方式解锁
     */
    public int getUnlockCost(int abilityIndex) {
        // 能量充能类型能力只需少量等级
        if (isEnergyChargeAbility(abilityIndex)) {
            return ENERGY_CHARGE_UNLOCK_COST;
        }
        // The energy-charge check runs first, so those abilities cost ENERGY_CHARGE_UNLOCK_COST
        // whatever their own unlock level. Lookup failures fall back to UNLOCK_COST (30).
        try {
            UltramanType type = AbilityRegistry.getTypeById(extractTypeId(this.ultramanType));
            if (type == null) {
                return UNLOCK_COST;
            }
            Ability ability = type.getAbility(abilityIndex);
            if (ability == null) {
                return UNLOCK_COST;
            }
            // Returned as-is, including negative values, which unlockAbility treats as special.
            int unlockLevel = ability.getUnlockLevel();
            // 负值的特殊能力不能通过普通方式解锁
            return unlockLevel;
        } catch (Throwable e) {
            return UNLOCK_COST;
        }
    }

    /**
     * 尝试解锁指定能力，消耗 getUnlockCost() 对应的等级
     * @return 是否已解锁或成功解锁（缺少前置形态、经验不足或特殊能力时为 false）
     */
    public boolean unlockAbility(Player player, int abilityIndex) {
        // 体型放大/缩小能力默认已解锁，无需消耗
        if (isSizeChangeAbility(abilityIndex)) {
            // The order matters: free size-change abilities and already unlocked ones return true
            // before any form or XP check.
            return true;
        }

        // 如果已经解锁，直接返回成功
        if (isAbilityUnlocked(abilityIndex)) {
            return true;
        }

        // 检查是否需要前置形态
        String requiredForm = getRequiredFormForAbility(abilityIndex);
        // A missing required form blocks the unlock before any cost is computed or charged.
        if (requiredForm != null && !hasUnlockedForm(requiredForm)) {
            return false;
        }

        // 检查经验是否足够
        int unlockCost = getUnlockCost(abilityIndex);

        // 特殊能力（费用 < 0）只有超级泰罗模式下可解锁
        if (unlockCost < 0) {
            // Negative-cost abilities unlock free, and only for a taro type in Super Taro mode.
            // This path saves but does not run the mastery check.
            if (ultramanType != null && ultramanType.contains("taro") && isSuperTaroMode) {
                String key = buildAbilityKey(this.ultramanType, abilityIndex);
                unlockedAbilities.add(key);
                UltramanMod.LOGGER.info("  Super Taro unlocked ability: {}", key);
                saveToFile(player);
                return true;
            }
            return false;
        }

        // For a cost of 25 at level 30, the player drops to level 5; at level 24 the call returns
        // false and nothing is charged.
        if (player.experienceLevel < unlockCost) {
            return false;
        }

        // 消耗经验
        player.giveExperienceLevels(-unlockCost);

        // 解锁能力
        String key = buildAbilityKey(this.ultramanType, abilityIndex);
        unlockedAbilities.add(key);
        UltramanMod.LOGGER.info("  Unlocked ability: {} (type: {}, index: {}), total unlocked: {}", 
            key, this.ultramanType, abilityIndex, unlockedAbilities.size());
        
        // 保存到文件
        saveToFile(player);

        // 检查是否已解锁所有能力，触发精通成就
        checkAndTriggerMasteryAdvancement(player);
        
        return true;
    }

    /**
     * 获取所有已解锁的能力键
     */
    public Set<String> getUnlockedAbilities() {
        return new HashSet<>(unlockedAbilities);
    }

    /**
     * 获取能力解锁所需的前置形态
     */
    public String getRequiredFormForAbility(int abilityIndex) {
        // Only gaia types have prerequisites: index 3 needs "ultraman_gaia_sv", and indexes 4 and
        // 5 need "ultraman_gaia_v2".
        if (this.ultramanType == null) {
            return null;
        }
        
        if (this.ultramanType.contains("gaia")) {
            if (abilityIndex == 3) {
                return "ultraman_gaia_sv";
            }
            if (abilityIndex == 4) {
                return "ultraman_gaia_v2";
            }
            if (abilityIndex == 5) {
                return "ultraman_gaia_v2";
            }
        }
        
        if (this.ultramanType.contains("agul")) {
        }
        
        return null;
    }

    /**
     * 强制解锁指定能力
     * 不消耗经验，直接解锁指定key的能力
     */
    public void forceUnlockAbility(String abilityKey) {
        // No XP is taken and nothing is saved here; the caller has to persist the change.
        unlockedAbilities.add(abilityKey);
        UltramanMod.LOGGER.info("  Force unlocked ability: {}", abilityKey);
    }

    /**
     * 检查 V2 招式（索引 4、5）是否都已解锁
     */
    public boolean areV2AbilitiesUnlocked() {
        // Checks only the keys for indexes 4 and 5 of the current type, without consulting the
        // registry.
        try {
            int[] v2AbilityIndices = {4, 5};
            for (int idx : v2AbilityIndices) {
                String key = buildAbilityKey(this.ultramanType, idx);
                if (!unlockedAbilities.contains(key)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 检查当前形态的所有能力是否都已解锁（不包含SP能力）
     */
    public boolean areAllAbilitiesUnlocked() {
        // Size-change and negative-level abilities are skipped. A type with no registry entry or
        // no abilities counts as not mastered.
        try {
            String typeId = extractTypeId(this.ultramanType);
            UltramanType type = AbilityRegistry.getTypeById(typeId);
            if (type == null || type.getAbilityCount() == 0) {
                return false;
            }
            
            int count = type.getAbilityCount();
            for (int i = 0; i < count; i++) {
                // 跳过体型变化技
                if (isSizeChangeAbility(i)) continue;
                // 跳过SP能力 (getUnlockLevel() < 0)
                Ability ability = type.getAbility(i);
                if (ability != null && ability.getUnlockLevel() < 0) {
                    continue;
                }
                // 检查该能力是否已解锁
                String key = buildAbilityKey(this.ultramanType, i);
                if (!unlockedAbilities.contains(key)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取多形态类型的所有形态ID
     */
    private static String[] getMultiFormTypeIds(String typeId) {
        // Tiga 多形态：Multi + Sky + Strong
        if (typeId.startsWith("tiga_") && !typeId.equals("tiga_glitter")) {
            // "tiga_glitter" is excluded, so Glitter is judged as a single type.
            // getMultiFormBaseType uses the same conditions and must stay in step with this.
            return new String[]{"tiga_multi", "tiga_sky", "tiga_strong"};
        }

        // Trigger 多形态：Multi + Sky + Strong
        if (typeId.startsWith("trigger_")) {
            return new String[]{"trigger_multi", "trigger_sky", "trigger_strong"};
        }

        // Dyna 多形态：Flash + Miracle + Strong
        if (typeId.startsWith("dyna_")) {
            return new String[]{"dyna_flash", "dyna_miracle", "dyna_strong"};
        }

        return null;
    }

    /**
     * 获取多形态类型的基础类型名（用于成就触发）
     */
    private static String getMultiFormBaseType(String typeId) {
        // Returns the advancement id for a multi-form family, or null for single-form types.
        if (typeId.startsWith("tiga_") && !typeId.equals("tiga_glitter")) {
            return "tiga";
        }
        if (typeId.startsWith("trigger_")) {
            return "trigger";
        }
        if (typeId.startsWith("dyna_")) {
            return "dyna";
        }
        return null;
    }

    /**
     * 检查单个形态的所有能力是否都已解锁
     */
    private boolean areAbilitiesUnlockedForType(String formTypeId) {
        // Builds keys as formTypeId + "_" + index. This matches buildAbilityKey only because tiga,
        // trigger and dyna ids pass through extractTypeId unchanged.
        try {
            UltramanType type = AbilityRegistry.getTypeById(formTypeId);
            if (type == null || type.getAbilityCount() == 0) {
                UltramanMod.LOGGER.info("  [FormCheck] Type {} not found or empty", formTypeId);
                return false;
            }

            for (int i = 0; i < type.getAbilityCount(); i++) {
                Ability ability = type.getAbility(i);
                if (ability == null) continue;
                // 跳过体型变化技（无需解锁）
                if (ability.isSizeChange()) continue;
                // 跳过SP能力 (getUnlockLevel() < 0)
                if (ability.getUnlockLevel() < 0) continue;
                // 检查该能力是否已解锁
                String key = formTypeId + "_" + i;
                if (!unlockedAbilities.contains(key)) {
                    UltramanMod.LOGGER.info("  [FormCheck] Missing key: {} (ability: {})", key, ability.getId());
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("  [FormCheck] Error checking form: {}", formTypeId, e);
            return false;
        }
    }

    /**
     * 检查多形态类型的所有形态的所有能力是否都已解锁
     */
    public boolean areAllMultiFormAbilitiesUnlocked() {
        // Every form in the family must be complete; the first incomplete form ends the check.
        String typeId = extractTypeId(this.ultramanType);
        String[] formIds = getMultiFormTypeIds(typeId);
        
        if (formIds == null) {
            UltramanMod.LOGGER.info("  [MultiForm] No multi-form types found for typeId: {}", typeId);
            return false;
        }
        
        for (String formId : formIds) {
            boolean unlocked = areAbilitiesUnlockedForType(formId);
            UltramanMod.LOGGER.info("  [MultiForm] Checking form: {} -> {}", formId, unlocked ? "ALL UNLOCKED" : "NOT ALL UNLOCKED");
            if (!unlocked) {
                return false;
            }
        }
        
        UltramanMod.LOGGER.info("  [MultiForm] All forms unlocked! Base type: {}", typeId);
        return true;
    }

    /**
     * Runs only on the server with a ServerPlayer. It fires the criterion with the family name for
     * multi-form types, or the type id otherwise, and can fire again on each call once the
     * condition holds.
     */
    public void checkAndTriggerMasteryAdvancement(Player player) {
        if (player == null || player.level().isClientSide) {
            return;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            String typeId = extractTypeId(this.ultramanType);
            String baseType = getMultiFormBaseType(typeId);

            // 多形态类型：检查所有形态的能力
            if (baseType != null) {
                // For a multi-form family, the single-form check below is never reached, even when
                // its forms are incomplete.
                if (areAllMultiFormAbilitiesUnlocked()) {
                    UltramanMod.LOGGER.info("  All multi-form abilities unlocked for base type: {}, triggering mastery advancement", baseType);
                    ModCriteriaTriggers.ALL_ABILITIES_UNLOCKED.get().trigger(serverPlayer, baseType);
                }
                return;
            }

            // 普通类型：检查当前形态的能力
            if (!areAllAbilitiesUnlocked()) {
                return;
            }

            UltramanMod.LOGGER.info("  All abilities unlocked for type: {}, triggering mastery advancement", typeId);
            ModCriteriaTriggers.ALL_ABILITIES_UNLOCKED.get().trigger(serverPlayer, typeId);
        }
    }

    /**
     * 自动解锁特殊能力（如 SP能力）
     * 这些能力（getUnlockLevel() < 0）不能通过普通方式解锁
     */
    private void autoUnlockSpecialAbilities(String typeId, Player player) {
        // Registry entries are looked up by typeId, but keys are built from the current
        // ultramanType, so both must resolve to the same id. The file is saved whenever the type
        // exists, even if nothing new was added.
        try {
            UltramanType type = AbilityRegistry.getTypeById(typeId);
            if (type != null) {
                int count = type.getAbilityCount();
                for (int i = 0; i < count; i++) {
                    Ability ability = type.getAbility(i);
                    // 获取等级为负的特殊能力
                    if (ability != null && ability.getUnlockLevel() < 0) {
                        String key = buildAbilityKey(this.ultramanType, i);
                        if (!unlockedAbilities.contains(key)) {
                            unlockedAbilities.add(key);
                            UltramanMod.LOGGER.info("  Auto-unlocked special ability: {}", key);
                        }
                    }
                }
                saveToFile(player);
            }
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("  Failed to auto-unlock special abilities", e);
        }
    }

    /**
     * Replaces the contents in place without saving; null leaves the set empty.
     */
    public void setUnlockedAbilitiesFromSync(Set<String> abilities) {
        this.unlockedAbilities.clear();
        if (abilities != null) {
            this.unlockedAbilities.addAll(abilities);
        }
    }

    /**
     * Clears the set and saves only when a player is given.
     */
    public void clearUnlockedAbilities(Player player) {
        this.unlockedAbilities.clear();
        if (player != null) {
            saveToFile(player);
        }
    }

    /**
     * 解锁当前形态的所有技能
     * 跳过体型变化技（默认已解锁）
     */
    public void unlockAllAbilities(Player player) {
        // Adds every non-size-change index, including negative-level special abilities that
        // unlockAbility would refuse.
        try {
            UltramanType type = AbilityRegistry.getTypeById(extractTypeId(this.ultramanType));
            if (type != null) {
                int count = type.getAbilityCount();
                for (int i = 0; i < count; i++) {
                    // 跳过体型变化技（默认已解锁，无需显式解锁）
                    if (isSizeChangeAbility(i)) continue;
                    String key = buildAbilityKey(this.ultramanType, i);
                    unlockedAbilities.add(key);
                }
            }
            if (player != null) {
                saveToFile(player);
                // As after a single unlock: all unlocked now, so the mastery advancement's trigger fires.
                checkAndTriggerMasteryAdvancement(player);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 刀刃是否激活
     */
    public boolean isBladeActive() {
        // Not persisted; see the field.
        return bladeActive;
    }

    public void setBladeActive(boolean active) {
        this.bladeActive = active;
    }

    public boolean isLightningFistActive() {
        return lightningFistActive;
    }

    public int getLightningFistDuration() {
        return lightningFistDuration;
    }

    /**
     * A cooldown end of 0 means no cooldown. Otherwise cooldown lasts while the world time is
     * below the end; with an end of 1340, 1339 is cooling and 1340 is ready.
     */
    public boolean isLightningFistOnCooldown(long currentWorldTime) {
        if (lightningFistCooldownEnd == 0L) {
            return false;
        }
        return currentWorldTime < lightningFistCooldownEnd;
    }

    public int getLightningFistCooldownRemaining(long currentWorldTime) {
        if (!isLightningFistOnCooldown(currentWorldTime)) {
            return 0;
        }
        // The remaining ticks are end minus now: at 1100 with end 1340 that gives 240.
        return (int)(lightningFistCooldownEnd - currentWorldTime);
    }

    /**
     * Not blocked while already active, so a second call resets the duration to 240.
     */
    public boolean activateLightningFist(long currentWorldTime) {
        if (isLightningFistOnCooldown(currentWorldTime)) {
            return false;
        }
        this.lightningFistActive = true;
        this.lightningFistDuration = LIGHTNING_FIST_DURATION;
        this.lightningFistCooldownEnd = 0L;
        return true;
    }

    /**
     * The cooldown starts only when the active window runs out: expiring at world time 1000 sets
     * the cooldown end to 1340.
     */
    public void tickLightningFist(long currentWorldTime) {
        if (lightningFistActive) {
            lightningFistDuration--;
            if (lightningFistDuration <= 0) {
                lightningFistActive = false;
                lightningFistDuration = 0;
                lightningFistCooldownEnd = currentWorldTime + LIGHTNING_FIST_COOLDOWN;
            }
        }
    }

    /**
     * A manual deactivation also clears the cooldown end, so no cooldown follows it.
     */
    public void deactivateLightningFist() {
        this.lightningFistActive = false;
        this.lightningFistDuration = 0;
        this.lightningFistCooldownEnd = 0L;
    }

    /**
     * Overwrites all three values as received, without validation.
     */
    public void setLightningFistStateFromSync(boolean active, int duration, long cooldownEnd) {
        this.lightningFistActive = active;
        this.lightningFistDuration = duration;
        this.lightningFistCooldownEnd = cooldownEnd;
    }

    public boolean isLightningFistGlitterActive() {
        return lightningFistGlitterActive;
    }

    public int getLightningFistGlitterDuration() {
        return lightningFistGlitterDuration;
    }

    /**
     * Same scheme as the lightning fist: 0 means none, otherwise the cooldown runs until the world
     * time reaches the end.
     */
    public boolean isLightningFistGlitterOnCooldown(long currentWorldTime) {
        if (lightningFistGlitterCooldownEnd == 0L) {
            return false;
        }
        return currentWorldTime < lightningFistGlitterCooldownEnd;
    }

    public int getLightningFistGlitterCooldownRemaining(long currentWorldTime) {
        if (!isLightningFistGlitterOnCooldown(currentWorldTime)) {
            return 0;
        }
        return (int)(lightningFistGlitterCooldownEnd - currentWorldTime);
    }

    /**
     * Starts a 240-tick window; the cooldown begins only when tickLightningFistGlitter expires it.
     */
    public boolean activateLightningFistGlitter(long currentWorldTime) {
        if (isLightningFistGlitterOnCooldown(currentWorldTime)) {
            return false;
        }
        this.lightningFistGlitterActive = true;
        this.lightningFistGlitterDuration = LIGHTNING_FIST_GLITTER_DURATION;
        this.lightningFistGlitterCooldownEnd = 0L;
        return true;
    }

    /**
     * On expiry the cooldown end becomes the current world time plus 340.
     */
    public void tickLightningFistGlitter(long currentWorldTime) {
        if (lightningFistGlitterActive) {
            lightningFistGlitterDuration--;
            if (lightningFistGlitterDuration <= 0) {
                lightningFistGlitterActive = false;
                lightningFistGlitterDuration = 0;
                lightningFistGlitterCooldownEnd = currentWorldTime + LIGHTNING_FIST_GLITTER_COOLDOWN;
            }
        }
    }

    /**
     * Like deactivateLightningFist, this clears the cooldown along with the active state.
     */
    public void deactivateLightningFistGlitter() {
        this.lightningFistGlitterActive = false;
        this.lightningFistGlitterDuration = 0;
        this.lightningFistGlitterCooldownEnd = 0L;
    }

    public void setLightningFistGlitterStateFromSync(boolean active, int duration, long cooldownEnd) {
        this.lightningFistGlitterActive = active;
        this.lightningFistGlitterDuration = duration;
        this.lightningFistGlitterCooldownEnd = cooldownEnd;
    }

    public boolean isThunderSprintActive() {
        return thunderSprintActive;
    }

    public int getThunderSprintRemainingTicks() {
        return thunderSprintRemainingTicks;
    }

    /**
     * Negative values are stored as 0.
     */
    public void setThunderSprintRemainingTicks(int ticks) {
        this.thunderSprintRemainingTicks = Math.max(0, ticks);
    }

    /**
     * 0 means no cooldown. The end is set only by setThunderSprintCooldown, never by activate or
     * deactivate.
     */
    public boolean isThunderSprintOnCooldown(long currentWorldTime) {
        if (thunderSprintCooldownEnd == 0L) {
            return false;
        }
        return currentWorldTime < thunderSprintCooldownEnd;
    }

    public int getThunderSprintCooldownRemaining(long currentWorldTime) {
        if (!isThunderSprintOnCooldown(currentWorldTime)) {
            return 0;
        }
        return (int)(thunderSprintCooldownEnd - currentWorldTime);
    }

    /**
     * Does not check the cooldown, and clears any pending cooldown end.
     */
    public void activateThunderSprint(int durationTicks, long currentWorldTime) {
        this.thunderSprintActive = true;
        this.thunderSprintRemainingTicks = durationTicks;
        this.thunderSprintCooldownEnd = 0L;
    }

    public void tickThunderSprintCooldown(long currentWorldTime) {
    }

    /**
     * Leaves the cooldown end as it was.
     */
    public void deactivateThunderSprint() {
        this.thunderSprintActive = false;
        this.thunderSprintRemainingTicks = 0;
    }

    /**
     * Called at world time 500, this gives a cooldown end of 520.
     */
    public void setThunderSprintCooldown(long currentWorldTime) {
        this.thunderSprintCooldownEnd = currentWorldTime + THUNDER_SPRINT_COOLDOWN;
    }

    /**
     * 速度移动状态
     */
    public boolean isSpeedMoveActive() {
        return speedMoveActive;
    }

    public void setSpeedMoveActive(boolean active) {
        this.speedMoveActive = active;
    }

    /**
     * 超速状态
     */
    public boolean isSpeedForceActive() {
        return speedForceActive;
    }

    public void setSpeedForceActive(boolean active) {
        this.speedForceActive = active;
    }

    public int getLeonixonRageTimer() {
        return leonixonRageTimer;
    }

    public void setLeonixonRageTimer(int timer) {
        this.leonixonRageTimer = timer;
    }

    /**
     * Depends only on the exact type id, not on leonixonRageTimer.
     */
    public boolean isLeonixonRaging() {
        return "leonixon_rage".equals(ultramanType);
    }

    /**
     * Counts down to 0 and stops there.
     */
    public void tickLeonixonRage() {
        if (leonixonRageTimer > 0) {
            leonixonRageTimer--;
        }
    }

    // ==================== 超级泰罗 系统 ====================

    public boolean isSuperTaroMode() {
        return isSuperTaroMode;
    }

    /**
     * Turning the mode off also resets the charge timer and drops all charging entries; turning it
     * on leaves them.
     */
    public void setSuperTaroMode(boolean superTaroMode) {
        this.isSuperTaroMode = superTaroMode;
        if (!superTaroMode) {
            this.superTaroChargeTimer = 0;
            this.ultraBrothersChargingTimes.clear();
        }
    }

    /**
     * 获取正在蓄力的奥特兄弟 UUID 集合（自动清理过期条目）
     */
    public Set<UUID> getUltraBrothersCharging() {
        // Expired entries are pruned first; the result is the map's live key view, not a copy.
        cleanupExpiredCharging();
        return ultraBrothersChargingTimes.keySet();
    }

    /**
     * Re-adding refreshes the timestamp, which keeps the entry alive for another 150 ms.
     */
    public void addUltraBrotherCharging(UUID playerId) {
        ultraBrothersChargingTimes.put(playerId, System.currentTimeMillis());
    }

    public void removeUltraBrotherCharging(UUID playerId) {
        ultraBrothersChargingTimes.remove(playerId);
    }

    public void clearUltraBrothersCharging() {
        ultraBrothersChargingTimes.clear();
    }

    /**
     * 清理过期的蓄力记录（超过150毫秒无更新）
     */
    private void cleanupExpiredCharging() {
        // An entry stamped 151 ms ago is removed; one stamped exactly 150 ms ago stays.
        long now = System.currentTimeMillis();
        ultraBrothersChargingTimes.entrySet().removeIf(entry ->
            now - entry.getValue() > CHARGE_EXPIRE_MS
        );
    }

    /**
     * 检查是否至少有5个奥特兄弟正在蓄力
     */
    public boolean hasAllUltraBrothersCharging() {
        // Needs at least five fresh entries; duplicates are impossible because the map is keyed by
        // UUID.
        cleanupExpiredCharging();
        return ultraBrothersChargingTimes.size() >= REQUIRED_ULTRA_BROTHERS;
    }

    public int getSuperTaroChargeTimer() {
        return superTaroChargeTimer;
    }

    public void setSuperTaroChargeTimer(int timer) {
        this.superTaroChargeTimer = Math.max(0, timer);
    }

    public void incrementSuperTaroChargeTimer() {
        this.superTaroChargeTimer++;
    }

    public void resetSuperTaroChargeTimer() {
        this.superTaroChargeTimer = 0;
    }

    /**
     * True once the timer reaches 60 and stays true until the timer is reset.
     */
    public boolean hasSuperTaroChargeDurationReached() {
        return superTaroChargeTimer >= SUPER_TARO_CHARGE_DURATION;
    }

    public List<UUID> getBoundSpectators() {
        return boundSpectators;
    }

    /**
     * Skips UUIDs already in the list, so each spectator appears once.
     */
    public void addBoundSpectator(UUID playerId) {
        if (!boundSpectators.contains(playerId)) {
            boundSpectators.add(playerId);
        }
    }

    public void clearBoundSpectators() {
        boundSpectators.clear();
    }

    public Map<UUID, GameType> getPreviousGameModes() {
        return previousGameModes;
    }

    public void storePreviousGameMode(UUID playerId, GameType gameMode) {
        previousGameModes.put(playerId, gameMode);
    }

    /**
     * Players with no stored mode get SURVIVAL.
     */
    public GameType getPreviousGameMode(UUID playerId) {
        return previousGameModes.getOrDefault(playerId, GameType.SURVIVAL);
    }

    public void clearPreviousGameModes() {
        previousGameModes.clear();
    }

    /**
     * 检查是否是奥特兄弟类型（初代、佐菲、赛文、杰克、艾斯）
     */
    public static boolean isUltraBrother(String ultramanType) {
        // Substring matches, so any type id containing one of these words counts.
        if (ultramanType == null) return false;
        return ultramanType.contains("first") || ultramanType.contains("zoffy")
            || ultramanType.contains("seven") || ultramanType.contains("jack")
            || ultramanType.contains("ace");
    }

    /**
     * 检查是否是泰罗类型
     */
    public static boolean isTaro(String ultramanType) {
        if (ultramanType == null) return false;
        return ultramanType.contains("taro");
    }
    
    // ==================== Glitter (闪耀) 系统 ====================
    
    /**
     * 获取闪耀能量
     */
    public int getGlitterEnergy() {
        return glitterEnergy;
    }
    
    /**
     * 设置闪耀能量
     */
    public void setGlitterEnergy(int energy) {
        // Clamps to 0..3600.
        this.glitterEnergy = Math.max(0, Math.min(MAX_GLITTER_ENERGY, energy));
    }
    
    /**
     * 添加闪耀能量
     * @return 实际添加的能量值
     */
    public int addGlitterEnergy(int amount) {
        // Returns the change actually applied: at 3500, adding 300 stores 3600 and returns 100.
        int oldEnergy = this.glitterEnergy;
        this.glitterEnergy = Math.max(0, Math.min(MAX_GLITTER_ENERGY, this.glitterEnergy + amount));
        return this.glitterEnergy - oldEnergy;
    }
    
    /**
     * 消耗闪耀能量
     * @return 是否成功消耗
     */
    public boolean consumeGlitterEnergy(int amount) {
        // All or nothing: with 40 stored, a request for 50 returns false and leaves 40.
        if (this.glitterEnergy >= amount) {
            this.glitterEnergy -= amount;
            return true;
        }
        return false;
    }
    
    /**
     * 是否被迫变身
     */
    public boolean isGlitterForced() {
        return glitterForced;
    }
    
    /**
     * 设置被迫变身状态
     */
    public void setGlitterForced(boolean forced) {
        this.glitterForced = forced;
    }
    
    /**
     * 是否处于闪耀形态
     */
    public boolean isInGlitterForm() {
        // Judged from the type id alone, not from inGlitterMode.
        return ultramanType != null && (ultramanType.contains("tiga_glitter") || ultramanType.contains("glitter"));
    }
    
    /**
     * 清除闪耀能量及闪耀模式状态
     */
    public void clearGlitterEnergy() {
        // glitterForced and ultramanType are left unchanged.
        this.glitterEnergy = 0;
        this.inGlitterMode = false;
        this.preGlitterType = null;
        this.glitterEnergyFromChargeByPlayer.clear();
    }
    
    // ==================== Glitter渐变模式系统 ====================
    
    public boolean isInGlitterMode() {
        return inGlitterMode;
    }
    
    public void setInGlitterMode(boolean inGlitterMode) {
        this.inGlitterMode = inGlitterMode;
    }
    
    public String getPreGlitterType() {
        return preGlitterType;
    }
    
    public void setPreGlitterType(String preGlitterType) {
        this.preGlitterType = preGlitterType;
    }
    
    public int getGlitterEnergyFromPlayer(UUID playerUuid) {
        return glitterEnergyFromChargeByPlayer.getOrDefault(playerUuid, 0);
    }
    
    /**
     * 1000 is stored as 900. A result of 0 or less removes the entry, so the map never holds zero
     * values.
     */
    public void setGlitterEnergyFromPlayer(UUID playerUuid, int amount) {
        int clampedAmount = Math.max(0, Math.min(GLITTER_ENERGY_TRANSFER_AMOUNT, amount));
        if (clampedAmount > 0) {
            glitterEnergyFromChargeByPlayer.put(playerUuid, clampedAmount);
        } else {
            glitterEnergyFromChargeByPlayer.remove(playerUuid);
        }
    }
    
    /**
     * Sums all per-player contributions; an empty map gives 0.
     */
    public int getTotalGlitterEnergyFromCharge() {
        return glitterEnergyFromChargeByPlayer.values().stream().mapToInt(Integer::intValue).sum();
    }
    
    /**
     * Needs to be transformed, not already in glitter mode, and in a type containing "tiga";
     * otherwise nothing changes.
     */
    public void activateGlitterMode() {
        if (!inGlitterMode && isTransformed && ultramanType != null && ultramanType.contains("tiga")) {
            preGlitterType = ultramanType;
            setUltramanType("ultraman_tiga_glitter");
            inGlitterMode = true;
        }
    }
    
    /**
     * Switches to "ultraman_tiga_multi" whatever preGlitterType holds, then clears it.
     */
    public void deactivateGlitterMode() {
        if (inGlitterMode) {
            setUltramanType("ultraman_tiga_multi");
            inGlitterMode = false;
            preGlitterType = null;
        }
    }
    
    /**
     * Form switching is blocked only while glitter mode is on.
     */
    public boolean canSwitchForm() {
        return !inGlitterMode;
    }
    
    // ==================== Body Defense (全身防御) 系统 ====================
    
    public boolean isBodyDefenseActive() {
        return bodyDefenseActive;
    }
    
    public void setBodyDefenseActive(boolean active) {
        this.bodyDefenseActive = active;
    }
    
    /**
     * Same scheme as the other cooldowns: 0 means none, otherwise cooling until the world time
     * reaches the end.
     */
    public boolean isBodyDefenseOnCooldown(long currentWorldTime) {
        if (bodyDefenseCooldownEnd == 0L) {
            return false;
        }
        return currentWorldTime < bodyDefenseCooldownEnd;
    }
    
    public int getBodyDefenseCooldownRemaining(long currentWorldTime) {
        if (!isBodyDefenseOnCooldown(currentWorldTime)) {
            return 0;
        }
        return (int)(bodyDefenseCooldownEnd - currentWorldTime);
    }
    
    /**
     * Activation clears any cooldown end. The cooldown starts only on deactivateBodyDefense.
     */
    public boolean activateBodyDefense(long currentWorldTime) {
        if (isBodyDefenseOnCooldown(currentWorldTime)) {
            return false;
        }
        this.bodyDefenseActive = true;
        this.bodyDefenseCooldownEnd = 0L;
        return true;
    }
    
    /**
     * Starts the 140-tick cooldown only if defense was active; at world time 1000 the end is 1140.
     */
    public void deactivateBodyDefense(long currentWorldTime) {
        if (bodyDefenseActive) {
            this.bodyDefenseActive = false;
            this.bodyDefenseCooldownEnd = currentWorldTime + BODY_DEFENSE_COOLDOWN;
        }
    }
    
    /**
     * Ends defense and clears the cooldown, so it can be activated again immediately.
     */
    public void deactivateBodyDefenseNoCooldown() {
        this.bodyDefenseActive = false;
        this.bodyDefenseCooldownEnd = 0L;
    }
    
    public long getBodyDefenseCooldownEnd() {
        return bodyDefenseCooldownEnd;
    }
    
    /**
     * Overwrites both values as received, without validation.
     */
    public void setBodyDefenseStateFromSync(boolean active, long cooldownEnd) {
        this.bodyDefenseActive = active;
        this.bodyDefenseCooldownEnd = cooldownEnd;
    }
}
