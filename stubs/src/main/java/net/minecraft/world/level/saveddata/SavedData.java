// Stand-in for the host's SavedData (skeleton; members follow the mod's calls).
package net.minecraft.world.level.saveddata;

public class SavedData {
    public static class Factory {
    }
}
