// Stand-in for Minecraft's EnderDragonPart: one hit box of an ender dragon; knows its dragon.
package net.minecraft.world.entity.boss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Unlike Minecraft's part, hurting this part does not pass the damage on to its dragon.
 */
public class EnderDragonPart extends PartEntity<EnderDragon> {
    public final EnderDragon parentMob;
    public final String name;

    public EnderDragonPart(EnderDragon parentMob, String name) {
        super(parentMob);
        this.parentMob = parentMob;
        this.name = name;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
