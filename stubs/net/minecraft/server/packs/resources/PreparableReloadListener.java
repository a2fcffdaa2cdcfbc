// Stand-in for Minecraft's PreparableReloadListener: something that reloads from the packs (the host runs it in place).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Host: reads and applies the packs now. */
    void onResourceManagerReload(ResourceManager manager);
}
