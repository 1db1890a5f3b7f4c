// Stand-in for the host's EntityModel (skeleton; members follow the mod's calls).
package net.minecraft.client.model;

public class EntityModel<T> {
}
