// Stand-in for Minecraft's TextureSheetParticle: a camera-facing quad of quadSize drawn with one sprite of its set; keeps the sprite; its
// quad's four vertices go into the buffer, which draws nothing.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected float quadSize = 0.1f;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** Picks the sprite of the set matching this particle's age through its lifetime. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (this.isAlive()) {
            this.sprite = sprites.get(this.age, this.lifetime);
        }
    }

    /** The quad facing the camera at this frame's position, quadSize out from it, with its alpha and light. */
    @Override
    public void render(com.mojang.blaze3d.vertex.VertexConsumer buffer, net.minecraft.client.Camera camera, float partialTick) {
        net.minecraft.world.phys.Vec3 at = camera.getPosition();
        float cx = (float) (xo + (x - xo) * partialTick - at.x), cy = (float) (yo + (y - yo) * partialTick - at.y), cz = (float) (zo + (z - zo) * partialTick - at.z);
        int light = getLightColor(partialTick);
        for (int corner = 0; corner < 4; corner++) {
            buffer.addVertex(cx + (corner < 2 ? -quadSize : quadSize), cy + (corner % 3 == 0 ? -quadSize : quadSize), cz)
                    .setColor(1f, 1f, 1f, alpha).setLight(light);
        }
    }
}
