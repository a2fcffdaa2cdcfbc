// Stand-in for Minecraft's ServerAdvancementManager: the advancements read from data/<ns>/advancement/*.json.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerAdvancementManager");
    private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

    public ServerAdvancementManager() { super(new Gson(), "advancement"); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, AdvancementHolder> loaded = new LinkedHashMap<>();
        entries.forEach((id, json) -> {
            try {
                loaded.put(id, new AdvancementHolder(id, Advancement.fromJson(json.getAsJsonObject())));
            } catch (Exception e) {
                LOGGER.error("Parsing error loading custom advancement {}: {}", id, e.getMessage());
            }
        });
        // Advancements whose parent is missing are kept here. The game builds a tree and drops
        // them.
        advancements = loaded;
        LOGGER.info("Loaded {} advancements", loaded.size());
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
}
