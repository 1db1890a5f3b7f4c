// Stand-in for the host's PoseStack (skeleton; members follow the mod's calls).
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static class Pose {
    }
}
