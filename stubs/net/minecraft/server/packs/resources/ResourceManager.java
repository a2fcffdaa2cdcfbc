// Stand-in for Minecraft's ResourceManager: finds files across the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The top-most pack's file at namespace:path. */
    Optional<Resource> getResource(ResourceLocation location);

    /** Every file under the directory, in all namespaces; ids carry the full path ("dir/x.json"). */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);
}
