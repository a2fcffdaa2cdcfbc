// Stand-in for Minecraft's MinecraftServer: three levels, players, data packs (tags, advancements, structures), ticks and saving.
package net.minecraft.server;

import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.VanillaIds;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private ResourceManager resourceManager = new MultiPackResourceManager("data", List.of());
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager(resourceManager);
    private boolean structuresLoaded;
    private int tickCount;

    /** Host: a server whose world lives in worldDir; the vanilla biomes are registered, the levels are empty. */
    public MinecraftServer(Path worldDir, long seed) {
        this.worldDir = worldDir;
        Registry<Biome> biomes = registryAccess.registryOrThrow(Registries.BIOME);
        VanillaIds.biomes().forEach((id, temp) -> Registry.register(biomes, ResourceLocation.withDefaultNamespace(id), new Biome(temp)));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir, seed));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDir.resolve("DIM-1"), seed));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldDir.resolve("DIM1"), seed));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public int getTickCount() { return tickCount; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public StructureTemplateManager getStructureManager() { return structureTemplateManager; }

    /** Host: the world folder (levels, playerdata). */
    public Path getServerDirectory() { return worldDir; }

    /** Host: one server tick: every level ticks, then ServerTickEvent.Post is posted. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        // Only Post is posted; the game also posts ServerTickEvent.Pre before the levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerLevel level : levels.values()) level.entities().forEach(Entity::sendPose);
    }

    /**
     * Host: (re)loads the data packs: structures (first time only, as worldgen is fixed per world), tags,
     * advancements, then the given listeners (from AddReloadListenerEvent) in order.
     */
    public void reloadResources(ResourceManager manager, List<PreparableReloadListener> listeners) {
        this.resourceManager = manager;
        structureTemplateManager.onResourceManagerReload(manager);
        if (!structuresLoaded) {
            loadStructures(manager);
            structuresLoaded = true;
        }
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(registryAccess.registryOrThrow(Registries.BIOME));
        registries.add(registryAccess.registryOrThrow(Registries.STRUCTURE));
        for (Registry<?> r : registries) loadTags(manager, r);
        advancements.onResourceManagerReload(manager);
        for (PreparableReloadListener l : listeners) l.onResourceManagerReload(manager);
    }

    /** data/<ns>/worldgen/structure/*.json, decoded with the codec of the structure type named in "type". */
    private void loadStructures(ResourceManager manager) {
        Registry<Structure> registry = registryAccess.registryOrThrow(Registries.STRUCTURE);
        String dir = "worldgen/structure/";
        manager.listResources("worldgen/structure", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    file.getPath().substring(dir.length(), file.getPath().length() - 5));
            try (Reader reader = res.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString()));
                if (type == null) throw new IllegalArgumentException("unknown structure type " + json.get("type"));
                Structure structure = type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
                Registry.register(registry, id, structure);
            } catch (Exception e) {
                LOGGER.error("Couldn't load structure {}: {}", id, e.getMessage());
            }
        });
    }

    /** data/<ns>/tags/<registry path>/*.json: "values" of ids and "#tags" (objects with "id" too). */
    private <T> void loadTags(ResourceManager manager, Registry<T> registry) {
        String dir = "tags/" + registry.key().location().getPath();
        Map<ResourceLocation, JsonArray> raw = new HashMap<>();
        manager.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            try (Reader reader = res.openAsReader()) {
                raw.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                                file.getPath().substring(dir.length() + 1, file.getPath().length() - 5)),
                        JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values"));
            } catch (Exception e) {
                LOGGER.error("Couldn't read tag file {}: {}", file, e.getMessage());
            }
        });
        Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
        for (ResourceLocation id : raw.keySet()) tags.put(TagKey.create(registry.key(), id), resolveTag(registry, raw, id, new HashSet<>()));
        registry.bindTags(tags);
    }

    private static <T> List<Holder<T>> resolveTag(Registry<T> registry, Map<ResourceLocation, JsonArray> raw,
                                                  ResourceLocation id, Set<ResourceLocation> seen) {
        List<Holder<T>> out = new ArrayList<>();
        if (!seen.add(id) || raw.get(id) == null) return out;
        // Unknown ids are dropped and a cycle is cut off silently here; the game reports a missing
        // required entry or a cycle as an error and leaves that tag out, and it merges same-named
        // tag files across packs and honours "replace", both of which this stub ignores.
        for (JsonElement v : raw.get(id)) {
            String s = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
            if (s.startsWith("#")) out.addAll(resolveTag(registry, raw, ResourceLocation.parse(s.substring(1)), seen));
            else registry.getHolder(ResourceLocation.parse(s)).ifPresent(out::add);
        }
        return out;
    }

    /** Host: saves every level (level.dat, SavedData) and every player. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.save();
        playerList.saveAll();
    }

    /** Host: loads what saveEverything wrote (call after the data packs are loaded and the server started). */
    public void loadLevels() {
        for (ServerLevel level : levels.values()) level.load();
    }
}
