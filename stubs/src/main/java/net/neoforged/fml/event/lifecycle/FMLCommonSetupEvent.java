// Stand-in for the host's FMLCommonSetupEvent (skeleton; members follow the mod's calls).
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
