// Stand-in for Minecraft's Advancement: its parent and which criteria complete it (triggers are not modelled).
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only the parent and the requirements, unlike the game's Advancement, which also holds
 * display, rewards, the criteria themselves and more.
 */
public record Advancement(Optional<ResourceLocation> parent, AdvancementRequirements requirements) {
    /** Host-internal: reads an advancement JSON file ("parent", "criteria" names, optional "requirements"). */
    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        List<String> criteria = json.has("criteria")
                ? new ArrayList<>(json.getAsJsonObject("criteria").keySet()) : List.of();
        AdvancementRequirements requirements = AdvancementRequirements.allOf(criteria);
        if (json.has("requirements")) {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : (JsonArray) group) names.add(name.getAsString());
                groups.add(names);
            }
            requirements = new AdvancementRequirements(groups);
        }
        return new Advancement(parent, requirements);
    }
}
