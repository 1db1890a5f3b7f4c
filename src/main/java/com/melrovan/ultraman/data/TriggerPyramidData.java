/*
 * Holds two flags, placed and started, that outlive server restarts. get always looks in the
 * overworld's data storage under a fixed key, so every dimension sees the same object. The storage
 * calls the constructor on first use or load for an existing file, and calls save once a setter
 * has raised setDirty.
 */
package com.melrovan.ultraman.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 触发金字塔数据存储
 * 跟踪金字塔的放置和启动状态
 */
public class TriggerPyramidData extends SavedData {
    
    /**
     * Changing this key detaches the class from data already written under it, and both flags read
     * as false again.
     */
    private static final String DATA_NAME = "ultraman_mars_trigger_pyramid_v3";
    private static final String TAG_PLACED = "Placed";
    private static final String TAG_STARTED = "Started";
    
    private boolean placed = false;
    private boolean started = false;
    
    /**
     * 获取或创建数据实例
     */
    public static TriggerPyramidData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        TriggerPyramidData::new,
                        TriggerPyramidData::load
                ),
                DATA_NAME
        );
    }
    
    /**
     * 从NBT加载数据
     */
    public static TriggerPyramidData load(CompoundTag tag, HolderLookup.Provider provider) {
        TriggerPyramidData data = new TriggerPyramidData();
        // Missing keys read as false, so an empty tag gives an unplaced, unstarted state.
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
