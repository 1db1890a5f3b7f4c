// Stand-in for the host's ItemStackHandler (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.items;

public class ItemStackHandler {
}
