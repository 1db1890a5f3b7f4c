// Stand-in for the host's FoodData (skeleton; members follow the mod's calls).
package net.minecraft.world.food;

public class FoodData {
}
