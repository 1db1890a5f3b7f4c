// Stand-in for Minecraft's Animal: an ageable mob that eats its food items; feeding puts it in love.
package net.minecraft.world.entity.animal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public abstract boolean isFood(ItemStack stack);

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Unlike Minecraft, feeding a baby here falls through to PASS instead of using the item
        // and ageing the baby up, and an adult's breeding cooldown (its age) is not checked.
        if (isFood(stack) && !isBaby() && !isInLove()) {
            if (!player.hasInfiniteMaterials()) {
                stack.shrink(1);
            }
            inLove = 600;
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void tick() {
        super.tick();
        if (inLove > 0) {
            inLove--;
        }
    }
}
