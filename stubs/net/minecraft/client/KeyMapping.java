// Stand-in for Minecraft's KeyMapping: a named key binding that counts presses until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.key = keyCode;
        this.category = category;
    }

    public String getName() { return name; }

    /** Host: the GLFW code this mapping is bound to. */
    public int getKeyCode() { return key; }

    /** Host: a press of the bound key while no screen is open. */
    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        // The scancode is ignored here; Minecraft's KeyMapping matches a scancode binding when
        // keysym is -1.
        return type == InputConstants.Type.KEYSYM && keysym == key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.keyName(key));
    }
}
