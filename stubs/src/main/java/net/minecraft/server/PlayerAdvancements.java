// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress, the criteria awarded per advancement,
// kept in <world>/advancements/<uuid>.json. Loading reads it and listens on the triggers of the criteria not yet
// awarded; the award that completes an advancement whose display announces it tells every player.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Unlike Minecraft, this stub grants none of an advancement's rewards on completion, fires no
 * NeoForge advancement events, and writes the file on every new award instead of when the player
 * is saved.
 */
public class PlayerAdvancements {
    private ServerPlayer player;
    private final Map<AdvancementHolder, Set<String>> awarded = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    private Path file() {
        return player.server.getWorldPath(LevelResource.PLAYER_ADVANCEMENTS_DIR).resolve(player.getUUID() + ".json");
    }

    public void load(ServerAdvancementManager manager) {
        try {
            if (Files.exists(file())) {
                JsonParser.parseString(Files.readString(file())).getAsJsonObject().entrySet().forEach(entry -> {
                    AdvancementHolder holder = manager.get(ResourceLocation.parse(entry.getKey()));
                    if (holder != null) entry.getValue().getAsJsonArray().forEach(name -> awarded.computeIfAbsent(holder, a -> new HashSet<>()).add(name.getAsString()));
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (AdvancementHolder holder : manager.getAllAdvancements()) {
            holder.value().criteria().forEach((name, criterion) -> {
                if (!awarded.getOrDefault(holder, Set.of()).contains(name)) criterion.listen(this, holder, name);
            });
        }
    }

    /** Awards the advancement's criterion; true if it was not awarded before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        Set<String> done = awarded.computeIfAbsent(advancement, a -> new HashSet<>());
        if (!done.add(criterion)) {
            return false;
        }
        save();
        // Completion here needs every criterion awarded, whereas Minecraft checks the
        // advancement's requirements, where one criterion of each group is enough.
        if (done.containsAll(advancement.value().criteria().keySet())) {
            advancement.value().display().filter(display -> display.announceChat()).ifPresent(display -> player.server.getPlayerList()
                    .broadcastSystemMessage(Component.translatable("chat.type.advancement." + display.frame(), player.getDisplayName(), display.title()), false));
        }
        return true;
    }

    private void save() {
        JsonObject json = new JsonObject();
        awarded.forEach((holder, criteria) -> {
            JsonArray names = new JsonArray();
            criteria.forEach(names::add);
            json.add(holder.id().toString(), names);
        });
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
