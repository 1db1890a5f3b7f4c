// Stand-in for the host's IMenuTypeExtension (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.common.extensions;

public class IMenuTypeExtension {
}
