// Stand-in for the host's RenderNameTagEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class RenderNameTagEvent {
}
