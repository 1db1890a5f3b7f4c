// Stand-in for Minecraft's Zombie: a plain monster kind (minecraft:zombie), the mob whose loot the mod's loot
// modifier adds to.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public static final EntityType<Zombie> TYPE =
            EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("zombie");

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }
}
