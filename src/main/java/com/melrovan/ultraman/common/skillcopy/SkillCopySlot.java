/*
 * Holds one copy slot as a small state machine. activateListening moves IDLE to LISTENING,
 * copySkill moves LISTENING to COPIED, and reset returns any state to IDLE. listenStartTick is -1
 * whenever no listen timer runs, and both timeout queries treat a negative start as not listening.
 * The forceSet methods set a state directly without these checks.
 */
package com.melrovan.ultraman.common.skillcopy;

public class SkillCopySlot {
    public enum State {
        IDLE,
        LISTENING,
        COPIED
    }

    private final int slotIndex;
    private State state = State.IDLE;
    private String copiedSkillId = null;
    private String copiedFromTypeId = null;
    /**
     * -1 means no timer; only activateListening and forceSetListening set a real start tick.
     */
    private long listenStartTick = -1;
    private int listenTimeoutTicks;

    public SkillCopySlot(int slotIndex, int listenTimeoutTicks) {
        this.slotIndex = slotIndex;
        this.listenTimeoutTicks = listenTimeoutTicks;
    }

    public SkillCopySlot(int slotIndex) {
        // 200 ticks is ten seconds at 20 ticks per second.
        this(slotIndex, 200);
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public State getState() {
        return state;
    }

    public boolean isIdle() {
        return state == State.IDLE;
    }

    public boolean isListening() {
        return state == State.LISTENING;
    }

    public boolean isCopied() {
        return state == State.COPIED;
    }

    public String getCopiedSkillId() {
        return copiedSkillId;
    }

    public String getCopiedFromTypeId() {
        return copiedFromTypeId;
    }

    public long getListenStartTick() {
        return listenStartTick;
    }

    /** Transition IDLE → LISTENING. */
    public boolean activateListening(long currentGameTick) {
        // Refuses LISTENING and COPIED slots alike, so re-arming never overwrites a copied skill.
        if (state != State.IDLE) return false;
        state = State.LISTENING;
        listenStartTick = currentGameTick;
        copiedSkillId = null;
        copiedFromTypeId = null;
        return true;
    }

    /** Called externally when a skill is witnessed. */
    public boolean copySkill(String skillId, String fromTypeId) {
        // Needs a listening slot and non-empty ids. On success the timer is cleared, so
        // isListenTimedOut returns false from then on.
        if (state != State.LISTENING) return false;
        if (skillId == null || skillId.isEmpty()) return false;
        if (fromTypeId == null || fromTypeId.isEmpty()) return false;
        state = State.COPIED;
        copiedSkillId = skillId;
        copiedFromTypeId = fromTypeId;
        listenStartTick = -1;
        return true;
    }

    /** Always reverts to IDLE and clears all copy data. */
    public void reset() {
        state = State.IDLE;
        copiedSkillId = null;
        copiedFromTypeId = null;
        listenStartTick = -1;
    }

    /** Force set copied state. */
    public void forceSetCopied(String skillId, String fromTypeId) {
        // No state or argument checks, so null ids are stored as given.
        state = State.COPIED;
        copiedSkillId = skillId;
        copiedFromTypeId = fromTypeId;
        listenStartTick = -1;
    }

    /** Force set listening state. */
    public void forceSetListening(long startTick) {
        state = State.LISTENING;
        copiedSkillId = null;
        copiedFromTypeId = null;
        listenStartTick = startTick;
    }

    /**
     * Example with a 200-tick timeout and start 1000: at tick 1199 the difference is 199, giving
     * false; at 1200 it is 200, giving true.
     */
    public boolean isListenTimedOut(long currentGameTick) {
        if (state != State.LISTENING || listenStartTick < 0) return false;
        return (currentGameTick - listenStartTick) >= listenTimeoutTicks;
    }

    /**
     * Returns -1 when not listening. With start 1000 and timeout 200, tick 1150 gives 50, and any
     * tick past 1200 is clamped to 0.
     */
    public int getRemainingListenTicks(long currentGameTick) {
        if (state != State.LISTENING || listenStartTick < 0) return -1;
        long elapsed = currentGameTick - listenStartTick;
        return Math.max(0, listenTimeoutTicks - (int) elapsed);
    }

    @Override
    public String toString() {
        return "SkillCopySlot{slot=" + slotIndex + ", state=" + state
                + ", copiedSkill=" + copiedSkillId + ", fromType=" + copiedFromTypeId + "}";
    }
}
