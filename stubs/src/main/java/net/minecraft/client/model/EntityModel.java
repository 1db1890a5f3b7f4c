// Stand-in for Minecraft's EntityModel: the base of entity models; keeps nothing of its own.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
