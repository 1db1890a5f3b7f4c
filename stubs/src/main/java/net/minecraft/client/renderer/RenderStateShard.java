// Stand-in for Minecraft's RenderStateShard: a named piece of render state (shader, texture, blending...); sets up nothing.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Setup and clear runnables are kept but never run, unlike Minecraft's setupRenderState and
 * clearRenderState; the built-in shards' runnables are all empty.
 */
public class RenderStateShard {
    protected static final RenderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER =
            new RenderStateShard("rendertype_entity_translucent_emissive_shader", () -> { }, () -> { });
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency", () -> { }, () -> { });
    protected static final RenderStateShard ADDITIVE_TRANSPARENCY = new RenderStateShard("additive_transparency", () -> { }, () -> { });
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull", () -> { }, () -> { });
    protected static final RenderStateShard LIGHTMAP = new RenderStateShard("lightmap", () -> { }, () -> { });
    protected static final RenderStateShard OVERLAY = new RenderStateShard("overlay", () -> { }, () -> { });

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored here, unlike Minecraft.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> { }, () -> { });
            this.texture = texture;
        }

        @Override
        public String toString() {
            return name + "[" + texture + "]";
        }
    }
}
