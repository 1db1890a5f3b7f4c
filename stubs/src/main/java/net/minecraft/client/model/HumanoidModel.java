// Stand-in for the host's HumanoidModel (skeleton; members follow the mod's calls).
package net.minecraft.client.model;

public class HumanoidModel<T> {
}
