package com.melrovan.ultraman.client.ability;

import java.util.List;

/**
 * One Ultraman form and its abilities, in wheel order: an ability's position in the list is its
 * index, the number that selections, unlock keys and the skill bar store.
 */
public class UltramanType {
    private final String id;
    private final List<Ability> abilities;

    public UltramanType(String id, List<Ability> abilities) {
        this.id = id;
        this.abilities = List.copyOf(abilities);
    }

    /** The ability at that index, or null when the index is out of range. */
    public Ability getAbility(int index) {
        return index >= 0 && index < abilities.size() ? abilities.get(index) : null;
    }

    /** The first ability with that id, or null. */
    public Ability getAbilityById(String abilityId) {
        int index = getAbilityIndexById(abilityId);
        return index < 0 ? null : abilities.get(index);
    }

    /** The index of the first ability with that id, or -1. */
    public int getAbilityIndexById(String abilityId) {
        for (int i = 0; i < abilities.size(); i++) {
            if (abilities.get(i).getId().equals(abilityId)) return i;
        }
        return -1;
    }

    public int getAbilityCount() {
        return abilities.size();
    }

    public boolean isSizeChangeAbility(int index) {
        Ability ability = getAbility(index);
        return ability != null && ability.isSizeChange();
    }
}
