// Stand-in for the host's DeltaTracker (skeleton; members follow the mod's calls).
package net.minecraft.client;

public class DeltaTracker {
}
