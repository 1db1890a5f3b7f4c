/*
 * Persists world-wide progress for one structure: a placed flag, a started flag and a set of
 * string piece ids marked as finished. get always resolves the instance through the overworld's
 * data storage, so callers in any dimension share one object. The storage builds that object with
 * the no-arg constructor or with load, and writes it back through save once a mutator has called
 * setDirty.
 */
package com.melrovan.ultraman.data;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 等离子火花塔数据存储
 * 跟踪等离子火花塔的建造状态和已完成的片段
 */
public class PlasmaSparkTowerData extends SavedData {
    
    /**
     * Key the storage files this data under; changing it makes existing worlds start from a fresh,
     * empty instance.
     */
    private static final String DATA_NAME = "ultraman_land_of_light_plasma_tower";
    private static final String TAG_PLACED = "Placed";
    private static final String TAG_STARTED = "Started";
    private static final String TAG_COMPLETED_PIECES = "CompletedPieces";
    
    private boolean placed = false;
    private boolean started = false;
    /**
     * Being a set, recording the same piece id twice leaves a single entry; its iteration order,
     * and so the saved list order, is unspecified.
     */
    private final Set<String> completedPieces = new HashSet<>();
    
    /**
     * 获取或创建数据实例
     */
    public static PlasmaSparkTowerData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        PlasmaSparkTowerData::new,
                        PlasmaSparkTowerData::load
                ),
                DATA_NAME
        );
    }
    
    /**
     * 从NBT加载数据
     */
    public static PlasmaSparkTowerData load(CompoundTag tag, HolderLookup.Provider provider) {
        PlasmaSparkTowerData data = new PlasmaSparkTowerData();
        data.placed = tag.getBoolean(TAG_PLACED);
        data.started = tag.getBoolean(TAG_STARTED);
        
        // Asking for a string-typed list yields an empty list when the key is absent, so a tag
        // without pieces loads with none completed.
        ListTag piecesList = tag.getList(TAG_COMPLETED_PIECES, Tag.TAG_STRING);
        for (int i = 0; i < piecesList.size(); i++) {
            data.completedPieces.add(piecesList.getString(i));
        }
        
        return data;
    }
    
    /**
     * 保存数据到NBT
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean(TAG_PLACED, placed);
        tag.putBoolean(TAG_STARTED, started);
        
        ListTag piecesList = new ListTag();
        for (String piece : completedPieces) {
            piecesList.add(StringTag.valueOf(piece));
        }
        tag.put(TAG_COMPLETED_PIECES, piecesList);
        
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
    
    /**
     * Returns the backing set itself, not a copy; changes made through it are not marked dirty, so
     * record pieces with addCompletedPiece.
     */
    public Set<String> getCompletedPieces() {
        return completedPieces;
    }
    
    public void addCompletedPiece(String pieceId) {
        completedPieces.add(pieceId);
        setDirty();
    }
    
    public boolean isPieceCompleted(String pieceId) {
        return completedPieces.contains(pieceId);
    }
}
