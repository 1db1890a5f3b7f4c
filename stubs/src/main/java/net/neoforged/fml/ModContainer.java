// Stand-in for the host's ModContainer (skeleton; members follow the mod's calls).
package net.neoforged.fml;

public class ModContainer {
}
