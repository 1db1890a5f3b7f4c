// Stand-in for NeoForge's LivingBreatheEvent: whether a living entity breathes and the air it regains; settable.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe;
    private int consumeAirAmount;
    private int refillAirAmount;

    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) {
        super(entity);
        this.canBreathe = canBreathe;
        this.consumeAirAmount = consumeAirAmount;
        this.refillAirAmount = refillAirAmount;
    }

    public boolean canBreathe() {
        return canBreathe;
    }

    public void setCanBreathe(boolean canBreathe) {
        this.canBreathe = canBreathe;
    }

    public int getConsumeAirAmount() {
        return consumeAirAmount;
    }

    public int getRefillAirAmount() {
        return refillAirAmount;
    }

    /**
     * A negative amount is stored as given here; NeoForge raises it to zero.
     */
    public void setRefillAirAmount(int refillAirAmount) {
        this.refillAirAmount = refillAirAmount;
    }
}
