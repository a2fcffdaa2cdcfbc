// Stand-in for FML's ModContainer: a loaded mod's id and display name; registering a config loads its file.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final IModInfo info;

    public ModContainer(String modId, String displayName) {
        this.modId = modId;
        this.info = () -> displayName;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** Loads the spec's file, modid-type.toml under {@link ModConfig#configDir}, at once. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // SERVER configs too, unlike FML's per-world serverconfig folder.
        spec.load(ModConfig.configDir.resolve(modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml"));
    }
}
