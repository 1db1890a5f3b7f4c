// Stand-in for Minecraft's BlockBehaviour: the block's Properties (map colour, strength, occlusion, collision,
// light, liquid) and BlockStateBase, the per-state answers (air, solid, hardness, collision shape) derived from them.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Every state answer is read straight from Properties flags, so collision alone makes a state
 * solid, motion-blocking, suffocating and a full-cube collider. Minecraft instead derives these
 * answers from the block's shapes and its own predicates, and gives cobweb a separate case in
 * blocksMotion. Any liquid block yields water. No state method here reads the light level, map
 * colour or blast resistance.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) {
        return net.minecraft.world.level.block.RenderShape.MODEL;
    }

    /** Right-click on the block with nothing used from the hand; PASS unless the block says otherwise. */
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hitResult) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        float explosionResistance;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;
        boolean liquid;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties strength(float strength) {
            this.destroyTime = strength;
            this.explosionResistance = strength;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        /** The block holds water (its fluid state). */
        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        private static final VoxelShape FULL_BLOCK = Shapes.create(new AABB(0, 0, 0, 1, 1, 1));

        protected final Block owner;

        protected BlockStateBase(Block owner) {
            this.owner = owner;
        }

        private Properties props() {
            return ((BlockBehaviour) owner).properties;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean isAir() {
            return props().isAir;
        }

        /** The block's hardness: how long a hand takes to break it (0: at once, -1: never). */
        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return props().destroyTime;
        }

        public boolean blocksMotion() {
            return props().hasCollision;
        }

        public boolean isSolid() {
            return props().hasCollision;
        }

        public boolean canBeReplaced() {
            return props().replaceable;
        }

        public boolean isSolidRender(BlockGetter level, BlockPos pos) {
            return props().canOcclude && props().hasCollision;
        }

        public boolean isSuffocating(BlockGetter level, BlockPos pos) {
            return props().hasCollision;
        }



        /** A right-click on this block with nothing used from the hand: the block's useWithoutItem. */
        public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level,
                net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hitResult) {
            return owner.useWithoutItem((BlockState) this, level, hitResult.getBlockPos(), player, hitResult);
        }

        public FluidState getFluidState() {
            return props().liquid ? FluidState.WATER : FluidState.EMPTY;
        }

        /** A full unit cube for blocks with collision, an empty shape for the others. */
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return props().hasCollision ? FULL_BLOCK : Shapes.empty();
        }
    }
}
