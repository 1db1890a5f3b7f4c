package com.melrovan.ultraman.world.structure;

import com.melrovan.ultraman.registry.ModStructures;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A single Circle Arms block resting on the surface, at a random column of the chosen chunk.
 * Only the usual structure settings are read from its JSON.
 */
public class CircleArmsStructure extends Structure {
    public static final MapCodec<CircleArmsStructure> CODEC = simpleCodec(CircleArmsStructure::new);

    public CircleArmsStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        int x = context.chunkPos().x * 16 + context.random().nextInt(16);
        int z = context.chunkPos().z * 16 + context.random().nextInt(16);
        // The base height is the first air block of the column, so the block sits on the ground.
        int y = context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE,
                context.heightAccessor(), context.randomState());
        if (y <= context.heightAccessor().getMinBuildHeight()) {
            return Optional.empty();
        }
        BlockPos pos = new BlockPos(x, y, z);
        return Optional.of(new Structure.GenerationStub(pos,
                builder -> builder.addPiece(new CircleArmsStructurePiece(pos))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.CIRCLE_ARMS_TYPE.get();
    }
}
