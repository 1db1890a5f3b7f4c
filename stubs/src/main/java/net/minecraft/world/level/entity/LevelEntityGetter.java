// Stand-in for Minecraft's LevelEntityGetter: looks up a level's entities by id or UUID, or all of them.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface LevelEntityGetter<T> {
    T get(int id);

    T get(UUID uuid);

    Iterable<T> getAll();
}
