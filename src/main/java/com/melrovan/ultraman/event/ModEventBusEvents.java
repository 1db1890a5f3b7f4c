package com.melrovan.ultraman.event;

import com.melrovan.ultraman.entity.GutsWing1Entity;
import com.melrovan.ultraman.entity.GutsWing2Entity;
import com.melrovan.ultraman.entity.LightSpiritEntity;
import com.melrovan.ultraman.entity.PlasmaType100Entity;
import com.melrovan.ultraman.entity.SherlockCarEntity;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.melrovan.ultraman.entity.ThunderSprintTrailEntity;
import com.melrovan.ultraman.entity.UltramanEntity;
import com.melrovan.ultraman.entity.special.GaiaPhantomEntity;
import com.melrovan.ultraman.registry.ModEntities;

import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/**
 * Mod-bus handlers. UltramanMod adds registerAttributes as a listener on the mod event bus.
 */
public class ModEventBusEvents {

    /**
     * Every living entity type of the mod needs its attributes here, or it can't be spawned. The
     * other entity types (projectiles, orbs, barrier, rift, Leonixon rage) are plain entities.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.ULTRAMAN.get(), UltramanEntity.createAttributes().build());
        event.put(ModEntities.THUNDER_SPRINT_TRAIL.get(), ThunderSprintTrailEntity.createAttributes().build());
        event.put(ModEntities.LIGHT_SPIRIT.get(), LightSpiritEntity.createAttributes().build());
        event.put(ModEntities.GUTS_WING_1.get(), GutsWing1Entity.createAttributes().build());
        event.put(ModEntities.GUTS_WING_2.get(), GutsWing2Entity.createAttributes().build());
        event.put(ModEntities.PLASMA_TYPE_100.get(), PlasmaType100Entity.createAttributes().build());
        event.put(ModEntities.SHERLOCK_CAR.get(), SherlockCarEntity.createAttributes().build());
        event.put(ModEntities.SPACE_PENDRAGON.get(), SpacePendragonEntity.createAttributes().build());
        event.put(ModEntities.GAIA_PHANTOM.get(), GaiaPhantomEntity.createAttributes().build());
    }
}
