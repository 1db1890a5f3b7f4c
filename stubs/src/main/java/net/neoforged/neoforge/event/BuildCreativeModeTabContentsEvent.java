// Stand-in for the host's BuildCreativeModeTabContentsEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent {
}
