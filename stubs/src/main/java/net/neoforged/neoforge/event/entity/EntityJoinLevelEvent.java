// Stand-in for the host's EntityJoinLevelEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
