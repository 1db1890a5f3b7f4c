/*
 * Tracks, for the whole server, which player UUID owns each form id and a pool of default forms
 * still free to hand out. Both live on one overworld-stored instance fetched through get.
 * Ownership changes go through setOwner, removeOwner and removePlayer, while popRandomLightCountry
 * and takeSpecificLightCountry draw from the pool. A refill adds only default forms found neither
 * in the ownership map nor in the pool, and every mutation marks the data dirty so save writes it
 * out.
 */
package com.melrovan.ultraman.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;

public class UltramanGlobalData extends SavedData {
    private static final String DATA_NAME = "ultraman_global_data";
    private static final String TAG_OWNERSHIPS = "ownerships";
    private static final String TAG_LIGHT_COUNTRY_POOL = "light_country_pool";

    /**
     * Candidate forms for the pool; a refill puts one back only while no player owns it.
     */
    private static final String[] DEFAULT_LIGHT_FORMS = new String[] {
            "ultraman_first_normal",
            "ultraman_seven_normal",
            "ultraman_jack_normal",
            "ultraman_ace_normal",
            "ultraman_taro_normal",
            "ultraman_leo_normal",
            "ultraman_zoffy_normal"
    };

    /**
     * Keyed by form id, so each form has at most one owner while one player may own several forms.
     */
    private final Map<String, UUID> ownerships = new HashMap<>();
    private final List<String> lightCountryPool = new ArrayList<>();

    public static UltramanGlobalData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(UltramanGlobalData::new, UltramanGlobalData::load),
                DATA_NAME
        );
    }

    public static UltramanGlobalData load(CompoundTag nbt, HolderLookup.Provider provider) {
        UltramanGlobalData data = new UltramanGlobalData();
        if (nbt.contains(TAG_OWNERSHIPS)) {
            ListTag list = nbt.getList(TAG_OWNERSHIPS, Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                // Each entry is a compound holding the form id under "form" and the owner UUID
                // under "uuid", matching what save writes.
                CompoundTag entry = list.getCompound(i);
                String formId = entry.getString("form");
                UUID uuid = entry.getUUID("uuid");
                data.ownerships.put(formId, uuid);
            }
        }
        if (nbt.contains(TAG_LIGHT_COUNTRY_POOL)) {
            ListTag list = nbt.getList(TAG_LIGHT_COUNTRY_POOL, Tag.TAG_STRING);
            for (Tag t : list) {
                if (t instanceof StringTag st) {
                    data.lightCountryPool.add(st.getAsString());
                }
            }
        }
        // An empty pool is refilled with the default forms that nobody owns yet.
        if (data.lightCountryPool.isEmpty()) {
            data.refillLightCountryPoolIfMissing();
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Map.Entry<String, UUID> entry : ownerships.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("form", entry.getKey());
            entryTag.putUUID("uuid", entry.getValue());
            list.add(entryTag);
        }
        nbt.put(TAG_OWNERSHIPS, list);

        ListTag poolList = new ListTag();
        for (String form : lightCountryPool) {
            poolList.add(StringTag.valueOf(form));
        }
        nbt.put(TAG_LIGHT_COUNTRY_POOL, poolList);

        return nbt;
    }

    public boolean isTaken(String formId) {
        return ownerships.containsKey(formId);
    }

    public UUID getOwner(String formId) {
        return ownerships.get(formId);
    }

    public void setOwner(String formId, UUID playerUUID) {
        ownerships.put(formId, playerUUID);
        setDirty();
    }

    public void removeOwner(String formId) {
        ownerships.remove(formId);
        setDirty();
    }

    public void removePlayer(UUID playerUUID) {
        // Drops every form this player holds by filtering the map's values view; the data is
        // marked dirty even when the player owned nothing.
        ownerships.values().removeIf(uuid -> uuid.equals(playerUUID));
        setDirty();
    }

    public boolean isLightCountryPoolEmpty() {
        return lightCountryPool.isEmpty();
    }

    public boolean takeSpecificLightCountry(String formId) {
        if (formId == null) {
            return false;
        }
        // Removes only the first matching entry; when the form is not in the pool it returns false
        // and leaves the data unmarked.
        boolean removed = lightCountryPool.remove(formId);
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public String popRandomLightCountry(RandomSource random) {
        // Because of this refill, the method returns null only when the pool is still empty
        // afterwards, which requires every default form to be owned.
        refillLightCountryPoolIfMissing();
        if (lightCountryPool.isEmpty()) {
            return null;
        }
        // For example, with three forms left, nextInt(3) picks index 0, 1 or 2, and that form
        // leaves the pool.
        int idx = random.nextInt(lightCountryPool.size());
        String form = lightCountryPool.remove(idx);
        setDirty();
        return form;
    }

    public void refillLightCountryPoolIfMissing() {
        boolean changed = false;
        for (String form : DEFAULT_LIGHT_FORMS) {
            // Example: if ultraman_seven_normal is owned and the pool already holds
            // ultraman_first_normal, this adds the other five defaults.
            if (!ownerships.containsKey(form) && !lightCountryPool.contains(form)) {
                lightCountryPool.add(form);
                changed = true;
            }
        }
        if (changed) {
            setDirty();
        }
    }

    /**
     * Both getters return copies, so callers cannot change the stored data through them.
     */
    public List<String> getLightCountryPool() {
        return new ArrayList<>(lightCountryPool);
    }

    public Map<String, UUID> getAllOwnerships() {
        return new HashMap<>(ownerships);
    }
}
