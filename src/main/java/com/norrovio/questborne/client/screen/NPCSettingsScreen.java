/*
 * Draws a hand-built settings panel for one hired NPC and turns left clicks into setting changes
 * sent to the server. The constructor copies the NPC's current settings into fields. Each row
 * click changes one field and sends the whole set in an NPCSettingsPacket, so the server receives
 * every value together. render and mouseClicked each compute the same geometry on their own, so
 * any change to sizes or offsets must be made in both. Dismissal takes two clicks: the Dismiss
 * button opens a confirm modal, and its Yes area, recorded while drawing, sends a
 * DismissNPCPacket.
 */
package com.norrovio.questborne.client.screen;

import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.network.DismissNPCPacket;
import com.norrovio.questborne.network.NPCSettingsPacket;
import com.norrovio.questborne.network.QuestborneNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Settings panel for a hired companion.
 *
 * Layout (simple and deliberately compact):
 *   Title
 *   Row 1: Wander radius — click to cycle presets
 *   Row 2: Show name tag — toggle (Hidden / Visible)
 *   Row 3: Allow other players — toggle (Yes / No)
 *   Row 4: Skin variant — click to cycle 1..N (only cycles if there is more than one)
 *   Buttons: [Done] [Dismiss]
 */
public class NPCSettingsScreen extends Screen {

    private static final int PANEL_W = 200;
    private static final int PANEL_H = 170;
    private static final int BG = 0xF0201008;
    private static final int BG_INNER = 0xF0F0E0C4;
    private static final int BORDER = 0xFF382818;
    private static final int TEXT_TITLE = 0xFF1A0E04;
    private static final int TEXT = 0xFF3A2818;
    private static final int TOGGLE_ON = 0xFF338833;
    private static final int TOGGLE_OFF = 0xFF883333;
    private static final int HOVER = 0x30FFD700;

    /**
     * The NPC's network id, sent with every packet; the screen keeps no reference to the entity
     * itself.
     */
    private final int entityId;
    private int wanderRadiusIndex;     // index into QuestNPC.WANDER_PRESETS
    private boolean showName;
    private boolean allowOthers;
    private int skinVariant;
    /**
     * At least 1, so the modulo in the skin cycle never divides by zero, and a type with no
     * variants shows a count of 1.
     */
    private final int skinVariantCount;
    /**
     * While true, the confirm modal is drawn and mouseClicked handles only its buttons.
     */
    private boolean showDismissConfirm = false; // two-click dismiss pattern

    public NPCSettingsScreen(QuestNPC npc) {
        super(Component.translatable("questborne.ui.settings_title"));
        this.entityId = npc.getId();
        this.showName = npc.isShowName();
        this.allowOthers = npc.allowsOtherPlayers();
        this.skinVariant = npc.getSkinVariant();
        this.skinVariantCount = Math.max(1, npc.getNPCType().getSkinVariants());

        // Snap current wander radius to the nearest preset index for the cycle UI
        int radius = npc.getWanderRadius();
        // Picks the preset closest to the stored radius, and the strict < keeps the first one on a
        // tie: a radius of 12 between presets 8 and 16 snaps to 8. Any later update then sends the
        // snapped preset, not the original radius.
        int bestDiff = Integer.MAX_VALUE;
        int bestIdx = 0;
        for (int i = 0; i < QuestNPC.WANDER_PRESETS.length; i++) {
            int diff = Math.abs(QuestNPC.WANDER_PRESETS[i] - radius);
            if (diff < bestDiff) { bestDiff = diff; bestIdx = i; }
        }
        this.wanderRadiusIndex = bestIdx;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);

        // Centers the panel: with PANEL_W 200 on a 480-wide screen, left is 140.
        int left = (this.width - PANEL_W) / 2;
        int top = (this.height - PANEL_H) / 2;

        // Panel
        g.fill(left, top, left + PANEL_W, top + PANEL_H, BG);
        // The three fills step inward one pixel each, leaving a one-pixel BG ring and a one-pixel
        // BORDER ring around the inner area.
        g.fill(left + 1, top + 1, left + PANEL_W - 1, top + PANEL_H - 1, BORDER);
        g.fill(left + 2, top + 2, left + PANEL_W - 2, top + PANEL_H - 2, BG_INNER);

        // Title
        String title = Component.translatable("questborne.ui.settings_title").getString();
        int tw = this.font.width(title);
        g.drawString(this.font, title, left + (PANEL_W - tw) / 2, top + 6, TEXT_TITLE, false);

        g.fill(left + 8, top + 17, left + PANEL_W - 8, top + 18, 0x30604020);

        // Rows start 28 below the top and step by 22 (16 high plus a 6 gap), so they sit at
        // top+28, +50, +72 and +94. mouseClicked uses the same offsets.
        int rowY = top + 28;
        int rowH = 16;

        // Row 1: Wander radius (cycle preset on click)
        boolean hoverRow1 = mouseX >= left + 4 && mouseX <= left + PANEL_W - 4
                && mouseY >= rowY && mouseY <= rowY + rowH;
        // Bounds include both ends, matching the click tests.
        if (hoverRow1) g.fill(left + 4, rowY, left + PANEL_W - 4, rowY + rowH, HOVER);
        g.drawString(this.font, Component.translatable("questborne.ui.settings.wander_radius").getString(),
            left + 8, rowY + 4, TEXT, false);
        String wanderText = Component.translatable(QuestNPC.WANDER_LABEL_KEYS[wanderRadiusIndex]).getString();
        // The first preset is drawn in the off colour and every other preset in the on colour.
        int wanderColor = wanderRadiusIndex == 0 ? TOGGLE_OFF : TOGGLE_ON;
        int ww = this.font.width(wanderText);
        // Values are right-aligned 8 pixels in from the panel edge by subtracting their width.
        g.drawString(this.font, wanderText, left + PANEL_W - 8 - ww, rowY + 4, wanderColor, false);
        rowY += rowH + 6;

        // Row 2: Show name (toggle)
        boolean hoverRow2 = mouseX >= left + 4 && mouseX <= left + PANEL_W - 4
                && mouseY >= rowY && mouseY <= rowY + rowH;
        if (hoverRow2) g.fill(left + 4, rowY, left + PANEL_W - 4, rowY + rowH, HOVER);
        g.drawString(this.font, Component.translatable("questborne.ui.settings.name_tag").getString(),
            left + 8, rowY + 4, TEXT, false);
        String nameText = showName
            ? Component.translatable("questborne.ui.settings.visible").getString()
            : Component.translatable("questborne.ui.settings.hidden").getString();
        int nameColor = showName ? TOGGLE_ON : TOGGLE_OFF;
        int nw = this.font.width(nameText);
        g.drawString(this.font, nameText, left + PANEL_W - 8 - nw, rowY + 4, nameColor, false);
        rowY += rowH + 6;

        // Row 3: Allow other players (toggle)
        boolean hoverRow3 = mouseX >= left + 4 && mouseX <= left + PANEL_W - 4
                && mouseY >= rowY && mouseY <= rowY + rowH;
        if (hoverRow3) g.fill(left + 4, rowY, left + PANEL_W - 4, rowY + rowH, HOVER);
        g.drawString(this.font, Component.translatable("questborne.ui.settings.allow_others").getString(),
            left + 8, rowY + 4, TEXT, false);
        String othersText = allowOthers
            ? Component.translatable("questborne.ui.settings.yes").getString()
            : Component.translatable("questborne.ui.settings.no").getString();
        int othersColor = allowOthers ? TOGGLE_ON : TOGGLE_OFF;
        int ow = this.font.width(othersText);
        g.drawString(this.font, othersText, left + PANEL_W - 8 - ow, rowY + 4, othersColor, false);
        rowY += rowH + 6;

        // Row 4: Skin variant
        boolean hoverRow4 = mouseX >= left + 4 && mouseX <= left + PANEL_W - 4
                && mouseY >= rowY && mouseY <= rowY + rowH;
        if (hoverRow4) g.fill(left + 4, rowY, left + PANEL_W - 4, rowY + rowH, HOVER);
        g.drawString(this.font, Component.translatable("questborne.ui.settings.skin").getString(),
            left + 8, rowY + 4, TEXT, false);
        // The stored variant counts from 0 but is shown counting from 1: variant 0 of 3 is passed
        // as 1 and 3.
        String skinText = Component.translatable("questborne.ui.settings.skin_value",
                skinVariant + 1, skinVariantCount).getString();
        // Uses the off colour when there is only one variant, because clicking then changes
        // nothing.
        int skinColor = skinVariantCount > 1 ? TOGGLE_ON : TOGGLE_OFF;
        int skw = this.font.width(skinText);
        g.drawString(this.font, skinText, left + PANEL_W - 8 - skw, rowY + 4, skinColor, false);

        // Separator
        g.fill(left + 8, top + PANEL_H - 52, left + PANEL_W - 8, top + PANEL_H - 51, 0x30604020);

        // Buttons
        int btnY = top + PANEL_H - 44;
        // With PANEL_H 170 the buttons sit at top+126, below the separator at top+118.
        int btnW = 60;
        int btnH = 14;

        // Done
        int doneX = left + (PANEL_W / 2) - btnW - 4;
        // Done spans left+36 to left+96 and Dismiss spans left+104 to left+164, leaving an 8-pixel
        // gap around the panel's center.
        boolean hoverDone = mouseX >= doneX && mouseX <= doneX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(doneX, btnY, doneX + btnW, btnY + btnH, hoverDone ? 0xFF336633 : 0xFF335533);
        String done = Component.translatable("questborne.ui.settings.done").getString();
        int dw = this.font.width(done);
        g.drawString(this.font, done, doneX + (btnW - dw) / 2, btnY + 3, 0xFFFFFFFF, false);

        // Dismiss
        int dismissX = left + (PANEL_W / 2) + 4;
        boolean hoverDismiss = mouseX >= dismissX && mouseX <= dismissX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(dismissX, btnY, dismissX + btnW, btnY + btnH,
            hoverDismiss ? 0xFF882222 : 0xFF663333);
        String dismiss = Component.translatable("questborne.ui.settings.dismiss").getString();
        int dmw = this.font.width(dismiss);
        g.drawString(this.font, dismiss, dismissX + (btnW - dmw) / 2, btnY + 3, 0xFFFFFFFF, false);

        // Confirmation overlay for Dismiss
        if (showDismissConfirm) {
            // Drawn last so the modal and its backdrop cover the panel; this call also refreshes
            // the hit areas that mouseClicked reads.
            renderDismissConfirm(g, mouseX, mouseY);
        }
    }

    /**
     * Replaces the default screen background with only the translucent overlay; render calls it
     * first.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Transparent backdrop
        this.renderTransparentBackground(g);
    }

    /** A small yes/no modal on top of the settings panel. */
    private void renderDismissConfirm(GuiGraphics g, int mouseX, int mouseY) {
        // Backdrop
        g.fill(0, 0, this.width, this.height, 0x88000000);

        // The 160 by 56 modal is centered on the whole screen, not on the panel.
        int dw = 160, dh = 56;
        int dx = (this.width - dw) / 2;
        int dy = (this.height - dh) / 2;

        g.fill(dx, dy, dx + dw, dy + dh, BG);
        g.fill(dx + 1, dy + 1, dx + dw - 1, dy + dh - 1, BORDER);
        g.fill(dx + 2, dy + 2, dx + dw - 2, dy + dh - 2, BG_INNER);

        String line1 = Component.translatable("questborne.ui.settings.dismiss_question").getString();
        int l1w = this.font.width(line1);
        g.drawString(this.font, line1, dx + (dw - l1w) / 2, dy + 6, TEXT_TITLE, false);

        String line2 = Component.translatable("questborne.ui.settings.dismiss_flavor").getString();
        int l2w = this.font.width(line2);
        g.drawString(this.font, line2, dx + (dw - l2w) / 2, dy + 18, TEXT, false);

        int btnW = 50, btnH = 14;
        // The buttons sit 6 pixels above the modal's bottom edge, at dy+36, with Yes left of
        // center and Cancel right of it.
        int btnY = dy + dh - btnH - 6;
        int yesX = dx + dw / 2 - btnW - 4;
        int noX = dx + dw / 2 + 4;

        boolean hoverYes = mouseX >= yesX && mouseX <= yesX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH;
        boolean hoverNo = mouseX >= noX && mouseX <= noX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH;

        g.fill(yesX, btnY, yesX + btnW, btnY + btnH, hoverYes ? 0xFF882222 : 0xFF663333);
        String yesText = Component.translatable("questborne.ui.settings.dismiss_confirm").getString();
        int yw = this.font.width(yesText);
        g.drawString(this.font, yesText, yesX + (btnW - yw) / 2, btnY + 3, 0xFFFFFFFF, false);

        g.fill(noX, btnY, noX + btnW, btnY + btnH, hoverNo ? 0xFF336633 : 0xFF335533);
        String noText = Component.translatable("questborne.ui.settings.cancel").getString();
        int nw = this.font.width(noText);
        g.drawString(this.font, noText, noX + (btnW - nw) / 2, btnY + 3, 0xFFFFFFFF, false);

        // Store for click hit tests
        confirmYesArea = new int[] { yesX, btnY, yesX + btnW, btnY + btnH };
        // Areas are stored as left, top, right, bottom, and recomputed on every frame the modal is
        // drawn.
        confirmNoArea = new int[] { noX, btnY, noX + btnW, btnY + btnH };
    }

    /**
     * Null until the modal has been drawn once; mouseClicked checks for this before testing the
     * Yes area.
     */
    private int[] confirmYesArea = null;
    private int[] confirmNoArea = null;

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default Screen handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        int left = (this.width - PANEL_W) / 2;
        int top = (this.height - PANEL_H) / 2;
        // Mouse coordinates are truncated to ints so the same inclusive integer bounds used in
        // render apply.
        int mx = (int) mouseX, my = (int) mouseY;

        // While the modal is open it takes every left click. Yes dismisses the NPC; any other
        // position, including Cancel, just closes the modal without sending anything.
        if (showDismissConfirm) {
            // Check confirm-dialog buttons
            if (confirmYesArea != null && mx >= confirmYesArea[0] && mx <= confirmYesArea[2]
                    && my >= confirmYesArea[1] && my <= confirmYesArea[3]) {
                // The dismiss request is sent before closing, and the screen does not wait for a
                // reply.
                QuestborneNetwork.sendToServer(new DismissNPCPacket(entityId));
                onClose();
                return true;
            }
            // Anywhere else cancels the modal
            showDismissConfirm = false;
            return true;
        }

        int rowY = top + 28;
        int rowH = 16;

        // Row 1: wander radius cycle
        if (mx >= left + 4 && mx <= left + PANEL_W - 4 && my >= rowY && my <= rowY + rowH) {
            // Wraps from the last preset back to index 0.
            wanderRadiusIndex = (wanderRadiusIndex + 1) % QuestNPC.WANDER_PRESETS.length;
            sendUpdate();
            return true;
        }
        rowY += rowH + 6;

        // Row 2: name toggle
        if (mx >= left + 4 && mx <= left + PANEL_W - 4 && my >= rowY && my <= rowY + rowH) {
            showName = !showName;
            sendUpdate();
            return true;
        }
        rowY += rowH + 6;

        // Row 3: allow others toggle
        if (mx >= left + 4 && mx <= left + PANEL_W - 4 && my >= rowY && my <= rowY + rowH) {
            allowOthers = !allowOthers;
            sendUpdate();
            return true;
        }
        rowY += rowH + 6;

        // Row 4: skin variant cycle
        if (mx >= left + 4 && mx <= left + PANEL_W - 4 && my >= rowY && my <= rowY + rowH) {
            // With a single variant the click is still consumed, but nothing is sent.
            if (skinVariantCount > 1) {
                skinVariant = (skinVariant + 1) % skinVariantCount;
                sendUpdate();
            }
            return true;
        }

        // Buttons
        int btnY = top + PANEL_H - 44;
        int btnW = 60;
        int btnH = 14;
        int doneX = left + (PANEL_W / 2) - btnW - 4;
        if (mx >= doneX && mx <= doneX + btnW && my >= btnY && my <= btnY + btnH) {
            // Done only closes the screen, because each change was already sent when its row was
            // clicked.
            onClose();
            return true;
        }

        int dismissX = left + (PANEL_W / 2) + 4;
        if (mx >= dismissX && mx <= dismissX + btnW && my >= btnY && my <= btnY + btnH) {
            // Only opens the modal; the next left click decides what happens.
            showDismissConfirm = true;
            return true;
        }

        // Clicks outside every row and button fall through to the default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void sendUpdate() {
        // Sends the preset value rather than its index, along with every other field, so the
        // server gets a full set of settings each time.
        QuestborneNetwork.sendToServer(new NPCSettingsPacket(
            entityId,
            QuestNPC.WANDER_PRESETS[wanderRadiusIndex],
            showName,
            allowOthers,
            skinVariant
        ));
    }

    /**
     * Returning false keeps the game running behind the panel in single player.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
