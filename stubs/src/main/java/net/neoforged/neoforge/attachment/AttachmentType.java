// Stand-in for NeoForge's AttachmentType: keeps a default supplier, an NBT serializer and the copy-on-death flag.
package net.neoforged.neoforge.attachment;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    private final BiFunction<HolderLookup.Provider, T, Tag> serializer;
    private final BiFunction<HolderLookup.Provider, Tag, T> deserializer;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
        this.deserializer = builder.deserializer;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <S extends INBTSerializable<T>, T extends Tag> Builder<S> serializable(Supplier<S> defaultValueConstructor) {
        Builder<S> builder = new Builder<>(holder -> defaultValueConstructor.get());
        builder.serializer = (provider, value) -> value.serializeNBT(provider);
        builder.deserializer = (provider, tag) -> {
            S value = defaultValueConstructor.get();
            @SuppressWarnings("unchecked")
            T typed = (T) tag;
            value.deserializeNBT(provider, typed);
            return value;
        };
        return builder;
    }

    T createDefault(IAttachmentHolder holder) {
        return defaultValue.apply(holder);
    }

    boolean copiesOnDeath() {
        return copyOnDeath;
    }

    // A fresh value read back from the written form of this one (values without a serializer are shared).
    T copy(T value, HolderLookup.Provider provider) {
        if (serializer == null) {
            return value;
        }
        return deserializer.apply(provider, serializer.apply(provider, value));
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private BiFunction<HolderLookup.Provider, T, Tag> serializer;
        private BiFunction<HolderLookup.Provider, Tag, T> deserializer;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
