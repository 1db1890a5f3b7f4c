// Stand-in for the host's Camera (skeleton; members follow the mod's calls).
package net.minecraft.client;

public class Camera {
}
