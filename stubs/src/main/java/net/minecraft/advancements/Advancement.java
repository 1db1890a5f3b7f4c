// Stand-in for Minecraft's Advancement: its criteria (each a registered trigger with the instance its codec read from
// the criterion's "conditions") and its display's title, frame and announce_to_chat (icon, description and the rest
// of the display are not kept). Every criterion is required.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<Display> display, Map<String, Criterion<?>> criteria) {
    /** Reads an advancement file: "criteria" by name, each {"trigger": id, "conditions": {...}}, and "display". */
    public static Advancement fromJson(JsonObject json) {
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject criterion = entry.getValue().getAsJsonObject();
            CriterionTrigger<?> trigger = BuiltInRegistries.getOrCreate(Registries.TRIGGER_TYPE)
                    .get(ResourceLocation.parse(criterion.get("trigger").getAsString()));
            if (trigger == null) throw new JsonParseException("Unknown trigger " + criterion.get("trigger"));
            criteria.put(entry.getKey(), Criterion.of(trigger, criterion.has("conditions") ? criterion.get("conditions") : new JsonObject()));
        }
        Optional<Display> display = Optional.ofNullable(json.getAsJsonObject("display")).map(d -> new Display(
                component(d.get("title")), d.has("frame") ? d.get("frame").getAsString() : "task",
                !d.has("announce_to_chat") || d.get("announce_to_chat").getAsBoolean()));
        return new Advancement(display, criteria);
    }

    /** A text component in data: {"translate": key}, {"text": text} or a plain string. */
    private static Component component(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        return object.has("translate") ? Component.translatable(object.get("translate").getAsString()) : Component.literal(object.get("text").getAsString());
    }

    public record Display(Component title, String frame, boolean announceChat) {
    }

    public record Criterion<T>(CriterionTrigger<T> trigger, T triggerInstance) {
        static <T> Criterion<T> of(CriterionTrigger<T> trigger, JsonElement conditions) {
            return new Criterion<>(trigger, trigger.codec().decode(conditions));
        }

        /** The player's advancements listen on the trigger for this criterion of the advancement. */
        public void listen(net.minecraft.server.PlayerAdvancements advancements, AdvancementHolder holder, String name) {
            trigger.addPlayerListener(advancements, new CriterionTrigger.Listener<>(triggerInstance, holder, name));
        }
    }
}
