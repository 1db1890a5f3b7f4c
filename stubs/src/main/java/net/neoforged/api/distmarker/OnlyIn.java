// Stand-in for the host's OnlyIn (skeleton; members follow the mod's calls).
package net.neoforged.api.distmarker;

public class OnlyIn {
}
