// Stand-in for Minecraft's EntityDataSerializer: names the kind of value a synched accessor holds.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {
}
