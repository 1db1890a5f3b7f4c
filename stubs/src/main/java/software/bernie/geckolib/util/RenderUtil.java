// Stand-in for GeckoLib's RenderUtil: moves a pose to a bone's position (model units of 1/16 block).
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {
    }

    public static void translateMatrixToBone(PoseStack poseStack, GeoBone bone) {
        poseStack.translate(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
    }
}
