// Stand-in for the host's RenderSystem (skeleton; members follow the mod's calls).
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
