/*
 * Keeps one JSON file of skill bar layouts, with one layout per multiplayer server or singleplayer
 * world, keyed by the ID that getWorldId builds and caches. Call clearWorldIdCache when the world
 * changes, or the previous key keeps being returned. saveConfigs rewrites the file in version 2
 * form with six slot_N strings per key. loadConfigs reads it back into six-element arrays, turning
 * empty or missing slots into null, and files of an older version load as an empty map. File and
 * parse errors are logged rather than thrown, and the deprecated methods just log a warning.
 */
package com.melrovan.ultraman.client;

import com.melrovan.ultraman.UltramanMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.level.storage.LevelResource;

/**
 * 技能栏配置存储管理器（v2 字符串ID版）
 * 支持不同服务器/单人存档保存独立的技能栏配置
 *
 * v1 格式（旧）：不兼容，加载时跳过并打印警告
 * v2 格式（新）：slot_N 为技能ID字符串，空槽位为 ""，缺失的槽位加载为 null
 */
public class SkillbarConfigStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, resolved against the process working directory; saveConfigs creates its
     * parent folder when it is missing.
     */
    private static final String CONFIG_FILE = "config/ultraman_mod_skillbar.json";
    private static final int SLOT_COUNT = 6;

    /**
     * Set on the first getWorldId call and returned as is until clearWorldIdCache resets it to
     * null.
     */
    private static String cachedWorldId = null;

    // ==================== 世界ID获取 ====================

    public static String getWorldId() {
        if (cachedWorldId != null) {
            return cachedWorldId;
        }

        Minecraft mc = Minecraft.getInstance();

        ServerData serverData = mc.getCurrentServer();
        if (serverData != null) {
            // The multiplayer key is "mp_" plus the first 8 hex digits of the MD5 of the server
            // address, so the address itself is never written to the file.
            cachedWorldId = "mp_" + hashMD5(serverData.ip);
        } else if (mc.getSingleplayerServer() != null) {
            try {
                Path worldPath = mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT);
                String folderName = worldPath.getFileName().toString();
                if (folderName.isEmpty() || folderName.equals(".")) {
                    // The world root path can end in ".", e.g. saves/MyWorld/. gives the file name
                    // "."; in that case the parent folder's name, MyWorld, is used instead.
                    folderName = worldPath.toAbsolutePath().getParent().getFileName().toString();
                }
                if (folderName.isEmpty() || folderName.equals(".")) {
                    folderName = mc.getSingleplayerServer().getWorldData().getLevelName();
                }
                cachedWorldId = "sp_" + hashMD5(folderName);
            } catch (Exception e) {
                // If any step above throws, the key falls back to the world seed in hex, so two
                // singleplayer worlds with the same seed share one layout.
                long seed = mc.getSingleplayerServer().getWorldData().worldGenOptions().seed();
                cachedWorldId = "sp_seed_" + Long.toHexString(seed);
            }
        } else {
            // Reached when neither a remote server nor an integrated server is present, such as
            // before joining a world; "unknown" is cached like any other key until the cache is
            // cleared.
            cachedWorldId = "unknown";
        }

        return cachedWorldId;
    }

    public static void clearWorldIdCache() {
        cachedWorldId = null;
    }

    private static String hashMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                // Only the first 4 digest bytes are kept, giving 8 lowercase hex digits; %02x
                // prints a negative byte as unsigned, so -1 becomes "ff" and never a longer
                // string.
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            // Fallback if MD5 or UTF-8 is unavailable: the same 31-multiplier rolling hash that
            // String.hashCode uses, printed in hex without leading zeros.
            int hash = 0;
            for (char c : input.toCharArray()) {
                hash = 31 * hash + c;
            }
            return Integer.toHexString(Math.abs(hash));
        }
    }

    // ==================== 保存（字符串ID版） ====================

    /**
     * 保存技能栏配置到文件
     * @param configs 世界ID -> 技能ID字符串数组（长度 6，null 表示空槽位）的映射
     */
    public static void saveConfigs(Map<String, String[]> configs) {
        try {
            File configFile = new File(CONFIG_FILE);
            configFile.getParentFile().mkdirs();

            JsonObject root = new JsonObject();
            root.addProperty("version", 2);

            JsonObject configsObj = new JsonObject();
            for (Map.Entry<String, String[]> entry : configs.entrySet()) {
                String key = entry.getKey();
                String[] config = entry.getValue();

                JsonObject configObj = new JsonObject();
                for (int i = 0; i < SLOT_COUNT; i++) {
                    // Arrays shorter than six are padded with empty slots and longer ones are cut
                    // at six; e.g. a 4-element array writes slot_4 and slot_5 as "".
                    String abilityId = (i < config.length) ? config[i] : null;
                    configObj.addProperty("slot_" + i, abilityId != null ? abilityId : "");
                }
                configsObj.add(key, configObj);
            }
            root.add("configs", configsObj);

            // The whole file is rewritten from the given map, so any world missing from configs is
            // dropped from disk.
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(root, writer);
                UltramanMod.LOGGER.info("Skillbar config saved (v2): {} entries", configs.size());
            }
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Failed to save skillbar config", e);
        }
    }

    // ==================== 加载（字符串ID版） ====================

    /**
     * 从文件加载技能栏配置
     * v1 格式不兼容，跳过并打印警告
     * @return 世界ID -> 技能ID字符串数组（长度 6，null 表示空槽位）的映射
     */
    public static Map<String, String[]> loadConfigs() {
        Map<String, String[]> configs = new HashMap<>();

        try {
            File configFile = new File(CONFIG_FILE);
            if (!configFile.exists()) {
                UltramanMod.LOGGER.info("Skillbar config file not found, using defaults");
                return configs;
            }

            try (FileReader reader = new FileReader(configFile)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

                int version = root.has("version") ? root.get("version").getAsInt() : 1;

                if (version >= 2) {
                    JsonObject configsObj = root.getAsJsonObject("configs");
                    if (configsObj != null) {
                        for (String key : configsObj.keySet()) {
                            // A non-object entry or a JSON null slot value throws here; the outer
                            // catch logs it, and the entries loaded before it are still returned.
                            JsonObject configObj = configsObj.getAsJsonObject(key);
                            String[] config = new String[SLOT_COUNT];
                            for (int i = 0; i < SLOT_COUNT; i++) {
                                String slotKey = "slot_" + i;
                                if (configObj.has(slotKey)) {
                                    String value = configObj.get(slotKey).getAsString();
                                    config[i] = value.isEmpty() ? null : value;
                                } else {
                                    config[i] = null;
                                }
                            }
                            configs.put(key, config);
                        }
                    }
                    UltramanMod.LOGGER.info("Skillbar config loaded (v2): {} entries", configs.size());
                } else {
                    UltramanMod.LOGGER.warn("Old skillbar config format (v1) detected, migration not supported. Please reconfigure your skills.");
                    // 旧格式不兼容，返回空配置，不抛出异常
                }
            }
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Failed to load skillbar config", e);
        }

        return configs;
    }

    // ==================== 旧API（已弃用） ====================

    @Deprecated
    public static void saveConfigsLegacy(Map<String, int[]> configs) {
        UltramanMod.LOGGER.warn("saveConfigsLegacy called, please migrate to new API");
    }

    @Deprecated
    public static Map<String, int[]> loadConfigsLegacy() {
        UltramanMod.LOGGER.warn("loadConfigsLegacy called, please migrate to new API");
        return new HashMap<>();
    }
}
