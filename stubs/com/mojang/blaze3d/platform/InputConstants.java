// Stand-in for Blaze3D's InputConstants: the key type, and (host) key names to GLFW codes.
package com.mojang.blaze3d.platform;

import java.util.Map;

public class InputConstants {
    private static final Map<String, Integer> NAMED = Map.of("escape", 256, "enter", 257, "space", 32,
            "tab", 258, "up", 265, "down", 264, "left", 263, "right", 262);

    /**
     * Only KEYSYM here; the real enum also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }

    /** Host: "h", "E", "escape", "enter", "up"... to its GLFW key code, or -1. */
    public static int keyCode(String name) {
        if (name.length() == 1) return Character.toUpperCase(name.charAt(0));
        return NAMED.getOrDefault(name.toLowerCase(), -1);
    }

    /** Host: the label a key shows, e.g. "H" for 72. */
    public static String keyName(int code) {
        if (code > 32 && code < 97) return String.valueOf((char) code);
        return NAMED.entrySet().stream().filter(e -> e.getValue() == code).map(Map.Entry::getKey)
                .findFirst().orElse("key " + code);
    }
}
