// Stand-in for the host's Holder (skeleton; members follow the mod's calls).
package net.minecraft.core;

public class Holder<T> {
    public static class Reference {
    }
}
