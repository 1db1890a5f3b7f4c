// Stand-in for Minecraft's ContextAwarePredicate: a condition on an advancement's context; the stand-in's always holds.
package net.minecraft.advancements.critereon;

public class ContextAwarePredicate {
}
