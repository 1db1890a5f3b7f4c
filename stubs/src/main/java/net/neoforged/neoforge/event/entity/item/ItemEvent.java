// Stand-in for NeoForge's ItemEvent: base of the events about a dropped item entity.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class ItemEvent extends EntityEvent {
    private final ItemEntity entityItem;

    protected ItemEvent(ItemEntity itemEntity) {
        super(itemEntity);
        this.entityItem = itemEntity;
    }

    @Override
    public ItemEntity getEntity() {
        return entityItem;
    }
}
