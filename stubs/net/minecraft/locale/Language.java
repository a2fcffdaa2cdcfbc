// Stand-in for Minecraft's Language: en_us translations from assets/*/lang/en_us.json on the classpath and given folders.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
            try {
                for (URL url : java.util.Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                    // Only classpath folders are read, and assets inside a jar are skipped. Every
                    // namespace's en_us file is loaded, whereas Minecraft's default language reads
                    // only its own en_us file, packed in a jar or not.
                    if (url.getProtocol().equals("file")) instance.load(Paths.get(url.toURI()));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not read the classpath languages", e);
            }
        }
        return instance;
    }

    /** Host glue: also read assets/(ns)/lang/en_us.json under a resource pack folder (later folders win). */
    public static void addResourceFolder(Path root) {
        getInstance().load(root.resolve("assets"));
    }

    private void load(Path assets) {
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).sorted().toList()) {
                try (Reader r = Files.newBufferedReader(file)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                        table.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read languages under " + assets, e);
        }
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }
}
