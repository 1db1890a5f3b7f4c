// Stand-in for the host's Axis (skeleton; members follow the mod's calls).
package com.mojang.math;

public class Axis {
    public static class YP {
    }
    public static class ZP {
    }
}
