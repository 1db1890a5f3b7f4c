// Stand-in for the host's RenderArmEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class RenderArmEvent {
}
