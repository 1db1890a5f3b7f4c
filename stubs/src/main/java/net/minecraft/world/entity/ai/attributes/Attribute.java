// Stand-in for Minecraft's Attribute: a numeric attribute with a default value, and whether clients get it.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /** Whether the server sends the attribute (base value and modifiers) to clients. */
    public Attribute setSyncable(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    public boolean isClientSyncable() {
        return syncable;
    }

    public double sanitizeValue(double value) {
        return value;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
