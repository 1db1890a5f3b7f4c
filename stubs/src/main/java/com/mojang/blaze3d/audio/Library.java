// Stand-in for Minecraft's audio Library: the mod only names its logger; there is no audio output.
package com.mojang.blaze3d.audio;

public class Library {
}
