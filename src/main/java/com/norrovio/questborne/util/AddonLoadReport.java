package com.norrovio.questborne.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Collects datapack reload errors per category. A reload begins a fresh collection for its
 * category, every failure is recorded as it happens, and {@link #summary(int)} turns them into
 * readable "file X was rejected: reason Y" lines.
 */
public final class AddonLoadReport {
    /** Category -> one-line failure descriptions, insertion ordered. */
    private static final Map<String, List<String>> FAILURES = new LinkedHashMap<>();

    private AddonLoadReport() {}

    /** Begin (or clear) the failure list for a category — call at the top of a reload. */
    public static synchronized void begin(String category) {
        // Removing the key instead of clearing its list keeps hasFailures() false for a category
        // until a new failure arrives, so a clean reload leaves no header line in the summary.
        FAILURES.remove(category);
    }

    /**
     * Creates the category's list on the first failure, so categories appear in the summary in the
     * order their first failure was recorded; a null reason is shown as "unknown error".
     */
    public static synchronized void fail(String category, Object id, String reason) {
        FAILURES.computeIfAbsent(category, k -> new ArrayList<>())
                .add(id + " — " + (reason == null ? "unknown error" : reason));
    }

    /**
     * Report JSON files that exist in datapacks under {@code directory} but are missing from the
     * parsed set, e.g. because they failed JSON parsing.
     */
    public static void reportUnparsed(String category, ResourceManager manager, String directory,
            Set<ResourceLocation> parsed) {
        String prefix = directory + "/";
        for (ResourceLocation file : manager
                .listResources(directory, rl -> rl.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath();
            // Resources listed for the directory are expected to start with it; anything else is
            // skipped rather than cut into a wrong id.
            if (!path.startsWith(prefix)) continue;
            // Strips the directory prefix and the ".json" suffix, e.g. "quests/town/intro.json"
            // under "quests" becomes the id "town/intro" in the same namespace.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            if (!parsed.contains(id)) {
                fail(category, id, "could not be read — check the JSON is valid (the log has the parse error)");
            }
        }
    }

    public static synchronized boolean hasFailures() {
        return !FAILURES.isEmpty();
    }

    public static synchronized int failureCount() {
        int total = 0;
        for (List<String> list : FAILURES.values()) total += list.size();
        return total;
    }

    /** Human-readable summary lines, capped per category. */
    public static synchronized List<String> summary(int maxPerCategory) {
        List<String> lines = new ArrayList<>();
        for (var entry : FAILURES.entrySet()) {
            List<String> list = entry.getValue();
            // The header count is the full list size, even when fewer lines are shown below it.
            lines.add(entry.getKey() + ": " + list.size() + " failed to load");
            // A maxPerCategory of zero or less shows no detail lines, only the header and the
            // "more" line.
            int shown = Math.min(maxPerCategory, list.size());
            for (int i = 0; i < shown; i++) {
                lines.add("  " + list.get(i));
            }
            if (list.size() > shown) {
                lines.add("  ...and " + (list.size() - shown) + " more (see log)");
            }
        }
        return lines;
    }
}
