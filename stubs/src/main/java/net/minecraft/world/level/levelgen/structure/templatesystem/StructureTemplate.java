// Stand-in for Minecraft's StructureTemplate: a structure's size and its palettes of block infos (relative
// position, state, block entity data), read from structure NBT; placeInWorld puts the first palette at a position.
// The mod reads the field `palettes` directly.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    public final List<Palette> palettes = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return size;
    }

    /**
     * Reads the structure NBT: "size" [x, y, z], "palette" (block "Name" entries) and "blocks" ("pos" [x, y, z],
     * "state" palette index, optional "nbt").
     */
    public void load(CompoundTag tag) {
        palettes.clear();
        ListTag sizeTag = tag.getList("size", 3);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        ListTag paletteTag = tag.getList("palette", 10);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(paletteTag.getCompound(i).getString("Name")));
            states.add(block.defaultBlockState());
        }
        List<StructureBlockInfo> infos = new ArrayList<>();
        ListTag blocksTag = tag.getList("blocks", 10);
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag entry = blocksTag.getCompound(i);
            ListTag posTag = entry.getList("pos", 3);
            BlockPos pos = new BlockPos(posTag.getInt(0), posTag.getInt(1), posTag.getInt(2));
            int index = entry.getInt("state");
            if (index < 0 || index >= states.size()) {
                continue;
            }
            CompoundTag nbt = entry.contains("nbt") ? entry.getCompound("nbt") : null;
            infos.add(new StructureBlockInfo(pos, states.get(index), nbt));
        }
        palettes.add(new Palette(infos));
    }

    /** Sets each block of the first palette at pos plus its offset and loads the block entity data it carries. */
    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (palettes.isEmpty()) {
            return false;
        }
        for (StructureBlockInfo info : palettes.get(0).blocks()) {
            BlockPos at = pos.offset(info.pos());
            level.setBlock(at, info.state(), flags);
            BlockEntity blockEntity = level.getBlockEntity(at);
            if (info.nbt() != null && blockEntity != null) {
                blockEntity.loadWithComponents(info.nbt(), level.registryAccess());
            }
        }
        return true;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        public Palette(List<StructureBlockInfo> blocks) {
            this.blocks = blocks;
        }

        public List<StructureBlockInfo> blocks() {
            return blocks;
        }
    }
}
