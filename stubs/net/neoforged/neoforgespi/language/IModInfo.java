// Stand-in for NeoForge's IModInfo: the display name of a loaded mod.
package net.neoforged.neoforgespi.language;

/**
 * NeoForge's IModInfo also exposes getModId and getVersion.
 */
public interface IModInfo {
    String getDisplayName();
}
