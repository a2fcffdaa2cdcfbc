// Host-internal (no game counterpart): reads the plain vanilla id lists from /vanilla_ids.json on the classpath.
package net.minecraft.core.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Ids are paths in the minecraft namespace, in file order. */
public final class VanillaIds {
    private VanillaIds() {}

    private static JsonObject data;

    private static synchronized JsonObject data() {
        if (data == null) {
            try (Reader r = new InputStreamReader(VanillaIds.class.getResourceAsStream("/vanilla_ids.json"), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(r).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return data;
    }

    private static List<String> list(String name) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray(name)) out.add(e.getAsString());
        return out;
    }

    /** Every item id: the plain items, then every block that has an item. */
    public static List<String> items() {
        Set<String> out = new LinkedHashSet<>(list("items"));
        out.addAll(blockItems());
        return new ArrayList<>(out);
    }
    /** The blocks that are also items (all but water, fire, crops and the like). */
    public static List<String> blockItems() {
        List<String> out = blocks();
        out.removeAll(list("blocks_without_item"));
        return out;
    }
    public static List<String> blocks() { return list("blocks"); }
    public static List<String> entityTypes() { return list("entity_types"); }
    public static List<String> enchantments() { return list("enchantments"); }
    public static List<String> potions() { return list("potions"); }

    /** Every biome with its base temperature. */
    public static Map<String, Float> biomes() {
        Map<String, Float> out = new LinkedHashMap<>();
        data().getAsJsonObject("biomes").entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsFloat()));
        return out;
    }
}
