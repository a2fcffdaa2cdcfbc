// Stand-in for Minecraft's GuiGraphics: records each draw call at its screen position (pose applied); no GL.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    /** Host: one recorded draw; x/y/x2/y2 are screen coordinates after the pose. */
    public record Drawn(String kind, int x, int y, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return String.format("%s (%d,%d) %s", kind, x, y, text);
        }
    }

    private final PoseStack pose = new PoseStack();
    /** Host: every draw call of the frame, in order. */
    public final List<Drawn> drawn = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    private void record(String kind, int x, int y, int x2, int y2, int color, String text) {
        Vector3f a = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = pose.last().pose().transformPosition(new Vector3f(x2, y2, 0));
        drawn.add(new Drawn(kind, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color, text));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int w = font.width(text);
        record("text", x, y, x + w, y + 9, color, text);
        return x + w;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, Integer.toHexString(color));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        record("blit", x, y, x + width, y + height, -1, texture.toString());
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("blit", x, y, x + width, y + height, -1, texture.toString());
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record("item", x, y, x + 16, y + 16, -1, stack.getHoverName().getString());
    }

    /** Tints later blits; there is no GL here, so nothing is kept. */
    public void setColor(float red, float green, float blue, float alpha) {
    }
}
