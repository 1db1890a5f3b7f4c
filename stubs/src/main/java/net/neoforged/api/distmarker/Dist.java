// Stand-in for the host's Dist (skeleton; members follow the mod's calls).
package net.neoforged.api.distmarker;

public class Dist {
}
