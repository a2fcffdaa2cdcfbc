// Stand-in for FML's ModConfig: a config spec registered by a mod, with its type and file name.
package net.neoforged.fml.config;

import java.nio.file.Path;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    /** Host: where config files live; a relative path resolves against the working directory. */
    public static Path configDir = Path.of("config");

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
