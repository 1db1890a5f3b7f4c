// Stand-in for the host's FMLClientSetupEvent (skeleton; members follow the mod's calls).
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
