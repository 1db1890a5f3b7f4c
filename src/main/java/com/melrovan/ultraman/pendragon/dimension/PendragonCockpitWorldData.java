/*
 * Persists, in the cockpit level's saved data, which room each cockpit ID owns and the last ship
 * position recorded for it. Rooms sit on a grid of 80 blocks, four layers high starting at Y 64.
 * allocateNewRoom walks outward from the origin to the first free cell, and findCockpitByRoomPos
 * maps a room coordinate back to its owner. save writes one compound per room, adding the tracked
 * position fields when present, and load reads the same keys back.
 */
package com.melrovan.ultraman.pendragon.dimension;

import com.melrovan.ultraman.registry.ModDimensions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * 驾驶舱维度数据管理
 * 记录驾驶舱ID → 房间坐标映射
 */
public class PendragonCockpitWorldData extends SavedData {
    
    private static final String DATA_NAME = "pendragon_cockpit_data";
    private static final int ROOM_SPACING = 80; // 房间间距
    
    /**
     * A BiMap keeps room cells unique across cockpits. Guava's put rejects a value already mapped
     * to another key, which is why allocateNewRoom checks containsValue first.
     */
    private final BiMap<UUID, RoomPos> allocatedRooms = HashBiMap.create();
    private final Map<UUID, PendragonTrackedPos> trackedPendragonPos = new HashMap<>();
    
    public static PendragonCockpitWorldData get(MinecraftServer server) {
        // When the cockpit level is absent, a fresh empty instance is returned that no data
        // storage holds, so its contents last only as long as the caller keeps it.
        ServerLevel world = server.getLevel(ModDimensions.PENDRAGON_COCKPIT_LEVEL);
        if (world != null) {
            return world.getDataStorage().computeIfAbsent(
                new Factory<>(
                    PendragonCockpitWorldData::new,
                    PendragonCockpitWorldData::load
                ),
                DATA_NAME
            );
        }
        return new PendragonCockpitWorldData();
    }
    
    public static PendragonCockpitWorldData load(CompoundTag nbt, HolderLookup.Provider provider) {
        PendragonCockpitWorldData data = new PendragonCockpitWorldData();
        
        // Type 10 is the compound tag type, so only compound entries are returned. Entries without
        // a CockpitId are skipped.
        ListTag roomsNbt = nbt.getList("Rooms", 10);
        for (Tag elem : roomsNbt) {
            CompoundTag roomNbt = (CompoundTag) elem;
            
            if (roomNbt.hasUUID("CockpitId")) {
                UUID id = roomNbt.getUUID("CockpitId");
                int x = roomNbt.getInt("PosX");
                int y = roomNbt.getInt("PosY");
                int z = roomNbt.getInt("PosZ");
                data.allocatedRooms.put(id, new RoomPos(x, y, z));
                
                // 加载盘龙追踪信息
                if (roomNbt.contains("PendragonDim")) {
                    String dimStr = roomNbt.getString("PendragonDim");
                    ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimStr));
                    double px = roomNbt.getDouble("PendragonX");
                    double py = roomNbt.getDouble("PendragonY");
                    double pz = roomNbt.getDouble("PendragonZ");
                    data.trackedPendragonPos.put(id, new PendragonTrackedPos(dim, new Vec3(px, py, pz)));
                }
            }
        }
        return data;
    }
    
    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        ListTag roomsNbt = new ListTag();
        
        for (Map.Entry<UUID, RoomPos> entry : allocatedRooms.entrySet()) {
            CompoundTag roomNbt = new CompoundTag();
            roomNbt.putUUID("CockpitId", entry.getKey());
            roomNbt.putInt("PosX", entry.getValue().x);
            roomNbt.putInt("PosY", entry.getValue().y);
            roomNbt.putInt("PosZ", entry.getValue().z);
            
            // 保存盘龙追踪信息
            PendragonTrackedPos tracked = trackedPendragonPos.get(entry.getKey());
            // Tracked positions are written only inside a room entry, so one kept for an ID with
            // no allocated room is not saved.
            if (tracked != null && tracked.dimension != null && tracked.pos != null) {
                roomNbt.putString("PendragonDim", tracked.dimension.location().toString());
                roomNbt.putDouble("PendragonX", tracked.pos.x);
                roomNbt.putDouble("PendragonY", tracked.pos.y);
                roomNbt.putDouble("PendragonZ", tracked.pos.z);
            }
            
            roomsNbt.add(roomNbt);
        }
        
        nbt.put("Rooms", roomsNbt);
        return nbt;
    }
    
    @Nullable
    public RoomPos getAllocatedRoom(UUID cockpitId) {
        return allocatedRooms.get(cockpitId);
    }
    
    public RoomPos allocateNewRoom(UUID cockpitId) {
        // An ID that already owns a room gets that same room back, and nothing is marked dirty.
        RoomPos existing = allocatedRooms.get(cockpitId);
        if (existing != null) {
            return existing;
        }
        
        int x = 0, y = 0, z = 0;
        int ring = 0;
        RoomPos pos = new RoomPos(x, y, z);
        
        // 按螺旋顺序寻找空闲房间，每个水平位置叠放4层
        while (allocatedRooms.containsValue(pos)) {
            if (y < 3) {
                y++;
            } else {
                y = 0;
                if (x == ring) {
                    ring++;
                    x = ring - 1;
                    z = 1;
                } else if (z == ring) {
                    z--;
                    x = -1;
                } else if (x == -ring) {
                    x++;
                    z = -1;
                } else if (z == -ring) {
                    z++;
                    x = 1;
                } else if (x > 0 && z > 0) {
                    x--;
                    z++;
                } else if (x < 0 && z > 0) {
                    x--;
                    z--;
                } else if (x < 0 && z < 0) {
                    x++;
                    z--;
                } else if (x > 0 && z < 0) {
                    x++;
                    z++;
                }
            }
            pos = new RoomPos(x, y, z);
        }
        
        allocatedRooms.put(cockpitId, pos);
        // setDirty makes the data storage write this data on its next save.
        setDirty();
        return pos;
    }
    
    public void rememberPendragonPosition(UUID cockpitId, ResourceKey<Level> dimension, Vec3 pos) {
        trackedPendragonPos.put(cockpitId, new PendragonTrackedPos(dimension, pos));
        setDirty();
    }

    @Nullable
    public PendragonTrackedPos getPendragonPosition(UUID cockpitId) {
        return trackedPendragonPos.get(cockpitId);
    }

    @Nullable
    public UUID findCockpitByRoomPos(int roomX, int roomY, int roomZ) {
        for (Map.Entry<UUID, RoomPos> entry : allocatedRooms.entrySet()) {
            RoomPos pos = entry.getValue();
            if (pos.x == roomX && pos.y == roomY && pos.z == roomZ) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    // 房间坐标（相对于维度中心）
    public static class RoomPos {
        public final int x, y, z;
        
        public RoomPos(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
        
        public BlockPos getWorldPos() {
            // Converts a room to its block corner: room (1,2,-1) gives (80, 224, -80).
            // PendragonCockpitExitHandler inverts this with floorDiv by 80 and (y - 64) / 80, so
            // these constants must change together.
            return new BlockPos(x * ROOM_SPACING, 64 + y * ROOM_SPACING, z * ROOM_SPACING);
        }
        
        public Vec3 getCenterPos() {
            BlockPos corner = getWorldPos();
            // Offsets from the corner into the placed structure. Corner (80,224,-80) gives a spawn
            // point of (122, 234, -50).
            return new Vec3(corner.getX() + 42, corner.getY() + 10, corner.getZ() + 30);
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj instanceof RoomPos other) {
                return x == other.x && y == other.y && z == other.z;
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            // Uses the same three fields as equals, which HashBiMap lookups and containsValue
            // depend on.
            return (y + z * 31) * 31 + x;
        }
    }
    
    public static class PendragonTrackedPos {
        public final ResourceKey<Level> dimension;
        public final Vec3 pos;
        
        public PendragonTrackedPos(ResourceKey<Level> dimension, Vec3 pos) {
            this.dimension = dimension;
            this.pos = pos;
        }
    }
}
