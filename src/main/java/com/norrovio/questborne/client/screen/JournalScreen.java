/*
 * Draws a four-page quest journal as a client screen and routes mouse and keyboard input back into
 * it. Each render call recentres the book, draws the tab strip and book texture, then dispatches
 * on currentPage to one of four page renderers that read quests, points, reputation and completed
 * ids from ClientQuestData and limits from SyncedConfig. While drawing, the renderers record this
 * frame's clickable regions (abandon buttons, wiki link, confirm buttons), and mouseClicked tests
 * clicks against the regions from the last drawn frame. Abandoning takes two steps: an X button
 * opens a confirmation overlay, and only its Abandon button sends a QuestAbandonPacket to the
 * server.
 */
package com.norrovio.questborne.client.screen;

import com.norrovio.questborne.client.ClientQuestData;
import com.norrovio.questborne.client.QBKeybinds;
import com.norrovio.questborne.config.SyncedConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.network.QuestAbandonPacket;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.quest.QuestInstance;
import com.norrovio.questborne.quest.QuestRarity;
import com.norrovio.questborne.util.QuestborneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import org.lwjgl.glfw.GLFW;

/**
 * Quest journal screen.
 *
 * - 4 pages: Quests, Guide, Reputation, Stats
 * - Right-side tab icons, text-only page headers
 * - Ink-on-parchment rendering via drawText() (0.5x scale)
 * - Item-based NPC icons
 * - Scrollable quest entries and completed quest list
 * - Full keyboard navigation (A/D/Left/Right to turn pages)
 */
public class JournalScreen extends Screen {

    // === Textures ===
    private static final String TEX = "questborne:textures/gui/journal/";
    /**
     * Each blit declares the texture's size equal to the drawn size, so the whole image is copied
     * across the target area; the book image is sampled as BOOK_WIDTH by BOOK_HEIGHT.
     */
    private static final ResourceLocation BOOK_BG = ResourceLocation.parse(TEX + "book_open.png");
    private static final ResourceLocation TAB_RED = ResourceLocation.parse(TEX + "tab_red.png");
    private static final ResourceLocation TAB_BLUE = ResourceLocation.parse(TEX + "tab_blue.png");
    private static final ResourceLocation TAB_GREEN = ResourceLocation.parse(TEX + "tab_green.png");
    private static final ResourceLocation TAB_PURPLE = ResourceLocation.parse(TEX + "tab_purple.png");
    private static final ResourceLocation TAB_INACTIVE = ResourceLocation.parse(TEX + "tab_inactive.png");
    private static final ResourceLocation BANNER = ResourceLocation.parse(TEX + "banner.png");
    /**
     * Source size of the banner image; renderQuestEntry stretches the whole 64x17 image to the
     * entry width and a height of 10 pixels.
     */
    private static final int BANNER_W = 64, BANNER_H = 17;

    // === Layout ===
    private static final int BOOK_WIDTH = 349, BOOK_HEIGHT = 208;
    /**
     * Offsets from the book's top-left corner to each page's content origin; render adds bookLeft
     * and bookTop, and each page's content is laid out within PAGE_W by PAGE_H.
     */
    private static final int LEFT_PAGE_X = 64, LEFT_PAGE_Y = 50;
    private static final int RIGHT_PAGE_X = 192, RIGHT_PAGE_Y = 50;
    private static final int PAGE_W = 100, PAGE_H = 123;
    /**
     * Glyphs are drawn at half size; drawText divides positions by this factor so callers can pass
     * ordinary screen coordinates.
     */
    private static final float TEXT_SCALE = 0.5f;
    /**
     * Vertical step in screen pixels between rows of scaled text; most vertical offsets in the
     * page renderers are built from it.
     */
    private static final int S_LINE = 6;

    // === Tab strip (right side of book) ===
    private static final int TAB_W = 24, TAB_H = 17;
    /**
     * Tab i has its top at bookTop + 60 + 22 * i, so the four 17-pixel tabs sit 5 pixels apart,
     * and the last one spans bookTop + 126 to bookTop + 143.
     */
    private static final int TAB_START_Y = 60;
    private static final int TAB_SPACING = 22;

    // === Ink colors (dark ink on aged parchment) ===
    private static final int INK_TITLE = 0xFF1A0E04;   // Very dark brown
    private static final int INK_TEXT = 0xFF3A2818;     // Warm dark sepia
    private static final int INK_FADED = 0xFF7A6850;   // Lighter warm brown
    private static final int INK_GREEN = 0xFF1E5A10;   // Forest green
    private static final int INK_RED = 0xFF8A1A08;     // Crimson red
    private static final int INK_GOLD = 0xFF7A6010;    // Amber gold
    private static final int INK_LINK = 0xFF1A4A8A;    // Blue for hyperlinks
    private static final int BAR_OUTLINE = 0xFFA08860; // Visible brownish outline
    private static final int BAR_BG = 0xFFD0B890;      // Visible parchment fill
    private static final int BAR_FILL = 0xFF5A9A28;    // Green
    private static final int BAR_FILL_DONE = 0xFF38882A; // Darker green
    /**
     * Height of the quest progress bars drawn by drawProgressBar; reputation bars are drawn
     * separately at 3 pixels.
     */
    private static final int BAR_H = 4;

    // === Page indices ===
    private static final int PAGE_QUESTS = 0;
    private static final int PAGE_GUIDE = 1;
    private static final int PAGE_REPUTATION = 2;
    private static final int PAGE_STATS = 3;
    private static final int PAGE_COUNT = 4;

    // === State ===
    private int currentPage = 0;
    /**
     * Index of the first active quest drawn on the Quests page; it is reset to 0 on every page
     * change and pulled back inside the list during rendering.
     */
    private int scrollOffset = 0; // Scroll offset for quest list
    /**
     * Index into the sorted completed-quest ids; renderStatsPage clamps it to the current scroll
     * limit each frame.
     */
    private int historyScrollOffset = 0; // Scroll offset for Stats page completed quests
    // Book position (centered on screen)
    private int bookLeft, bookTop;
    // Clickable area records (set each frame, read on mouseClicked)
    private final java.util.List<AbandonButton> abandonButtons = new java.util.ArrayList<>();
    /**
     * Null whenever the Guide page was not drawn this frame, because render resets it before the
     * page renderers run.
     */
    private int[] wikiButtonArea = null; // {left, top, right, bottom}
    /**
     * A non-null value means the abandon dialog is open: render draws it on top, and mouseClicked
     * gives it every left click until it closes.
     */
    private net.minecraft.resources.ResourceLocation confirmAbandonQuest = null;
    private String confirmAbandonName = null;
    /**
     * Hit box for one quest's X button, recorded during rendering; contains uses inclusive edges,
     * so a box of size 7 starting at x covers the 8 columns x through x + 7.
     */
    private record AbandonButton(int x, int y, int size, net.minecraft.resources.ResourceLocation questId, String questName) {
        boolean contains(int mx, int my) { return mx >= x && mx <= x + size && my >= y && my <= y + size; }
    }

    public JournalScreen() {
        // Literal rather than translated title for the screen.
        super(Component.literal("Quest Journal"));
    }

    // === Scaled text helpers ===

    private void drawText(GuiGraphics g, String text, int x, int y, int color) {
        // The pose is scaled, then the position is divided by the scale so the text lands where
        // the caller asked: x = 65 becomes 130 in scaled space and maps back to 65 on screen.
        // popPose keeps the scale from affecting later drawing, and the shadow flag is off so the
        // ink stays flat.
        g.pose().pushPose();
        g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1f);
        g.drawString(font, text, Math.round(x / TEXT_SCALE), Math.round(y / TEXT_SCALE), color, false);
        g.pose().popPose();
    }

    /**
     * Centers using the scaled width: between left 100 and right 200 a 20-pixel label starts at
     * 100 + (100 - 20) / 2 = 140.
     */
    private void drawTextCentered(GuiGraphics g, String text, int left, int right, int y, int color) {
        int w = textWidth(text);
        drawText(g, text, left + (right - left - w) / 2, y, color);
    }

    private int textWidth(String text) {
        // Width in screen pixels of text drawn through drawText; a string the font measures at 41
        // pixels reports round(20.5) = 21.
        return Math.round(font.width(text) * TEXT_SCALE);
    }

    // === Rendering ===

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw order sets layering: background, tabs, book texture, page content, then the
        // confirmation dialog, each drawn over the last.
        renderBackground(g, mouseX, mouseY, partialTick);

        // Recomputed every frame so the book stays centered after a resize; on a 427-wide screen
        // bookLeft is (427 - 349) / 2 = 39.
        bookLeft = (width - BOOK_WIDTH) / 2;
        bookTop = (height - BOOK_HEIGHT) / 2;
        // Click regions are rebuilt by this frame's page renderer, so buttons from a page that is
        // no longer shown cannot receive clicks.
        abandonButtons.clear();
        wikiButtonArea = null;

        // Tab icons
        drawTabs(g, mouseX, mouseY);

        // Book overlay material (after tab icons)
        g.blit(BOOK_BG, bookLeft, bookTop, 0, 0, BOOK_WIDTH, BOOK_HEIGHT, BOOK_WIDTH, BOOK_HEIGHT);

        // Page content
        int lx = bookLeft + LEFT_PAGE_X, ly = bookTop + LEFT_PAGE_Y;
        int rx = bookLeft + RIGHT_PAGE_X, ry = bookTop + RIGHT_PAGE_Y;

        // currentPage only takes values 0 to 3 through the input handlers, so one of the four
        // renderers runs each frame.
        switch (currentPage) {
            case PAGE_QUESTS -> renderQuestsPage(g, lx, ly, rx, ry);
            case PAGE_GUIDE -> renderGuidePage(g, lx, ly, rx, ry);
            case PAGE_REPUTATION -> renderReputationPage(g, lx, ly, rx, ry);
            case PAGE_STATS -> renderStatsPage(g, lx, ly, rx, ry);
        }

        // Drawn last so its dimmed backdrop covers the book and every page element.
        if (confirmAbandonQuest != null) {
            renderAbandonConfirm(g, mouseX, mouseY);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Replaces the default screen background with the transparent one, so the world stays
        // visible around the book.
        renderTransparentBackground(g);
    }

    // === Tab strip with icons ===
    private void drawTabs(GuiGraphics g, int mouseX, int mouseY) {
        // Order matches the page indices, so tab i uses tabTex[i].
        ResourceLocation[] tabTex = {TAB_RED, TAB_BLUE, TAB_GREEN, TAB_PURPLE};

        for (int i = 0; i < PAGE_COUNT; i++) {
            // Tabs sit 44 pixels in from the book's right edge; the active tab is moved 8 pixels
            // right instead of 3, so it sticks out 5 pixels further. getTabIndex repeats this same
            // math for hit testing.
            int tx = bookLeft + BOOK_WIDTH - 44;
            int ty = bookTop + TAB_START_Y + i * TAB_SPACING;
            int shift = (i == currentPage) ? 8 : 3;

            // Draw tab background
            g.blit(tabTex[i], tx + shift, ty, 0, 0, TAB_W, TAB_H, TAB_W, TAB_H);

            // Icon on tab — centered on the colored area
            int ix = tx + shift + 9, iy = ty + 5;
            // The detail color is translucent white (alpha 0xBB), so the inner lines of each icon
            // read as slightly dimmer than its outline.
            int iconColor = 0xFFFFFFFF, detailColor = 0xBBFFFFFF;
            switch (i) {
                case PAGE_QUESTS -> drawTabIconScroll(g, ix, iy, iconColor, detailColor);
                case PAGE_GUIDE -> drawTabIconBook(g, ix, iy, iconColor, detailColor);
                case PAGE_REPUTATION -> drawTabIconShield(g, ix, iy, iconColor, detailColor);
                case PAGE_STATS -> drawTabIconCoin(g, ix, iy, iconColor, detailColor);
            }
        }
    }

    // Quest page icon: scroll
    private void drawTabIconScroll(GuiGraphics g, int x, int y, int c, int d) {
        // Paper outline (pixel art scroll)
        g.fill(x+1, y, x+6, y+1, c); // top
        g.fill(x, y+1, x+7, y+2, d); // mid top
        g.fill(x+1, y+2, x+6, y+3, c);
        g.fill(x+1, y+3, x+6, y+4, c);
        g.fill(x+1, y+4, x+6, y+5, c);
        g.fill(x, y+5, x+7, y+6, d); // mid bottom
        g.fill(x+1, y+6, x+6, y+7, c); // bottom
        // Writing lines
        g.fill(x+2, y+3, x+5, y+4, d);
        g.fill(x+2, y+5, x+4, y+6, d);
    }

    // Guide page icon: open book with pages
    private void drawTabIconBook(GuiGraphics g, int x, int y, int c, int d) {
        // Book cover outline
        g.fill(x, y, x+7, y+1, c); // top
        g.fill(x, y+1, x+3, y+6, c); // left page
        g.fill(x+4, y+1, x+7, y+6, c); // right page
        g.fill(x, y+6, x+7, y+7, c); // bottom
        // Spine
        g.fill(x+3, y+1, x+4, y+6, d);
        // Page lines
        g.fill(x+1, y+2, x+3, y+3, d);
        g.fill(x+4, y+2, x+6, y+3, d);
        g.fill(x+1, y+4, x+3, y+5, d);
        g.fill(x+4, y+4, x+6, y+5, d);
    }

    // Reputation page icon: shield
    private void drawTabIconShield(GuiGraphics g, int x, int y, int c, int d) {
        // Shield outline
        g.fill(x+1, y, x+6, y+1, c); // top
        g.fill(x, y+1, x+7, y+2, c); // upper body
        g.fill(x, y+2, x+7, y+3, c);
        g.fill(x, y+3, x+7, y+4, d); // midline
        g.fill(x+1, y+4, x+6, y+5, c); // lower body
        g.fill(x+2, y+5, x+5, y+6, c); // taper
        g.fill(x+3, y+6, x+4, y+7, c); // point
        // Inner detail
        g.fill(x+3, y+2, x+4, y+3, d);
        g.fill(x+2, y+3, x+5, y+4, c);
        g.fill(x+3, y+4, x+4, y+5, d);
    }

    // Stats page icon: coin with dollar sign
    private void drawTabIconCoin(GuiGraphics g, int x, int y, int c, int d) {
        // Circle shape
        g.fill(x+2, y, x+5, y+1, c); // top
        g.fill(x+1, y+1, x+6, y+2, c); // upper
        g.fill(x, y+2, x+7, y+3, c);
        g.fill(x, y+3, x+7, y+4, c); // middle
        g.fill(x, y+4, x+7, y+5, c);
        g.fill(x+1, y+5, x+6, y+6, c); // lower
        g.fill(x+2, y+6, x+5, y+7, c); // bottom
        // $ symbol in the middle
        g.fill(x+2, y+2, x+5, y+3, d); // horizontal top
        g.fill(x+2, y+2, x+3, y+5, d); // vertical left
        g.fill(x+4, y+2, x+5, y+5, d); // vertical right
        g.fill(x+2, y+4, x+5, y+5, d); // horizontal bottom
        // Tail of $
        g.fill(x+4, y+5, x+5, y+6, d);
    }

    /**
     * Repeats the position math from drawTabs, including the wider shift of the active tab, and
     * tests inclusive bounds; it returns the tab index under the mouse or -1. With bookLeft 39,
     * the inactive tab's left edge is 39 + 305 + 3 = 347.
     */
    private int getTabIndex(int mouseX, int mouseY) {
        for (int i = 0; i < PAGE_COUNT; i++) {
            int tx = bookLeft + BOOK_WIDTH - 44;
            int ty = bookTop + TAB_START_Y + i * TAB_SPACING;
            int tabLeft = (i == currentPage) ? tx + 8 : tx + 3;
            if (mouseX >= tabLeft && mouseX <= tabLeft + TAB_W
                    && mouseY >= ty && mouseY <= ty + TAB_H) {
                return i;
            }
        }
        return -1;
    }

    /** Text-only page header with centered title label. Returns Y after header line. */
    private int drawPageTitle(GuiGraphics g, int px, int py, String title) {
        // Centered title (scaled text)
        drawTextCentered(g, title, px, px + PAGE_W, py, INK_TITLE);

        // Subtle separator line below
        int lineY = py + S_LINE + 2;
        // Alpha 0x40 keeps the rule faint, and it is inset 10 pixels from each page edge.
        g.fill(px + 10, lineY, px + PAGE_W - 10, lineY + 1, 0x40604020);

        // With a title at py = 50 the rule sits at 58, and content starts at 62, i.e. py + 12.
        return lineY + 4;
    }

    // === Quests page ===
    private void renderQuestsPage(GuiGraphics g, int lx, int ly, int rx, int ry) {
        // y tracks the next free row on the left page, starting just below the header.
        int y = drawPageTitle(g, lx, ly, t("questborne.journal.active"));

        List<QuestInstance> activeQuests = ClientQuestData.get().getActiveQuests();
        if (activeQuests.isEmpty()) {
            // Places the three hint lines around the vertical middle of the page: the first at ly
            // + 49, then 8 and 16 pixels lower.
            int emptyY = ly + (PAGE_H / 2) - 12;
            drawTextCentered(g, t("questborne.journal.no_quests"), lx, lx + PAGE_W, emptyY, INK_FADED);
            drawTextCentered(g, t("questborne.journal.hint_line1"), lx, lx + PAGE_W, emptyY + S_LINE + 2, INK_FADED);
            drawTextCentered(g, t("questborne.journal.hint_line2"), lx, lx + PAGE_W, emptyY + S_LINE * 2 + 4, INK_FADED);
        } else {
            // The world's current game time, used to work out the ticks left on timed quests.
            long gameTime = getGameTime();
            // Lower limit for quest entries; the "more below" hint is drawn on this same row.
            int maxY = ly + PAGE_H - 8;

            // Dynamic scroll adjustment
            if (scrollOffset >= activeQuests.size()) scrollOffset = Math.max(0, activeQuests.size() - 1);

            int qi = scrollOffset;

            // Scroll hint if not at top
            if (scrollOffset > 0) {
                drawTextCentered(g, "^ scroll up ^", lx, lx + PAGE_W, y, INK_FADED);
                y += 7;
            }

            // Render visible quests dynamically — keep adding while we have room
            while (qi < activeQuests.size()) {
                // The first visible entry is always drawn even if it overflows; each later entry
                // is checked with its estimated height and stops the loop if it would pass maxY.
                if (qi > scrollOffset) {
                    int needed = estimateQuestEntryHeight(activeQuests.get(qi));
                    if (y + needed > maxY) break;
                }
                // renderQuestEntry records this quest's abandon button and returns the y below the
                // entry, which becomes the start of the next one.
                y = renderQuestEntry(g, lx, y, lx + PAGE_W, activeQuests.get(qi), gameTime);
                qi++;
            }

            // Scroll hint if more quests below
            if (qi < activeQuests.size()) {
                // Counts every quest after the last drawn one, not only those that would fit on a
                // further screen.
                int remaining = activeQuests.size() - qi;
                drawTextCentered(g, "v " + remaining + " more below v", lx, lx + PAGE_W, maxY, INK_FADED);
            }
        }

        // === Right page: quest log info + addon list ===
        int ry2 = drawPageTitle(g, rx, ry, t("questborne.journal.log_title"));

        int qp = ClientQuestData.get().getQuestPoints();
        int activeCount = ClientQuestData.get().getActiveQuests().size();
        // The active-quest limit comes from the server-synced config, so the "x / max" line
        // reflects the server's setting.
        int maxQuests = SyncedConfig.maxActiveQuests();
        int completedCount = ClientQuestData.get().getCompletedCount();
        drawText(g, t("questborne.journal.quest_points", qp), rx + 4, ry2, INK_GOLD);
        ry2 += 8;
        // Alpha 0x20 makes this divider fainter than the header rule.
        g.fill(rx + 8, ry2, rx + PAGE_W - 8, ry2 + 1, 0x20604020);
        ry2 += 4;

        drawText(g, t("questborne.journal.quest_count", activeCount, maxQuests), rx + 4, ry2, INK_TEXT);
        ry2 += S_LINE + 1;
        drawText(g, "Completed: " + completedCount, rx + 4, ry2, INK_FADED);
        ry2 += S_LINE + 4;

        // Separator
        g.fill(rx + 8, ry2, rx + PAGE_W - 8, ry2 + 1, 0x20604020);
        ry2 += 4;

        // Installed addon mods
        drawText(g, "Installed Addons:", rx + 4, ry2, INK_TITLE);
        ry2 += S_LINE + 2;

        // Collect unique addon namespaces
        java.util.Set<String> shownNamespaces = new java.util.HashSet<>();
        java.util.List<String> addonNames = new java.util.ArrayList<>();
        // Any NPC type whose texture namespace is not the base mod's counts as coming from an
        // addon; the set keeps each namespace once even when an addon defines several types.
        for (com.norrovio.questborne.entity.NPCType type : com.norrovio.questborne.entity.NPCType.values()) {
            String ns = type.getTextureNamespace();
            if (!ns.equals("questborne") && shownNamespaces.add(ns)) {
                // Looks up the loaded mod with that id and shows its display name, falling back to
                // the raw namespace when no such mod is found.
                String modName = ModList.get().getModContainerById(ns)
                        .map(c -> c.getModInfo().getDisplayName())
                        .orElse(ns);
                addonNames.add(modName);
            }
        }

        if (addonNames.isEmpty()) {
            drawText(g, "  None detected", rx + 4, ry2, INK_FADED);
        } else {
            int shown = 0;
            for (String modName : addonNames) {
                // Reserve space for "more" line on next iteration if needed
                boolean isLast = (shown == addonNames.size() - 1);
                int needed = isLast ? S_LINE : S_LINE * 2; // extra room for "more"
                // Stops 2 pixels above the page bottom; for a name that is not last, two rows (12
                // pixels) must fit before that limit.
                if (ry2 + needed > ry + PAGE_H - 2) break;
                drawText(g, "  " + modName, rx + 4, ry2, INK_GREEN);
                ry2 += S_LINE + 1;
                shown++;
            }
            // shown stops short of the full list only when the loop broke for lack of space.
            if (shown < addonNames.size()) {
                drawText(g, "  ...and " + (addonNames.size() - shown) + " more", rx + 4, ry2, INK_FADED);
            }
        }
    }

    // === Guide page ===
    private void renderGuidePage(GuiGraphics g, int lx, int ly, int rx, int ry) {
        // Left page: How to Play
        int y = drawPageTitle(g, lx, ly, "Getting Started");

        // Fixed English text; empty strings act as paragraph gaps of 3 pixels instead of a full
        // line.
        String[] leftLines = {
            "Welcome to Questborne!",
            "",
            "Explore the world to find",
            "NPC campsites. Each camp",
            "has a specialist who offers",
            "daily quests.",
            "",
            "Complete quests to earn",
            "Quest Points (QP) and",
            "reputation with that NPC.",
            "",
            "Spend QP at NPC shops for",
            "items, tools, and mystery",
            "crates.",
            "",
            "Higher reputation unlocks",
            "rarer quests and better",
            "shop items.",
        };

        for (String line : leftLines) {
            if (line.isEmpty()) { y += 3; continue; }
            drawTextCentered(g, line, lx, lx + PAGE_W, y, INK_TEXT);
            y += S_LINE;
        }

        // Right page: Tips + Wiki link
        int ry2 = drawPageTitle(g, rx, ry, "Tips");

        // The first line reads the synced quest limit every frame, so it follows config changes
        // without reopening the screen.
        String[] rightLines = {
            "You can hold up to " + SyncedConfig.maxActiveQuests(),
            "quests at a time.",
            "",
            "Quests rotate daily. Visit",
            "NPCs often for new work.",
            "",
            "Some quests consume items",
            "on turn-in. Make sure you",
            "have them in your inventory.",
            "",
            "Timed quests expire if not",
            "completed in time. Check",
            "the timer in your journal.",
            "",
            "Build reputation with all",
            "NPC types to unlock the",
            "full quest pool.",
        };

        for (String line : rightLines) {
            if (line.isEmpty()) { ry2 += 3; continue; }
            drawTextCentered(g, line, rx, rx + PAGE_W, ry2, INK_TEXT);
            ry2 += S_LINE;
        }

        // Wiki link
        ry2 += S_LINE;
        // The label is measured so the hit box recorded below matches the drawn text exactly.
        String wikiLabel = "> Visit the Wiki <";
        int wikiW = textWidth(wikiLabel);
        int wikiX = rx + (PAGE_W - wikiW) / 2;
        drawText(g, wikiLabel, wikiX, ry2, INK_LINK);
        // Stored as {left, top, right, bottom}, with the height padded to S_LINE + 2 so the thin
        // scaled text is easier to click.
        wikiButtonArea = new int[]{wikiX, ry2, wikiX + wikiW, ry2 + S_LINE + 2};
    }

    // === Reputation page ===
    private void renderReputationPage(GuiGraphics g, int lx, int ly, int rx, int ry) {
        // Left page: Player reputations
        int y = drawPageTitle(g, lx, ly, t("questborne.journal.reputation"));

        // 13 pixels is the height one renderReputationEntry uses (7 for the name row plus 6 for
        // the bar and gap), so an entry is only started when it fits above the page bottom.
        for (NPCType type : NPCType.values()) {
            if (y + 13 > ly + PAGE_H - 2) break;
            y = renderReputationEntry(g, lx, y, lx + PAGE_W, type);
        }

        // Right page: Tier benefits
        int ry2 = drawPageTitle(g, rx, ry, "Tier Benefits");

        // The outer list is fixed, but each inner list is a mutable ArrayList so "Hire NPCs" can
        // be appended below. Rebuilding the lists every frame keeps that entry from piling up
        // across frames.
        List<List<String>> perks = List.of(
                new ArrayList<>(List.of("Starting rank")),
                new ArrayList<>(List.of("5% shop discount", "Additional quests", "Additional shop items")),
                new ArrayList<>(List.of("10% shop discount", "Rarer quests, Silver crates")),
                new ArrayList<>(List.of("15% shop discount", "Epic quests available")),
                new ArrayList<>(List.of("25% shop discount", "All quests, Gold crates"))
        );
        // Hire tier is clamped to Adventurer..Legend, so a Wanderer setting shows under Adventurer
        int hireTier = Math.min(4, Math.max(1, SyncedConfig.hireTier()));
        // hireTier is 1 to 4 after clamping, which indexes the Adventurer to Legend perk lists.
        perks.get(hireTier).add("Hire NPCs");

        // tierNames, tierReqs and perks are parallel by index; the names must match the strings
        // getTierColor switches on to get their colors.
        String[] tierNames = {"Wanderer", "Adventurer", "Veteran", "Champion", "Legend"};
        String[] tierReqs = {
                "0+",
                SyncedConfig.repAdventurer() + "+",
                SyncedConfig.repVeteran() + "+",
                SyncedConfig.repChampion() + "+",
                SyncedConfig.repLegend() + "+"
        };

        for (int i = 0; i < tierNames.length; i++) {
            // Tier colors are bright, so they are darkened by 50 per channel to stay readable on
            // the parchment.
            int tierColor = darkenForParchment(getTierColor(tierNames[i]));
            drawText(g, tierNames[i] + " (" + tierReqs[i] + ")", rx + 4, ry2, tierColor);
            ry2 += S_LINE;
            for (String perk : perks.get(i)) {
                drawText(g, "  " + perk, rx + 4, ry2, INK_FADED);
                ry2 += S_LINE;
            }
            // Two extra pixels separate one tier's block from the next.
            ry2 += 2;
        }
    }

    /**
     * Draws the icon, the name, a right-aligned "tier (rep)" label and a 3-pixel progress bar
     * toward the next tier, and returns the y 13 pixels lower.
     */
    private int renderReputationEntry(GuiGraphics g, int left, int y, int right, NPCType type) {
        // Reputation and tier name both come from the client-side copy; the tier string decides
        // the color through getTierColor.
        int rep = ClientQuestData.get().getReputation(type);
        String tier = ClientQuestData.get().getReputationTier(type);
        int tierColor = darkenForParchment(getTierColor(tier));

        // NPC item icon
        drawNPCIcon(g, left + 1, y - 1, type);

        // Name
        drawText(g, type.getDisplayName(), left + 10, y, INK_TEXT);

        // Reputation value + tier (right-aligned)
        String tierLabel = tier + " (" + rep + ")";
        // Right-aligned one pixel inside the page edge using the label's scaled width.
        int tw = textWidth(tierLabel);
        drawText(g, tierLabel, right - tw - 1, y, tierColor);

        y += S_LINE + 1;

        // Progress bar
        int barLeft = left + 10, barRight = right - 2;
        // A 3-pixel outline strip with a 1-pixel fill row in the middle; the progress fill
        // overwrites that middle row.
        g.fill(barLeft, y, barRight, y + 3, BAR_OUTLINE);
        g.fill(barLeft + 1, y + 1, barRight - 1, y + 2, BAR_BG);

        // The bar shows progress within the current tier, from the threshold just reached to the
        // next one.
        int nextThreshold = getNextThreshold(rep);
        int prevThreshold = getPrevThreshold(rep);
        // At or above Legend both thresholds equal the Legend value, so this case fills the whole
        // bar instead of dividing by zero.
        if (rep >= SyncedConfig.repLegend()) {
            // Legend — full bar
            g.fill(barLeft + 1, y + 1, barRight - 1, y + 2, tierColor);
        } else if (nextThreshold > prevThreshold) {
            // For example, with Adventurer at 100, Veteran at 300 and rep 200, progress is (200 -
            // 100) / 200 = 0.5; the inner width is PAGE_W - 14 = 86, so 43 pixels fill.
            float progress = (float) (rep - prevThreshold) / (nextThreshold - prevThreshold);
            int fillW = (int)((barRight - barLeft - 2) * progress);
            g.fill(barLeft + 1, y + 1, barLeft + 1 + fillW, y + 2, tierColor);
        }

        // The bar and a 2-pixel gap take 6 pixels, giving the 13-pixel total that
        // renderReputationPage checks before each entry.
        y += BAR_H + 2;
        return y;
    }

    // === Stats page ===
    private void renderStatsPage(GuiGraphics g, int lx, int ly, int rx, int ry) {
        // Left page: Player stats
        int y = drawPageTitle(g, lx, ly, "Statistics");

        // Current points and lifetime total are separate values kept by ClientQuestData.
        int qp = ClientQuestData.get().getQuestPoints();
        int totalQP = ClientQuestData.get().getTotalQuestPointsEarned();
        int completedCount = ClientQuestData.get().getCompletedCount();

        drawText(g, "Quest Points: " + qp, lx + 4, y, INK_GOLD);
        y += S_LINE + 1;
        drawText(g, "Total QP Earned: " + totalQP, lx + 4, y, INK_FADED);
        y += S_LINE + 2;
        drawText(g, "Quests Completed: " + completedCount, lx + 4, y, INK_TEXT);
        y += S_LINE + 4;

        // Alpha 0x30 places this divider between the header rule and the Quests page dividers in
        // strength.
        g.fill(lx + 8, y, lx + PAGE_W - 8, y + 1, 0x30604020);
        y += 4;

        drawText(g, "By Specialist:", lx + 4, y, INK_TITLE);
        y += S_LINE + 2;

        // Reputation tier summary for each type
        for (NPCType type : NPCType.values()) {
            // Each specialist row takes S_LINE + 3 = 9 pixels, and a row is only started if it
            // ends 4 pixels or more above the page bottom.
            if (y + S_LINE + 3 > ly + PAGE_H - 4) break;

            String tier = ClientQuestData.get().getReputationTier(type);

            // Tiny icon
            drawNPCIcon(g, lx + 2, y - 1, type);
            drawText(g, type.getDisplayName() + ": " + tier, lx + 10, y, INK_TEXT);
            y += S_LINE + 3;
        }

        // Right page: Completed quest history
        int ry2 = drawPageTitle(g, rx, ry, "Quest History");

        // Copied before sorting so the order in ClientQuestData is left unchanged; sorting by id
        // keeps the history order fixed between frames.
        List<String> completedIds = new ArrayList<>(ClientQuestData.get().getCompletedQuestIds());
        Collections.sort(completedIds);

        if (completedIds.isEmpty()) {
            drawTextCentered(g, "No quests completed yet.", rx, rx + PAGE_W, ry2 + 8, INK_FADED);
        } else {
            // Rows are 8 pixels apart and must stay 4 pixels above the page bottom.
            int maxRY = ry + PAGE_H - 4;
            int lineH = S_LINE + 2;
            // This counts how many rows fit between the header and the bottom margin. It is
            // recomputed every frame, so the scroll limit follows the current data. Scrolled down,
            // the "scroll up" hint takes one row, so the limit lets the last quest reach the last row.
            int visibleLines = (maxRY - ry2) / lineH;
            int maxScroll = completedIds.size() > visibleLines ? completedIds.size() - visibleLines + 1 : 0;

            // Clamp scroll offset
            historyScrollOffset = Math.min(historyScrollOffset, maxScroll);

            // Scroll hint if not at top
            if (historyScrollOffset > 0) {
                drawTextCentered(g, "^ scroll up ^", rx, rx + PAGE_W, ry2, INK_FADED);
                ry2 += lineH;
                visibleLines--;
            }

            // Render quest list from offset
            int endIdx = Math.min(historyScrollOffset + visibleLines, completedIds.size());
            // With the header ending at ry + 12, 13 rows fit. For 20 ids at offset 0, endIdx is
            // 13, so hasMore is true, one row goes to the hint, and ids 0 to 11 are shown with "8
            // more below". At offset 8 (the limit), the up hint takes a row, ids 8 to 19 fill the
            // other 12, and no bottom hint is needed.
            boolean hasMore = endIdx < completedIds.size();
            if (hasMore) visibleLines--; // Reserve space for "more" hint

            // Recomputed after reserving the hint row, so the last id no longer lands on the row
            // the hint uses.
            endIdx = Math.min(historyScrollOffset + visibleLines, completedIds.size());
            for (int i = historyScrollOffset; i < endIdx; i++) {
                String questName = formatQuestName(completedIds.get(i));
                drawText(g, questName, rx + 4, ry2, INK_GREEN);
                ry2 += lineH;
            }

            // Scroll hint if more below
            if (hasMore) {
                int remaining = completedIds.size() - endIdx;
                drawTextCentered(g, "v " + remaining + " more below v", rx, rx + PAGE_W, ry2, INK_FADED);
            }
        }
    }

    /** Estimate the pixel height a quest entry will take, without rendering it. */
    private static int estimateQuestEntryHeight(QuestInstance instance) {
        // Follows the same branches as renderQuestEntry: a finished quest or a single-objective
        // quest needs 22 pixels, and three timed objectives need 16 + 18 + 6 = 40.
        int h = 16; // banner + name + bar
        if (instance.isCompleted()) {
            return h + S_LINE; // turn-in line
        }
        int objCount = instance.getObjectiveCount();
        if (objCount > 1) {
            h += objCount * S_LINE; // per-objective lines
            if (instance.hasDeadline()) h += S_LINE; // right-aligned timer
        } else {
            h += S_LINE; // progress + timer row
        }
        return h;
    }

    /** Renders a single active quest entry, returns Y after the entry. */
    private int renderQuestEntry(GuiGraphics g, int left, int y, int right, QuestInstance instance, long gameTime) {
        // The id is formatted once for the label and again for the abandon button's dialog text.
        String questName = formatQuestName(instance.getQuestId().toString());
        QuestRarity rarity = instance.getRarity();
        int rarityColor = darkenForParchment(rarity.getColor());

        // Banner background + X button top-right
        g.blit(BANNER, left, y - 2, right - left, 10, 0, 0, BANNER_W, BANNER_H, BANNER_W, BANNER_H);
        // The X sits in the banner's top-right corner, 7 pixels in from the right edge.
        int xbX = right - 7, xbY = y;
        drawAbandonX(g, xbX, xbY);
        // The hit box starts one pixel up and left of the 5x5 glyph and, with inclusive edges,
        // spans 8 pixels each way, giving a small margin around the X.
        abandonButtons.add(new AbandonButton(xbX - 1, xbY - 1, 7, instance.getQuestId(), formatQuestName(instance.getQuestId().toString())));

        // Rarity diamond indicator
        drawRarityDiamond(g, left + 1, y, rarityColor);


        // A completed quest shows a full darker bar and the turn-in prompt instead of objective
        // details.
        if (instance.isCompleted()) {
            drawText(g, questName, left + 8, y, INK_GREEN);
            y += S_LINE + 1;
            drawProgressBar(g, left + 8, y, right - 2, 1f, true);
            y += BAR_H + 1;
            drawText(g, t("questborne.journal.turn_in"), left + 8, y, INK_GREEN);
            y += S_LINE;
        } else {
            // Quest name with rarity label
            String rarityTag = (rarity != QuestRarity.COMMON) ? " [" + rarity.getDisplayName() + "]" : "";
            // The rarity tag is added only for non-common quests, and dropped again if the label
            // would be wider than the page minus 10 pixels (90 pixels here).
            String label = questName + rarityTag;
            if (textWidth(label) > right - left - 10) label = questName;
            drawText(g, label, left + 8, y, rarityColor);
            y += S_LINE + 1;

            // Progress bar (always combined total)
            int totalProgress = 0;
            int totalTarget = 0;
            int objCount = instance.getObjectiveCount();
            for (int i = 0; i < objCount; i++) {
                totalProgress += instance.getProgress(i);
                totalTarget += instance.getTargetCount(i);
            }
            // Progress is summed across objectives: 3/5 and 2/10 give 5/15, so the bar is one
            // third full; a zero total target leaves it empty.
            float pct = totalTarget > 0 ? (float) totalProgress / totalTarget : 0;
            drawProgressBar(g, left + 8, y, right - 2, pct, false);

            // Quests with several objectives get one line per objective below the bar; a single
            // objective only gets a count row.
            if (objCount > 1) {
                // Per-objective breakdown
                y += BAR_H + 1;
                for (int i = 0; i < objCount; i++) {
                    int progress = instance.getProgress(i);
                    int target = instance.getTargetCount(i);
                    // An objective counts as done once progress reaches or passes its target,
                    // which changes both the mark and the color.
                    String check = progress >= target ? "\u2713 " : "- ";
                    String objText = check + instance.getObjectiveLabel(i) + " (" + progress + "/" + target + ")";
                    int color = progress >= target ? INK_GREEN : INK_FADED;
                    drawText(g, objText, left + 10, y, color);
                    y += S_LINE;
                }
            } else {
                // Progress text + timer overlay row
                String progText = totalProgress + "/" + totalTarget;
                // With a deadline the count moves to the left and the timer goes on the right of
                // the same row; without one the count is right-aligned alone.
                if (instance.hasDeadline()) {
                    long remaining = instance.getTicksRemaining(gameTime);
                    // Timers with fewer than 6000 ticks left are drawn in red.
                    boolean low = remaining < 6000;
                    String timeText = formatDuration((int) remaining);
                    drawText(g, progText, left + 8, y + BAR_H, INK_FADED);
                    int ttw = textWidth(timeText);
                    drawText(g, timeText, right - 2 - ttw, y + BAR_H, low ? INK_RED : INK_FADED);
                } else {
                    int pw = textWidth(progText);
                    drawText(g, progText, right - 2 - pw, y + BAR_H, INK_FADED);
                }
                // The count row sits just under the bar, so the bar and the row advance y
                // together.
                y += BAR_H + S_LINE;
            }

            // Per-objective timer on right side (line below objectives, when multi-objective)
            if (objCount > 1 && instance.hasDeadline()) {
                // For multi-objective quests the timer gets its own right-aligned line below the
                // objective list.
                long remaining = instance.getTicksRemaining(gameTime);
                boolean low = remaining < 6000;
                String timeText = formatDuration((int) remaining);
                int ttw = textWidth(timeText);
                drawText(g, timeText, right - 2 - ttw, y, low ? INK_RED : INK_FADED);
                y += S_LINE;
            }
        }
        // One pixel of space, a faint 1-pixel divider, then 3 more pixels before the next entry.
        y++;
        g.fill(left + 6, y, right - 6, y + 1, 0x18604020);

        y += 3;
        return y;
    }

    /** Small diamond indicator showing quest rarity at a corner. */
    private void drawRarityDiamond(GuiGraphics g, int x, int y, int color) {
        // The outer ring uses a color 30 per channel darker, and the inner cross uses the rarity
        // color, giving a shaded 5x5 diamond.
        int d = darken(color);
        g.fill(x + 2, y, x + 3, y + 1, d);
        g.fill(x + 1, y + 1, x + 4, y + 2, d);
        g.fill(x, y + 2, x + 5, y + 3, d);
        g.fill(x + 1, y + 3, x + 4, y + 4, d);
        g.fill(x + 2, y + 4, x + 3, y + 5, d);
        g.fill(x + 2, y + 1, x + 3, y + 2, color);
        g.fill(x + 1, y + 2, x + 4, y + 3, color);
        g.fill(x + 2, y + 3, x + 3, y + 4, color);
    }

    /**
     * Subtracts 30 from each channel, stopping at 0, and forces full alpha: 0xFF1E5A10 becomes
     * 0xFF003C00.
     */
    private static int darken(int color) {
        int r = Math.max(0, ((color >> 16) & 0xFF) - 30);
        int gr = Math.max(0, ((color >> 8) & 0xFF) - 30);
        int b = Math.max(0, (color & 0xFF) - 30);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    /** Small 5x5 pixel-art X button. */
    private void drawAbandonX(GuiGraphics g, int x, int y) {
        // Both diagonals are plotted pixel by pixel; the centre pixel at (2, 2) is shared by the
        // two strokes.
        int c = 0xFF882222; // dark red
        // Top-left to bottom-right
        g.fill(x, y, x + 1, y + 1, c);
        // Top-right to bottom-left
        g.fill(x + 4, y, x + 5, y + 1, c);
        g.fill(x + 1, y + 1, x + 2, y + 2, c);
        g.fill(x + 3, y + 1, x + 4, y + 2, c);
        g.fill(x + 2, y + 2, x + 3, y + 3, c);
        g.fill(x + 1, y + 3, x + 2, y + 4, c);
        g.fill(x + 3, y + 3, x + 4, y + 4, c);
        g.fill(x, y + 4, x + 1, y + 5, c);
        g.fill(x + 4, y + 4, x + 5, y + 5, c);
    }

    /** Full-screen confirmation popup for quest abandonment. */
    private void renderAbandonConfirm(GuiGraphics g, int mouseX, int mouseY) {
        // Dim backdrop
        g.fill(0, 0, width, height, 0x88000000);

        // Dialog box
        int dw = 140, dh = 50;
        int dx = (width - dw) / 2, dy = (height - dh) / 2;
        // Three nested fills give a dark border, an inner brown frame and a light parchment
        // centre.
        g.fill(dx, dy, dx + dw, dy + dh, 0xF0201008); // dark border
        g.fill(dx + 1, dy + 1, dx + dw - 1, dy + dh - 1, 0xF0382818);
        g.fill(dx + 2, dy + 2, dx + dw - 2, dy + dh - 2, 0xF0F0E0C4);

        // Title
        drawTextCentered(g, "Abandon Quest?", dx, dx + dw, dy + 6, INK_TITLE);

        // Quest name
        drawTextCentered(g, confirmAbandonName, dx, dx + dw, dy + 14, INK_RED);

        // Buttons
        int btnW = 40, btnH = 12;
        // With a 140-wide dialog, Abandon starts 26 pixels in and Keep starts 74 pixels in, with a
        // gap between them, both 6 pixels above the dialog bottom.
        int btnY = dy + dh - btnH - 6;
        int yesX = dx + dw / 2 - btnW - 4;
        int noX = dx + dw / 2 + 4;

        // Yes button (red)
        boolean hoverYes = mouseX >= yesX && mouseX <= yesX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        // The hover test uses this frame's mouse position, so the button brightens under the
        // cursor.
        g.fill(yesX, btnY, yesX + btnW, btnY + btnH, hoverYes ? 0xFF882222 : 0xFF663333);
        drawTextCentered(g, "Abandon", yesX, yesX + btnW, btnY + 3, 0xFFFFFFFF);

        // No button (green)
        boolean hoverNo = mouseX >= noX && mouseX <= noX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(noX, btnY, noX + btnW, btnY + btnH, hoverNo ? 0xFF336633 : 0xFF335533);
        drawTextCentered(g, "Keep", noX, noX + btnW, btnY + 3, 0xFFFFFFFF);

        // Store click areas
        confirmYesArea = new int[]{yesX, btnY, yesX + btnW, btnY + btnH};
        // Stored each frame while the dialog is open, so mouseClicked tests the positions just
        // drawn.
        confirmNoArea = new int[]{noX, btnY, noX + btnW, btnY + btnH};
    }

    /**
     * Written only by renderAbandonConfirm and read only by mouseClicked while a confirmation is
     * pending.
     */
    private int[] confirmYesArea = null;
    private int[] confirmNoArea = null;

    /** Progress bar with outline, background and fill. */
    private void drawProgressBar(GuiGraphics g, int left, int y, int right, float pct, boolean done) {
        // The outline fills the whole bar, and the background leaves a 1-pixel border around it.
        g.fill(left, y, right, y + BAR_H, BAR_OUTLINE);
        g.fill(left + 1, y + 1, right - 1, y + BAR_H - 1, BAR_BG);
        if (pct > 0) {
            // pct is capped at 1 so overshooting progress never draws past the bar; a 92-pixel bar
            // at 0.5 fills 45 of its 90 inner pixels.
            int fillRight = left + 1 + (int)((right - left - 2) * Math.min(pct, 1f));
            int fill = done ? BAR_FILL_DONE : BAR_FILL;
            g.fill(left + 1, y + 1, fillRight, y + BAR_H - 1, fill);
        }
    }

    /**
     * Draws a small NPC representation icon scaled to fit a small area.
     * Uses the NPC's iconItem, or a semantic fallback.
     */
    private void drawNPCIcon(GuiGraphics g, int x, int y, NPCType type) {
        // The pose is moved to the icon's spot before scaling, so the item is drawn at (0, 0) and
        // shrinks toward that corner.
        ItemStack icon = getNPCItemIcon(type);
        g.pose().pushPose();
        // At 0.35 a standard 16-pixel item shrinks to about 5.6 pixels, small enough for a text
        // row.
        float iconScale = 0.35f; // Tiny — fits in the row before text
        g.pose().translate(x, y, 0);
        g.pose().scale(iconScale, iconScale, 1f);
        g.renderItem(icon, 0, 0);
        g.pose().popPose();
    }

    /** Get an appropriate item icon for an NPC type. */
    private ItemStack getNPCItemIcon(NPCType type) {
        // Use configured icon item if available
        if (type.getIconItem() != null && BuiltInRegistries.ITEM.containsKey(type.getIconItem())) {
            // A configured icon is used only when its id is present in the item registry;
            // otherwise the type-based choices below apply.
            return new ItemStack(BuiltInRegistries.ITEM.get(type.getIconItem()));
        }
        // Semantic fallbacks
        if (type == NPCType.HUNTER) return new ItemStack(Items.IRON_SWORD);
        // Fixed fallback items for the base NPC types; any other type without a valid icon gets
        // paper.
        if (type == NPCType.GATHERER) return new ItemStack(Items.IRON_PICKAXE);
        if (type == NPCType.CRAFTER) return new ItemStack(Items.CRAFTING_TABLE);
        if (type == NPCType.EXPLORER) return new ItemStack(Items.COMPASS);
        if (type == NPCType.MERCHANT) return new ItemStack(Items.EMERALD);
        // Default fallback
        return new ItemStack(Items.PAPER);
    }

    // === Input ===

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; other buttons go straight to the default screen
        // handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        // Coordinates are truncated to whole pixels to compare with the integer hit boxes.
        int mx = (int) mouseX, my = (int) mouseY;

        // --- Abandon confirmation dialog ---
        if (confirmAbandonQuest != null) {
            // The dialog is checked first so clicks cannot reach the book beneath it.
            if (confirmYesArea != null && mx >= confirmYesArea[0] && mx <= confirmYesArea[2]
                    && my >= confirmYesArea[1] && my <= confirmYesArea[3]) {
                // The id is kept in a local before the dialog state is cleared, then sent to the
                // server as a string.
                net.minecraft.resources.ResourceLocation qid = confirmAbandonQuest;
                confirmAbandonQuest = null;
                confirmAbandonName = null;
                QuestborneNetwork.sendToServer(new QuestAbandonPacket(qid.toString()));
                return true;
            }
            // Any other left click, on Keep or anywhere else, closes the dialog without
            // abandoning.
            confirmAbandonQuest = null;
            confirmAbandonName = null;
            return true;
        }

        // --- Wiki link (Guide page) ---
        if (currentPage == PAGE_GUIDE && wikiButtonArea != null) {
            // Inclusive bounds against the box recorded when the Guide page was drawn.
            if (mx >= wikiButtonArea[0] && mx <= wikiButtonArea[2]
                    && my >= wikiButtonArea[1] && my <= wikiButtonArea[3]) {
                // Opens the address through the platform's default handler, usually the system web
                // browser.
                Util.getPlatform().openUri(WIKI_URL);
                return true;
            }
        }

        // --- Abandon buttons (Quests page) ---
        for (AbandonButton btn : abandonButtons) {
            // Buttons exist only for entries drawn on the last Quests page frame, so hidden or
            // scrolled-off quests cannot be clicked.
            if (btn.contains(mx, my)) {
                confirmAbandonQuest = btn.questId();
                confirmAbandonName = btn.questName();
                return true;
            }
        }

        // --- Tab strip ---
        int tabIdx = getTabIndex(mx, my);
        // Clicking the current tab does nothing; switching pages resets both scroll offsets.
        if (tabIdx >= 0 && tabIdx != currentPage) {
            currentPage = tabIdx;
            scrollOffset = 0;
            historyScrollOffset = 0;
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Address opened by the Guide page link.
     */
    private static final String WIKI_URL = "https://wiki.example/mod/questborne";

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Scrolling down moves the first shown quest forward, but never past the last quest.
        if (currentPage == PAGE_QUESTS) {
            List<QuestInstance> quests = ClientQuestData.get().getActiveQuests();
            // The limit is size - 1, so the last quest can be scrolled to the top of the page.
            if (delta < 0 && scrollOffset < quests.size() - 1) {
                scrollOffset++;
                return true;
            }
            if (delta > 0 && scrollOffset > 0) {
                scrollOffset--;
                return true;
            }
        }
        // The history offset can be scrolled up to count - 1 here, and renderStatsPage then clamps
        // it to the number of rows that actually fit.
        if (currentPage == PAGE_STATS) {
            int totalCompleted = ClientQuestData.get().getCompletedQuestIds().size();
            if (delta < 0 && historyScrollOffset < totalCompleted - 1) {
                historyScrollOffset++;
                return true;
            }
            if (delta > 0 && historyScrollOffset > 0) {
                historyScrollOffset--;
                return true;
            }
        }
        // Scrolling on other pages, or past either end, falls through to the default handling.
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The inventory key and the journal key both close the screen, so the key that opened it
        // also closes it.
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        if (QBKeybinds.OPEN_JOURNAL.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        // Page navigation
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) {
            // Left or A turns back a page and resets scrolling; on the first page the key falls
            // through to default handling.
            if (currentPage > 0) { currentPage--; scrollOffset = 0; historyScrollOffset = 0; return true; }
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) {
            // Right or D turns forward a page, stopping at the Stats page.
            if (currentPage < PAGE_COUNT - 1) { currentPage++; scrollOffset = 0; historyScrollOffset = 0; return true; }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // === Utility ===

    /** Darkens a vibrant UI color for readable rendering on aged parchment. */
    private static int darkenForParchment(int color) {
        // Subtracts 50 from each channel, stopping at 0, and forces full alpha: the Veteran blue
        // 0xFF4488DD becomes 0xFF1256AB.
        int r = Math.max(0, ((color >> 16) & 0xFF) - 50);
        int gr = Math.max(0, ((color >> 8) & 0xFF) - 50);
        int b = Math.max(0, (color & 0xFF) - 50);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    private int getTierColor(String tier) {
        // Matches the tier names used by the reputation code; any other string, including
        // "Wanderer", gets gray.
        return switch (tier) {
            case "Legend" -> 0xFFDAA520;     // Soft gold
            case "Champion" -> 0xFFCC3333;   // Red
            case "Veteran" -> 0xFF4488DD;    // Blue
            case "Adventurer" -> 0xFF33AA55; // Green
            default -> 0xFF888070;           // Gray
        };
    }

    /**
     * Returns the first threshold above rep; at or above Legend it returns the Legend value, the
     * same as getPrevThreshold.
     */
    private int getNextThreshold(int rep) {
        if (rep < SyncedConfig.repAdventurer()) return SyncedConfig.repAdventurer();
        if (rep < SyncedConfig.repVeteran()) return SyncedConfig.repVeteran();
        if (rep < SyncedConfig.repChampion()) return SyncedConfig.repChampion();
        if (rep < SyncedConfig.repLegend()) return SyncedConfig.repLegend();
        return SyncedConfig.repLegend();
    }

    /**
     * Returns the threshold of the tier rep has reached, using 0 below Adventurer.
     */
    private int getPrevThreshold(int rep) {
        if (rep < SyncedConfig.repAdventurer()) return 0;
        if (rep < SyncedConfig.repVeteran()) return SyncedConfig.repAdventurer();
        if (rep < SyncedConfig.repChampion()) return SyncedConfig.repVeteran();
        if (rep < SyncedConfig.repLegend()) return SyncedConfig.repChampion();
        return SyncedConfig.repLegend();
    }

    private static String t(String key, Object... args) {
        // Resolves a translation key with format arguments into a plain string in the client's
        // current language.
        return net.minecraft.network.chat.Component.translatable(key, args).getString();
    }

    private long getGameTime() {
        // Falls back to 0 when no world is loaded, so timers are worked out against tick 0.
        if (minecraft != null && minecraft.level != null) {
            return minecraft.level.getGameTime();
        }
        return 0;
    }

    private static String formatDuration(int ticks) {
        // Remaining ticks are cast from long to int before formatting.
        return QuestborneUtil.formatDuration(ticks);
    }

    private String formatQuestName(String id) {
        // Turns a quest id string into the display name used in entries, the dialog and the
        // history list.
        return QuestborneUtil.formatQuestName(id);
    }
}
