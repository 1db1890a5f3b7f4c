/*
 * NORMAL abilities fit slots 0 to 4 and show in the wheel; SIZE_CHANGE fits only slot 5 and is
 * hidden.
 */
package com.melrovan.ultraman.client.ability;

public enum AbilitySlotType {
    NORMAL,
    SIZE_CHANGE;

    public boolean canPlaceInSlot(int slotIndex) {
        return switch (this) {
            case NORMAL -> slotIndex >= 0 && slotIndex < 5;
            case SIZE_CHANGE -> slotIndex == 5;
        };
    }

    public boolean showInWheel() {
        return this == NORMAL;
    }
}
