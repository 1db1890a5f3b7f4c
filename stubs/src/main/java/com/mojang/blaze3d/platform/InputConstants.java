// Stand-in for the host's InputConstants (skeleton; members follow the mod's calls).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Type<T> {
    }
}
