// Stand-in for the host's ModList (skeleton; members follow the mod's calls).
package net.neoforged.fml;

public class ModList {
}
