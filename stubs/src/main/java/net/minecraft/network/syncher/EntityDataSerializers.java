// Stand-in for Minecraft's EntityDataSerializers: the value kinds the mod's synched data uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

/**
 * Each serializer in this stub is only a name, while Minecraft's entries also write and read their
 * values.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>("byte");
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>("int");
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>("float");
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>("string");
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>("boolean");
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>("optional_uuid");
}
