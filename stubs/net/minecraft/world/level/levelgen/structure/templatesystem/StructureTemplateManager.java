// Stand-in for Minecraft's StructureTemplateManager: loads templates from data/<ns>/structure/<path>.nbt (gzip-compressed NBT).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StructureTemplateManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructureTemplateManager");
    private final Map<ResourceLocation, StructureTemplate> cache = new HashMap<>();
    private ResourceManager resourceManager;

    public StructureTemplateManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public void onResourceManagerReload(ResourceManager manager) {
        this.resourceManager = manager;
        cache.clear();
    }

    /** Missing templates come back empty, as in the game. */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        return get(id).orElseGet(() -> {
            LOGGER.warn("Missing structure template {}", id);
            StructureTemplate empty = new StructureTemplate();
            cache.put(id, empty);
            return empty;
        });
    }

    public Optional<StructureTemplate> get(ResourceLocation id) {
        StructureTemplate cached = cache.get(id);
        if (cached != null) return Optional.of(cached);
        // Only pack resources are searched here and a miss is not cached; Minecraft also checks
        // the world's generated structures folder first and remembers misses.
        Optional<Resource> res = resourceManager.getResource(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt"));
        if (res.isEmpty()) return Optional.empty();
        try (InputStream in = res.get().open()) {
            StructureTemplate t = StructureTemplate.load(NbtIo.readCompressed(in));
            cache.put(id, t);
            return Optional.of(t);
        } catch (Exception e) {
            LOGGER.error("Couldn't load structure template {}: {}", id, e.toString());
            return Optional.empty();
        }
    }
}
