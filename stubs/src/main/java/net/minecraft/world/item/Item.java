// Stand-in for Minecraft's Item: keeps the stack size, durability and attribute modifiers its Properties set; use and
// the other hooks the mod overrides return the host's plain defaults.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbility;

public class Item implements ItemLike {
    /** Reach of getPlayerPOVHitResult, the survival block interaction range. */
    private static final double POV_REACH = 4.5;
    private static final double POV_STEP = 0.05;

    /** Each block's item, filled as BlockItems are made. */
    public static final java.util.Map<net.minecraft.world.level.block.Block, Item> BY_BLOCK = new java.util.HashMap<>();

    final int maxStackSize;
    final int maxDamage;
    final ItemAttributeModifiers attributeModifiers;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.attributeModifiers = properties.attributeModifiers;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static Item byBlock(net.minecraft.world.level.block.Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Called when the player uses the item on a living entity that did not handle the click itself. */
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        return false;
    }

    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return true;
    }

    public int getEnchantmentValue() {
        return 0;
    }

    public boolean canPerformAction(ItemStack stack, ItemAbility itemAbility) {
        return false;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    /**
     * Walks the player's look ray in small steps and returns the first non-air block, hit on the face the ray
     * entered through; a miss at the end of reach otherwise. Fluids are not told apart from other blocks.
     */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluidMode) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        BlockPos previous = BlockPos.containing(eye);
        for (double d = 0.0; d <= POV_REACH; d += POV_STEP) {
            Vec3 point = eye.add(look.scale(d));
            BlockPos pos = BlockPos.containing(point);
            if (!level.getBlockState(pos).isAir()) {
                return new BlockHitResult(point, enteredFace(previous, pos, look), pos, false);
            }
            previous = pos;
        }
        Vec3 end = eye.add(look.scale(POV_REACH));
        return BlockHitResult.miss(end, enteredFace(previous, previous, look), BlockPos.containing(end));
    }

    private static Direction enteredFace(BlockPos from, BlockPos to, Vec3 look) {
        if (to.getX() != from.getX()) {
            return to.getX() > from.getX() ? Direction.WEST : Direction.EAST;
        }
        if (to.getY() != from.getY()) {
            return to.getY() > from.getY() ? Direction.DOWN : Direction.UP;
        }
        if (to.getZ() != from.getZ()) {
            return to.getZ() > from.getZ() ? Direction.NORTH : Direction.SOUTH;
        }
        // Started inside the block: the face opposite the dominant look axis.
        double ax = Math.abs(look.x), ay = Math.abs(look.y), az = Math.abs(look.z);
        if (ax >= ay && ax >= az) {
            return look.x > 0 ? Direction.WEST : Direction.EAST;
        }
        if (ay >= az) {
            return look.y > 0 ? Direction.DOWN : Direction.UP;
        }
        return look.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributeModifiers;
    }

    /** What the tooltip is built against; the stand-in carries nothing in it. */
    public interface TooltipContext {
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage = 0;
        ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** A damageable item always stacks to 1. */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributeModifiers) {
            this.attributeModifiers = attributeModifiers;
            return this;
        }
    }
}
