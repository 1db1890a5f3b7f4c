// Stand-in for the host's PlayerModel (skeleton; members follow the mod's calls).
package net.minecraft.client.model;

public class PlayerModel<T> {
}
