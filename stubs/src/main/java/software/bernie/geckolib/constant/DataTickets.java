// Stand-in for GeckoLib's DataTickets: the ticket keys the mod sets and reads on an AnimationState.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    public static final DataTicket<Entity> ENTITY = new DataTicket<>("entity", Entity.class);
    public static final DataTicket<net.minecraft.world.item.ItemStack> ITEMSTACK = new DataTicket<>("itemstack", net.minecraft.world.item.ItemStack.class);

    private DataTickets() {
    }
}
