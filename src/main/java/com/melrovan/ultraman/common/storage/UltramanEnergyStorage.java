/*
 * Keeps each player's energy state in a pretty-printed JSON file named after their UUID, inside an
 * "ultraman_energy" folder under the running world's root, with a static in-memory cache in front
 * of it. A load takes the cache entry under a read lock and, on a miss, fills it from disk or from
 * defaults under the write lock. A save stamps lastSaveTime, replaces the cache entry, sets the
 * external-update flag and writes the file when a server is running. Three concurrent maps make up
 * the shared state: the cache, a per-player external-update flag that callers consume, and marks
 * for players whose file failed to parse. Saves skip a marked player's file until a fresh load, a
 * per-player clear or a full clear removes the mark.
 */
package com.melrovan.ultraman.common.storage;

import com.melrovan.ultraman.UltramanMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 奥特曼能量数据存储系统
 * 每个玩家一个对应UUID的JSON文件
 * 存储在各自世界的ultraman_energy文件夹中
 */
public class UltramanEnergyStorage {
    
    private static final String ENERGY_DATA_FOLDER = "ultraman_energy";
    private static final String ENERGY_FILE_EXTENSION = ".json";
    /**
     * One pretty-printing instance serves both parsing and writing, so the files on disk stay
     * indented and easy to read by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    // 内存缓存 - 避免频繁文件IO
    private static final ConcurrentHashMap<UUID, EnergyFileData> energyCache = new ConcurrentHashMap<>();
    
    // 外部写入标记
    private static final ConcurrentHashMap<UUID, Boolean> pendingExternalUpdate = new ConcurrentHashMap<>();
    
    // 读取失败的文件标记（不覆盖该文件）
    private static final ConcurrentHashMap<UUID, Boolean> unreadableFiles = new ConcurrentHashMap<>();
    
    // 缓存读写锁
    private static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    
    /**
     * 能量数据文件格式
     */
    public static class EnergyFileData {
        // 核心状态数据
        public float currentEnergy = 3600.0f;  // 默认能量3600
        public boolean isTransformed = false;
        public boolean isEnergyDepleted = false;
        public int energyDepletedTimer = 0;
        /**
         * Both load methods replace a null here with true right after parsing, so code that reads
         * loaded data sees a value.
         */
        public Boolean isFullScale = true;  // Boolean包装类，旧存档中可能为null
        
        // 奥特曼类型和解锁状态
        public String ultramanType = "ultraman_first_normal";
        public List<String> unlockedForms = new ArrayList<>();
        public List<String> permanentExtraForms = new ArrayList<>(); // 永久解锁的额外形态

        public List<String> unlockedAbilities = new ArrayList<>();
        public boolean infiniteEnergy = false;

        // 盖亚SV / 阿古爆发持久化字段（重启后不丢失）
        public boolean gaiaSvReady = false;
        public int agulSvChargeEnergy = 0;

        
        // 保存时间
        public long lastSaveTime = System.currentTimeMillis();
        
        public EnergyFileData() {
            // 默认构造器
        }
        
        /**
         * Only the five state fields come from the arguments; gaiaSvReady and agulSvChargeEnergy
         * keep their initializer values, and the remaining fields are reset to the same defaults
         * their initializers give.
         */
        public EnergyFileData(float currentEnergy, boolean isTransformed, boolean isEnergyDepleted, int energyDepletedTimer, boolean isFullScale) {
            this.currentEnergy = currentEnergy;
            this.isTransformed = isTransformed;
            this.isEnergyDepleted = isEnergyDepleted;
            this.energyDepletedTimer = energyDepletedTimer;
            this.isFullScale = isFullScale;
            // 保持新字段默认值
            this.ultramanType = "ultraman_first_normal";
            this.unlockedForms = new ArrayList<>();
            this.permanentExtraForms = new ArrayList<>();
            this.unlockedAbilities = new ArrayList<>();
            this.infiniteEnergy = false;
            this.lastSaveTime = System.currentTimeMillis();
        }
    }

    /**
     * 标记外部已修改能量数据
     */
    public static void markExternalUpdate(UUID playerUUID) {
        pendingExternalUpdate.put(playerUUID, Boolean.TRUE);
    }

    /**
     * 判断外部写入是否待处理，并消费标识
     * @return true if externally marked and consumed
     */
    public static boolean consumeExternalUpdate(UUID playerUUID) {
        // Removing the entry means a single mark answers true once; a second call returns false
        // until the next mark or save.
        return pendingExternalUpdate.remove(playerUUID) != null;
    }

    /**
     * 获取能量数据文件夹路径
     */
    private static File getEnergyDataFolder() {
        // 获取服务器实例
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server the method returns a path relative to the process working directory and
        // does not create that folder.
        if (server == null) {
            UltramanMod.LOGGER.warn("Cannot get server instance for energy storage");
            return new File("./", ENERGY_DATA_FOLDER); // 返回临时路径
        }
        
        File worldFolder = server.getWorldPath(LevelResource.ROOT).toFile();
        File energyFolder = new File(worldFolder, ENERGY_DATA_FOLDER);
        
        // A failure to create the folder is only logged and the path is still returned, so a later
        // write fails there and is logged by the save.
        if (!energyFolder.exists()) {
            try {
                Files.createDirectories(energyFolder.toPath());
                UltramanMod.LOGGER.info("Created energy data folder: {}", energyFolder.getAbsolutePath());
            } catch (IOException e) {
                UltramanMod.LOGGER.error("Failed to create energy data folder", e);
            }
        }
        
        return energyFolder;
    }
    
    /**
     * 获取玩家的能量数据文件路径
     */
    private static File getPlayerEnergyFile(UUID playerUUID) {
        File energyFolder = getEnergyDataFolder();
        // For example, a player whose UUID string is U gets the file "U.json" in that folder.
        return new File(energyFolder, playerUUID.toString() + ENERGY_FILE_EXTENSION);
    }
    
    /**
     * 检查玩家是否存在能量文件
     */
    public static boolean hasPlayerEnergyFile(UUID playerUUID) {
        File energyFile = getPlayerEnergyFile(playerUUID);
        // Only the disk is checked, so a player whose data exists only in the cache still gets
        // false.
        return energyFile.exists();
    }
    
    /**
     * 加载玩家能量数据，如果文件不存在则返回默认数据
     */
    public static EnergyFileData loadPlayerEnergyData(UUID playerUUID) {
        // 首先检查缓存
        cacheLock.readLock().lock();
        try {
            EnergyFileData cached = energyCache.get(playerUUID);
            if (cached != null) {
                // The cached object itself is returned, so changes a caller makes to its fields
                // show up for every later reader of the cache.
                return cached;
            }
        } finally {
            cacheLock.readLock().unlock();
        }
        
        // 缓存中没有，从文件加载
        cacheLock.writeLock().lock();
        try {
            File energyFile = getPlayerEnergyFile(playerUUID);
            
            EnergyFileData data;
            if (energyFile.exists()) {
                // 文件存在，加载数据
                try (FileReader reader = new FileReader(energyFile)) {
                    // A top-level value that is not a JSON object makes getAsJsonObject throw, and
                    // that falls into the catch below like any parse error.
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // Gson creates the object through the no-argument constructor, so keys absent
                    // from the file keep their field initializer values.
                    data = GSON.fromJson(json, EnergyFileData.class);
                    
                    // 兼容性处理：如果旧版本文件，设置默认值
                    if (data.isFullScale == null) {
                        data.isFullScale = true;  // 旧存档默认完整尺寸
                    }
                    
                    UltramanMod.LOGGER.trace("Loaded energy data for player {}: {}", playerUUID, data.currentEnergy);
                } catch (Exception e) {
                    UltramanMod.LOGGER.error("Failed to load energy data for player " + playerUUID, e);
                    // An unreadable or malformed file yields defaults. These are cached like a
                    // real load, but saves leave the file as it is until the cache is cleared.
                    data = new EnergyFileData();
                    unreadableFiles.put(playerUUID, Boolean.TRUE);
                }
            } else {
                // 文件不存在，创建默认数据
                data = new EnergyFileData();
                UltramanMod.LOGGER.trace("Created new energy data for player {}", playerUUID);
            }
            
            // 存入缓存
            energyCache.put(playerUUID, data);
            return data;
        } finally {
            cacheLock.writeLock().unlock();
        }
    }
    
    /**
     * 强制从磁盘重新读取能量数据（跳过缓存）
     */
    public static EnergyFileData loadPlayerEnergyDataFresh(UUID playerUUID) {
        cacheLock.writeLock().lock();
        try {
            File energyFile = getPlayerEnergyFile(playerUUID);
            
            EnergyFileData data;
            // The mark is cleared before reading, so a file that now parses can be saved again; if
            // parsing fails once more, the catch below sets the mark again.
            unreadableFiles.remove(playerUUID);
            if (energyFile.exists()) {
                // 文件存在，重新加载数据（跳过缓存）
                try (FileReader reader = new FileReader(energyFile)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    data = GSON.fromJson(json, EnergyFileData.class);
                    
                    // 兼容性处理
                    if (data.isFullScale == null) {
                        data.isFullScale = true;
                    }
                    
                    UltramanMod.LOGGER.trace("Loaded(FRESH) energy data for player {}: {}", playerUUID, data.currentEnergy);
                } catch (Exception e) {
                    UltramanMod.LOGGER.error("Failed to load(FRESH) energy data for player " + playerUUID, e);
                    data = new EnergyFileData();
                    unreadableFiles.put(playerUUID, Boolean.TRUE);
                }
            } else {
                // 文件不存在，创建默认数据
                data = new EnergyFileData();
                UltramanMod.LOGGER.trace("Created new(FRESH) energy data for player {}", playerUUID);
            }
            
            // 更新缓存（强制替换旧数据）
            energyCache.put(playerUUID, data);
            return data;
        } finally {
            cacheLock.writeLock().unlock();
        }
    }
    
    /**
     * 保存玩家能量数据到JSON文件
     */
    public static void savePlayerEnergyData(UUID playerUUID, EnergyFileData data) {
        cacheLock.writeLock().lock();
        try {
            // 更新保存时间
            data.lastSaveTime = System.currentTimeMillis();
            
            // 更新缓存
            energyCache.put(playerUUID, data);
            
            // 标记外部更新
            pendingExternalUpdate.put(playerUUID, Boolean.TRUE);
            
            // 获取服务器实例
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // The timestamp, cache entry and external-update flag are all set before this check.
            // So every call sets the flag, even with no server or an unreadable file, where nothing
            // reaches disk.
            if (server == null || unreadableFiles.containsKey(playerUUID)) {
                // 服务器未运行或文件无法读取，只保存到缓存
                return;
            }
            
            // 保存到文件
            File energyFile = getPlayerEnergyFile(playerUUID);
            // FileWriter empties the file when it opens it, and the whole object is then written
            // again as one JSON tree.
            try (FileWriter writer = new FileWriter(energyFile)) {
                JsonObject json = GSON.toJsonTree(data).getAsJsonObject();
                GSON.toJson(json, writer);
                
                UltramanMod.LOGGER.trace("Saved energy data for player {}: {}", playerUUID, data.currentEnergy);
            } catch (IOException e) {
                // A write error is only logged; the new data stays in the cache and the flag stays
                // set.
                UltramanMod.LOGGER.error("Failed to save energy data for player " + playerUUID, e);
            }
        } finally {
            cacheLock.writeLock().unlock();
        }
    }
    
    /**
     * 从缓存获取玩家能量数据
     */
    public static EnergyFileData getCachedPlayerEnergyData(UUID playerUUID) {
        cacheLock.readLock().lock();
        try {
            // Returns null for a player who has not been loaded, and never reads the disk.
            return energyCache.get(playerUUID);
        } finally {
            cacheLock.readLock().unlock();
        }
    }
    
    /**
     * 更新缓存中的玩家能量数据（不写文件）
     */
    public static void updateCachedPlayerEnergyData(UUID playerUUID, EnergyFileData data) {
        cacheLock.writeLock().lock();
        try {
            // Nothing is written and no flag is set; the entry reaches disk only through a later
            // save, such as saveAllCachedData or clearPlayerCache.
            energyCache.put(playerUUID, data);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }
    
    /**
     * 保存所有缓存的数据到文件
     */
    public static void saveAllCachedData() {
        cacheLock.readLock().lock();
        try {
            // ConcurrentHashMap iterators do not throw on concurrent change, so the loop survives
            // other threads touching the map while the lock is released.
            for (Map.Entry<UUID, EnergyFileData> entry : energyCache.entrySet()) {
                UUID playerUUID = entry.getKey();
                EnergyFileData data = entry.getValue();
                
                // 在读锁中调用写操作需要先释放读锁
                cacheLock.readLock().unlock();
                // Each save also sets the external-update flag, so after this loop every cached
                // player shows as externally updated.
                savePlayerEnergyData(playerUUID, data);
                cacheLock.readLock().lock();
            }
            
            // The count is taken after the loop, so it reflects the cache at that moment, not the
            // number of saves made.
            UltramanMod.LOGGER.info("Saved all cached energy data ({} players)", energyCache.size());
        } finally {
            cacheLock.readLock().unlock();
        }
    }
    
    /**
     * 清理所有缓存
     */
    public static void clearAllCaches() {
        cacheLock.writeLock().lock();
        try {
            // Entries are dropped without being written; saveAllCachedData is the method that
            // writes them.
            energyCache.clear();
            pendingExternalUpdate.clear();
            unreadableFiles.clear();
            UltramanMod.LOGGER.info("Cleared all energy caches");
        } finally {
            cacheLock.writeLock().unlock();
        }
    }
    
    /**
     * 清理特定玩家的缓存
     */
    public static void clearPlayerCache(UUID playerUUID) {
        cacheLock.writeLock().lock();
        try {
            // The entry is removed first, but the save below puts it back into the cache, and it
            // is removed again after that.
            EnergyFileData data = energyCache.remove(playerUUID);
            if (data != null) {
                // 先保存到文件
                cacheLock.writeLock().unlock();
                savePlayerEnergyData(playerUUID, data);
                cacheLock.writeLock().lock();
                // The two-argument remove deletes the entry only if it is still the same object,
                // so newer data cached by another thread during the save is kept.
                energyCache.remove(playerUUID, data);
                // The mark is removed only after the save, so the save above still leaves a file
                // that failed to parse untouched, and the next load reads that file again.
                unreadableFiles.remove(playerUUID);
            }
        } finally {
            cacheLock.writeLock().unlock();
        }
    }
    
    /**
     * 获取缓存统计信息
     */
    public static String getCacheStats() {
        cacheLock.readLock().lock();
        try {
            return String.format("Energy Cache: %d players", energyCache.size());
        } finally {
            cacheLock.readLock().unlock();
        }
    }
    
    // Player 便捷方法
    public static EnergyFileData loadPlayerEnergyData(Player player) {
        return loadPlayerEnergyData(player.getUUID());
    }
    
    public static void savePlayerEnergyData(Player player, EnergyFileData data) {
        savePlayerEnergyData(player.getUUID(), data);
    }
}
