// Stand-in for the host's FMLEnvironment (skeleton; members follow the mod's calls).
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
