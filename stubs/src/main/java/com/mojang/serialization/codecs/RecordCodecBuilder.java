// Stand-in for the host's RecordCodecBuilder (skeleton; members follow the mod's calls).
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
