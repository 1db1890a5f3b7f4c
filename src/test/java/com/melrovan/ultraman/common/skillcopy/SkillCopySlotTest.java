package com.melrovan.ultraman.common.skillcopy;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SkillCopySlotTest {
    @Test
    void copiesOnlyWhileListeningAndTimesOutAtTheLimit() {
        SkillCopySlot slot = new SkillCopySlot(0);
        assertFalse(slot.copySkill("spacium_beam", "ultraman"), "an idle slot copies nothing");
        assertTrue(slot.activateListening(1000));
        assertFalse(slot.activateListening(1001), "only an idle slot starts listening");
        assertEquals(50, slot.getRemainingListenTicks(1150));
        assertFalse(slot.isListenTimedOut(1199));
        assertTrue(slot.isListenTimedOut(1200));
        assertFalse(slot.copySkill("", "ultraman"), "an empty id leaves the slot listening");
        assertTrue(slot.isListening());
        assertTrue(slot.copySkill("spacium_beam", "ultraman"));
        assertEquals("spacium_beam", slot.getCopiedSkillId());
        assertEquals(-1, slot.getListenStartTick());
        slot.reset();
        assertTrue(slot.isIdle());
        assertNull(slot.getCopiedFromTypeId());
    }
}
