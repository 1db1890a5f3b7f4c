// Stand-in for the host's INBTSerializable (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.common.util;

public interface INBTSerializable<T> {
}
