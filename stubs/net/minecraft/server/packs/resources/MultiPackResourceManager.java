// Stand-in for Minecraft's MultiPackResourceManager: packs are root folders holding data/ or assets/; later packs win.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {
    private final String type;
    private final List<Path> packs;

    /** Host: type is "data" (server) or "assets" (client); packs in load order. */
    public MultiPackResourceManager(String type, List<Path> packs) {
        this.type = type;
        // Packs are plain folders here; in the game each is a PackResources, which may also be a
        // zip archive.
        this.packs = List.copyOf(packs);
    }

    public List<Path> packs() { return packs; }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve(type).resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                    Path dir = ns.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(ns.getFileName().toString().replace("/", "") + ":" + rel);
                            if (id != null && filter.test(id)) out.put(id, new Resource(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
