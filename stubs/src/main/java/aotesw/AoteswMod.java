// Stand-in for the other mod "aotesw" that the mod names by id: its ids registered as plain mobs and plain items.
// The start loads it only when asked (system property aotesw=true); otherwise ModList.isLoaded("aotesw") is false.
package aotesw;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("aotesw")
public class AoteswMod {
    public static final String MODID = "aotesw";

    public AoteswMod(IEventBus modBus) {
        DeferredRegister<EntityType<?>> entities = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
        for (String id : new String[] {"keml", "agr", "sc_1", "aotezhans", "fatherultra", "zba", "zba_2", "zba_3", "zba_4", "zba_5"}) {
            entities.register(id, () -> EntityType.Builder.<Kaiju>of(Kaiju::new, MobCategory.MONSTER).sized(1.0F, 2.0F).build(id));
        }
        entities.register(modBus);
        DeferredRegister.Items items = DeferredRegister.createItems(MODID);
        for (String id : new String[] {"gighuizhang", "tujian_1", "zzhandouzhaoh"}) {
            items.register(id, () -> new Item(new Item.Properties()));
        }
        items.register(modBus);
    }

    /** A plain mob: the host's monster with its default attributes. */
    public static class Kaiju extends Monster {
        public Kaiju(EntityType<? extends Kaiju> type, Level level) {
            super(type, level);
        }
    }
}
