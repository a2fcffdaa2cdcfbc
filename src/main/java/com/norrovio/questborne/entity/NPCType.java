package com.norrovio.questborne.entity;

import com.norrovio.questborne.config.QuestborneConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Extensible NPC type registry. Built-in types and addon-registered types
 * all share the same mechanism — no hardcoded ordinal indices.
 * Registration order determines the sort index.
 */
public final class NPCType {

    private static final Map<String, NPCType> REGISTRY = new LinkedHashMap<>();
    private static int nextIndex = 0;

    // Core built-in types — order defines their default sort index
    public static final NPCType HUNTER = register("hunter", "Hunter", "questborne",
            Blocks.SMITHING_TABLE,
            new String[]{"Aldric", "Kael", "Theron", "Varis", "Rook", "Draven", "Fenric", "Gareth", "Torvald", "Grimm"},
            new String[]{"Brynn", "Sigrid", "Maren", "Astrid", "Isolde", "Freya", "Rowan", "Seren", "Hilda", "Ylva"});

    public static final NPCType GATHERER = register("gatherer", "Gatherer", "questborne",
            Blocks.COMPOSTER,
            new String[]{"Orin", "Flint", "Rowan", "Clay", "Milo", "Cedric", "Briar", "Thatch", "Heath", "Barley"},
            new String[]{"Petra", "Sage", "Ivy", "Ember", "Willow", "Fern", "Hazel", "Wren", "Clover", "Laurel"});

    public static final NPCType CRAFTER = register("crafter", "Crafter", "questborne",
            Blocks.CRAFTING_TABLE,
            new String[]{"Vulkan", "Hamm", "Ansel", "Corbin", "Torben", "Aldwin", "Garrett", "Duncan", "Kellan", "Magnus"},
            new String[]{"Ingrid", "Sable", "Tilda", "Ashlyn", "Marta", "Greta", "Brae", "Elna", "Dagny", "Runa"});

    public static final NPCType EXPLORER = register("explorer", "Explorer", "questborne",
            Blocks.CARTOGRAPHY_TABLE,
            new String[]{"Atlas", "Caspian", "Leander", "Stellan", "Calder", "Orion", "Jasper", "Waylan", "Corvo", "Fen"},
            new String[]{"Solara", "Aurora", "Terra", "Marisol", "Lark", "Calla", "Dove", "Marina", "Elara", "Vesper"});

    public static final NPCType MERCHANT = register("merchant", "Merchant", "questborne",
            Blocks.BARREL,
            new String[]{"Edmund", "Cassius", "Merrick", "Roland", "Basil", "Sterling", "Aldric", "Jasper", "Felix", "Oswin"},
            new String[]{"Vivienne", "Cordelia", "Rosalind", "Helena", "Sable", "Pearl", "Ivory", "Jade", "Margot", "Eloise"});

    // --- Instance fields ---

    private final String id;
    private final String displayName;
    private final String textureNamespace;
    private final Block workstation;
    private final String[] maleNames;
    private final String[] femaleNames;
    private final int sortIndex;

    // Mutable settings — may be overridden by NPCTypeLoader
    private int skinVariants = 3;
    private int itemOverrideIndex = -1; // -1 means use sortIndex
    private ResourceLocation iconItem = null;

    private NPCType(String id, String displayName, String textureNamespace,
                    Block workstation, String[] maleNames, String[] femaleNames, int sortIndex) {
        this.id = id;
        this.displayName = displayName;
        this.textureNamespace = textureNamespace;
        this.workstation = workstation;
        this.maleNames = maleNames;
        this.femaleNames = femaleNames;
        this.sortIndex = sortIndex;
    }

    // --- Registration ---

    public static NPCType register(String id, String displayName, String textureNamespace,
                                   Block workstation, String[] maleNames, String[] femaleNames) {
        NPCType existing = REGISTRY.get(id);
        // A repeat id returns the first instance unchanged, so a datapack reload cannot change its
        // names, workstation or sort index; only the mutable overrides are reapplied.
        if (existing != null) return existing; // idempotent — safe for double-registration
        NPCType type = new NPCType(id, displayName, textureNamespace, workstation,
                maleNames, femaleNames, nextIndex++);
        REGISTRY.put(id, type);
        return type;
    }

    /** Convenience overload: same name pool used for both genders. */
    public static NPCType register(String id, String displayName, String textureNamespace,
                                   String[] namePool) {
        return register(id, displayName, textureNamespace, Blocks.BARREL, namePool, namePool);
    }

    /** Convenience overload: unified name pool with specific workstation. */
    public static NPCType register(String id, String displayName, String textureNamespace,
                                   Block workstation, String[] namePool) {
        return register(id, displayName, textureNamespace, workstation, namePool, namePool);
    }

    /** True if this type is listed as disabled in the loaded config. */
    public boolean isDisabled() {
        // Before the config loads, every type counts as enabled.
        if (!QuestborneConfig.SPEC.isLoaded()) return false;
        return QuestborneConfig.DISABLED_NPC_TYPES.get().contains(id);
    }

    // --- Accessors ---

    public String getId()               { return id; }
    public String getDisplayName()      { return displayName; }
    public String getTextureNamespace() { return textureNamespace; }
    public Block getWorkstation()       { return workstation; }
    public int getSortIndex()           { return sortIndex; }
    public int getSkinVariants()        { return skinVariants; }

    /** Called by NPCTypeLoader to override the default skin variant count. */
    public void setSkinVariants(int count) { this.skinVariants = Math.max(1, count); }

    public int getItemOverrideIndex() {
        // A negative override falls back to sortIndex, so by default the item model index equals
        // the registration order.
        return itemOverrideIndex >= 0 ? itemOverrideIndex : sortIndex;
    }

    /** Called by NPCTypeLoader to override the model predicate index. */
    public void setItemOverrideIndex(int index) { this.itemOverrideIndex = index; }

    public ResourceLocation getIconItem() { return iconItem; }
    /** Called by NPCTypeLoader to set a custom icon item. */
    public void setIconItem(ResourceLocation icon) { this.iconItem = icon; }

    public String getRandomName(long seed, boolean isMale) {
        String[] pool = isMale ? maleNames : femaleNames;
        // Math.abs(Long.MIN_VALUE) stays negative, so that seed gives a negative index and throws.
        // NPCTypeLoader refuses empty name arrays, so the pool is never empty.
        int idx = (int) (Math.abs(seed) % pool.length);
        return pool[idx];
    }

    public String getRandomName(long seed) {
        // The lowest bit picks the gender and the shifted bits pick the name, so the two choices
        // don't depend on each other. For example, seed 6 gives male (6 % 2 = 0) and name index 3
        // % pool length.
        boolean isMale = (Math.abs(seed) % 2) == 0;
        return getRandomName(seed >>> 1, isMale);
    }

    // --- Static utilities ---

    /** Looks up a type by ID, falling back to HUNTER if not found (safety net for old data/bad IDs). */
    public static NPCType fromId(String id) {
        // Unknown ids quietly become HUNTER; use exists() first when that substitution is not
        // wanted.
        return REGISTRY.getOrDefault(id, HUNTER);
    }

    /** Returns true if a type with the given ID is registered. */
    public static boolean exists(String id) {
        return REGISTRY.containsKey(id);
    }

    public static Collection<NPCType> values() {
        // A read-only view of the live registry in registration order; later registrations appear
        // in it.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NPCType other)) return false;
        // Equality and hashing use only the id, matching the idempotent register().
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "NPCType[" + id + "]";
    }
}
