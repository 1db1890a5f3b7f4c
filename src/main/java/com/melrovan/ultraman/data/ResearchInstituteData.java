/*
 * Persists two world-wide flags, placed and started, which stay false until a setter changes them.
 * get routes every lookup through the overworld's data storage, so all dimensions share one
 * instance. The storage creates it with the constructor or rebuilds it with load, and writes it
 * back through save after a setter calls setDirty.
 */
package com.melrovan.ultraman.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 研究所数据存储
 * 跟踪研究所的建造状态
 */
public class ResearchInstituteData extends SavedData {
    
    private static final String DATA_NAME = "ultraman_land_of_light_research_institute";
    private static final String TAG_PLACED = "Placed";
    private static final String TAG_STARTED = "Started";
    
    private boolean placed = false;
    private boolean started = false;
    
    /**
     * 获取或创建数据实例
     */
    public static ResearchInstituteData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        ResearchInstituteData::new,
                        ResearchInstituteData::load
                ),
                DATA_NAME
        );
    }
    
    /**
     * 从NBT加载数据
     */
    public static ResearchInstituteData load(CompoundTag tag, HolderLookup.Provider provider) {
        ResearchInstituteData data = new ResearchInstituteData();
        // getBoolean yields false for a missing key, so a tag without these entries loads as not
        // placed and not started.
        data.placed = tag.getBoolean(TAG_PLACED);
        data.started = tag.getBoolean(TAG_STARTED);
        return data;
    }
    
    /**
     * 保存数据到NBT
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean(TAG_PLACED, placed);
        tag.putBoolean(TAG_STARTED, started);
        return tag;
    }
    
    // Getters and Setters
    
    public boolean isPlaced() {
        return placed;
    }
    
    /**
     * Each setter calls setDirty even when the value is unchanged, which only queues an extra
     * save.
     */
    public void setPlaced(boolean placed) {
        this.placed = placed;
        setDirty();
    }
    
    public boolean isStarted() {
        return started;
    }
    
    public void setStarted(boolean started) {
        this.started = started;
        setDirty();
    }
}
