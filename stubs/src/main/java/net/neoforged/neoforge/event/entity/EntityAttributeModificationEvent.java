// Stand-in for the host's EntityAttributeModificationEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity;

public class EntityAttributeModificationEvent {
}
