// Stand-in for the host's ModelPart (skeleton; members follow the mod's calls).
package net.minecraft.client.model.geom;

public class ModelPart {
    public static class Cube {
    }
    public static class Polygon {
    }
    public static class Vertex {
    }
}
