// Stand-in for NeoForge's AttachmentHolder: keeps one value per attachment type for this holder (an entity).
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.createDefault(this);
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    // What the host does when a player is recreated (respawn, dimension change): copies the attachments
    // over, on death only those built with copyOnDeath().
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyAttachmentsFrom(AttachmentHolder from, boolean death, HolderLookup.Provider provider) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (!death || type.copiesOnDeath()) {
                attachments.put(type, type.copy(e.getValue(), provider));
            }
        }
    }
}
