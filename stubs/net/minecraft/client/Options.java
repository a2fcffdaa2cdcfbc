// Stand-in for Minecraft's Options: the vanilla key bindings the mod reads plus the registered ones.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyInventory =
            new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_E, "key.categories.inventory");
    /** Every active binding; RegisterKeyMappingsEvent adds the mods' ones. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyInventory));
}
