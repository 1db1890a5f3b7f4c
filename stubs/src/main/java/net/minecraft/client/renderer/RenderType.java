// Stand-in for Minecraft's RenderType: a named render state with vertex format and mode; the factories return one instance per name and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * bufferSize, affectsCrumbling and sortOnUpload are ignored here, while Minecraft keeps them
     * on the render type.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    private static RenderType cached(String name, ResourceLocation texture) {
        String key = texture == null ? name : name + "[" + texture + "]";
        // Every cached type gets NEW_ENTITY vertices in quads and empty setup, whereas in
        // Minecraft gui and lightning use POSITION_COLOR vertices.
        return CACHE.computeIfAbsent(key, k -> new RenderType(k, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, false, true, () -> { }, () -> { }));
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return cached("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return cached("entity_translucent_emissive", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return cached("eyes", texture);
    }

    public static RenderType gui() {
        return cached("gui", null);
    }

    public static RenderType lightning() {
        return cached("lightning", null);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The CompositeState is dropped, so its shards never reach the render type, unlike
        // Minecraft, which keeps the state and sets it up when drawing.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public static final class CompositeState {
        private final List<RenderStateShard> states;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private final List<RenderStateShard> states = new ArrayList<>();

            public Builder setShaderState(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setTextureState(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setTransparencyState(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setCullState(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setLightmapState(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setOverlayState(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(states), outline);
            }
        }
    }
}
