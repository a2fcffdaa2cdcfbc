// Stand-in for Minecraft's Font: plain fixed widths (6 per character, 4 for a space), no glyphs.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += text.charAt(i) == ' ' ? 4 : 6;
        return w;
    }
}
