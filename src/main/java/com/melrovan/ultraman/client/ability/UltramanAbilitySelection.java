package com.melrovan.ultraman.client.ability;

/**
 * Client-side ability selection manager.
 * Tracks which ability is currently selected (0-9).
 */
public class UltramanAbilitySelection {
    
    private int selectedAbilityIndex;
    private int lastSelectedIndex;
    private boolean hasSelectedThroughWheel;
    
    public UltramanAbilitySelection() {
        this.selectedAbilityIndex = -1; // No ability selected by default
        this.lastSelectedIndex = -1;
        this.hasSelectedThroughWheel = false;
    }
    
    /**
     * Get the currently selected ability index (0-9).
     * Returns -1 if no ability is selected.
     * 
     * @return Selected ability index (0-9) or -1 for no selection
     */
    public int getSelectedIndex() {
        return selectedAbilityIndex;
    }
    
    /**
     * Set the selected ability index. Indices outside 0-9 are ignored.
     * 
     * @param index Ability index (0-9)
     */
    public void setSelectedIndex(int index) {
        // Out-of-range values are dropped silently and lastSelectedIndex stays unchanged. -1 can
        // only come from the constructor or resetWheelSelection.
        if (index >= 0 && index < 10) {
            this.lastSelectedIndex = this.selectedAbilityIndex;
            this.selectedAbilityIndex = index;
        }
    }
    
    /**
     * Set the selected ability index and mark it as selected through wheel.
     * Used when player uses ability selection wheel.
     * 
     * @param index Ability index (0-9)
     */
    public void setSelectedIndexThroughWheel(int index) {
        setSelectedIndex(index);
        // The flag is set even when the index was out of range and ignored.
        this.hasSelectedThroughWheel = true;
    }
    
    /**
     * Check if an ability has been selected through wheel.
     * 
     * @return true if ability was selected through wheel
     */
    public boolean hasSelectedThroughWheel() {
        return hasSelectedThroughWheel;
    }
    
    /**
     * Reset the wheel selection flag and clear the selection.
     */
    public void resetWheelSelection() {
        this.hasSelectedThroughWheel = false;
        this.selectedAbilityIndex = -1;
        this.lastSelectedIndex = -1;
    }
    
    /**
     * Get the last selected index before the current one.
     * 
     * @return Last selected index or -1 if none
     */
    public int getLastSelectedIndex() {
        return lastSelectedIndex;
    }
    
    /**
     * Switch to the next ability (cycles through max count).
     */
    public void nextAbility() {
        int maxAbilities = com.melrovan.ultraman.client.ability.UltramanAbilityManager.getAbilityCount();
        this.lastSelectedIndex = this.selectedAbilityIndex;
        // The result is not limited to 0-9; it runs from 0 to maxAbilities - 1, and -1 moves to 0.
        // maxAbilities must be positive, or % throws ArithmeticException.
        this.selectedAbilityIndex = (this.selectedAbilityIndex + 1) % maxAbilities;
    }
    
    /**
     * Switch to the previous ability (cycles through max count).
     */
    public void previousAbility() {
        int maxAbilities = com.melrovan.ultraman.client.ability.UltramanAbilityManager.getAbilityCount();
        this.lastSelectedIndex = this.selectedAbilityIndex;
        // Adding maxAbilities keeps the operand non-negative when stepping back from 0. From -1 it
        // moves to maxAbilities - 1, for example 7 when the count is 8.
        this.selectedAbilityIndex = ((this.selectedAbilityIndex < 0 ? 0 : this.selectedAbilityIndex) - 1 + maxAbilities) % maxAbilities;
    }
}
