// Stand-in for the host's ItemTossEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity.item;

public class ItemTossEvent {
}
