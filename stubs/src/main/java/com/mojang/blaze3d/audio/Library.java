// Stand-in for the host's Library (skeleton; members follow the mod's calls).
package com.mojang.blaze3d.audio;

public class Library {
}
