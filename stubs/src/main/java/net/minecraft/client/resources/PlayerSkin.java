// Stand-in for the host's PlayerSkin (skeleton; members follow the mod's calls).
package net.minecraft.client.resources;

public class PlayerSkin {
    public static class Model {
    }
}
