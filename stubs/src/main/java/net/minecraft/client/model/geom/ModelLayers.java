// Stand-in for the host's ModelLayers (skeleton; members follow the mod's calls).
package net.minecraft.client.model.geom;

public class ModelLayers {
}
