// Stand-in for GeckoLib's BoneSnapshot: a copy of a bone's rotation and scale at one moment.
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.cache.object.GeoBone;

public class BoneSnapshot {
    private final float rotX;
    private final float rotY;
    private final float rotZ;
    private final float scaleX;
    private final float scaleY;
    private final float scaleZ;

    /**
     * No position is copied, unlike GeckoLib's snapshot, which also records the bone's offsets.
     */
    public BoneSnapshot(GeoBone bone) {
        this.rotX = bone.getRotX();
        this.rotY = bone.getRotY();
        this.rotZ = bone.getRotZ();
        this.scaleX = bone.getScaleX();
        this.scaleY = bone.getScaleY();
        this.scaleZ = bone.getScaleZ();
    }

    public float getRotX() {
        return this.rotX;
    }

    public float getRotY() {
        return this.rotY;
    }

    public float getRotZ() {
        return this.rotZ;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getScaleZ() {
        return this.scaleZ;
    }
}
