// Stand-in for Minecraft's SimpleJsonResourceReloadListener: parses every JSON under data/<ns>/<directory> and hands them to apply.
package net.minecraft.server.packs.resources;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleJsonResourceReloadListener");
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler);

    /** Files that do not parse are logged and left out, as in the game. */
    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> entries = new HashMap<>();
        String prefix = directory + "/";
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json != null) entries.put(id, json);
                else LOGGER.error("Couldn't load data file {} from {} as it's null or empty", id, file);
            } catch (Exception e) {
                LOGGER.error("Couldn't parse data file {} from {}: {}", id, file, e.getMessage());
            }
        });
        // Always the inactive profiler, unlike the game's reload profiler.
        apply(entries, manager, InactiveProfiler.INSTANCE);
    }
}
