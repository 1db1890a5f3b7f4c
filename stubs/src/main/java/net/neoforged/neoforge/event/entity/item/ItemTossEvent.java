// Stand-in for NeoForge's ItemTossEvent: a player threw an item out; cancelling keeps it from dropping.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemTossEvent extends ItemEvent implements ICancellableEvent {
    private final Player player;

    public ItemTossEvent(ItemEntity itemEntity, Player player) {
        super(itemEntity);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
