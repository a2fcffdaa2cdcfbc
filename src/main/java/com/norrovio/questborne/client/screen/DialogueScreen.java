/*
 * Runs a conversation with a quest NPC on the client, inside a parchment box near the bottom of
 * the screen that switches between two modes: paged dialogue text that waits for a click or key,
 * and a list of choices. Each step calls setDialogue and stores the next step in
 * pendingAfterDialogue. advanceDialogue pages through the text and then runs that step, which
 * usually calls setOptions with actions that start further steps. Quest, shop and hire actions
 * send packets to the server, and the server's result for accepts and turn-ins comes back through
 * onQuestActionResult, which can show a timed banner. render recomputes the layout, close area and
 * option hit zones on every frame, and mouseClicked reads them, so clicks use the last drawn
 * frame.
 */
package com.norrovio.questborne.client.screen;

import com.norrovio.questborne.client.ClientQuestData;
import com.norrovio.questborne.client.QBKeybinds;
import com.norrovio.questborne.config.SyncedConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.network.CloseDialoguePacket;
import com.norrovio.questborne.network.DismissNPCPacket;
import com.norrovio.questborne.network.HireNPCPacket;
import com.norrovio.questborne.network.OpenDialoguePacket;
import com.norrovio.questborne.network.QuestAbandonPacket;
import com.norrovio.questborne.network.QuestAcceptPacket;
import com.norrovio.questborne.network.QuestActionResultPacket;
import com.norrovio.questborne.network.QuestTurnInPacket;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.network.ShopPurchasePacket;
import com.norrovio.questborne.quest.QuestInstance;
import com.norrovio.questborne.quest.QuestRarity;
import com.norrovio.questborne.registry.QBSounds;
import com.norrovio.questborne.util.QuestborneUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import org.lwjgl.glfw.GLFW;

public class DialogueScreen extends Screen {

    // ---- Textures ----
    private static final ResourceLocation SCROLL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("questborne", "textures/gui/scroll_dialogue.png");
    /**
     * Texture for accepted quests; it is also the initial value of bannerTexture, which only
     * matters once showBanner has set a title.
     */
    private static final ResourceLocation BANNER_ACCEPT =
            ResourceLocation.fromNamespaceAndPath("questborne", "textures/gui/quest_banner.png");
    private static final ResourceLocation BANNER_COMPLETE =
            ResourceLocation.fromNamespaceAndPath("questborne", "textures/gui/quest_complete_banner.png");
    private static final ResourceLocation BANNER_DECLINED =
            ResourceLocation.fromNamespaceAndPath("questborne", "textures/gui/quest_declined_banner.png");

    // Banner texture: 191x55
    private static final int BANNER_TEX_W = 191;
    private static final int BANNER_TEX_H = 55;
    /**
     * renderBanner stretches the full 191x55 texture into this 120x42 box, so width and height are
     * scaled by different factors.
     */
    private static final int BANNER_RENDER_W = 120;
    private static final int BANNER_RENDER_H = 42;
    /**
     * Measured in screen ticks counted by tickCount, not game time; renderBanner drops the banner
     * once more than this many ticks have passed since showBanner.
     */
    private static final int BANNER_DURATION = 100; // ~5 seconds at 20 TPS

    // Scroll texture: 268 x 116
    private static final int SCROLL_TEX_W = 268;
    private static final int SCROLL_TEX_H = 116;
    // On-screen size of the scroll box
    private static final int BOX_WIDTH = SCROLL_TEX_W;
    /**
     * The 116-pixel-tall texture is squeezed into 80 pixels by drawScrollBackground, while the
     * width stays at the texture's 268.
     */
    private static final int BOX_HEIGHT = 80;

    // Content area insets within the scroll (safe zone — avoids decorative edges)
    private static final int CONTENT_INSET_LEFT = 32;
    private static final int CONTENT_INSET_RIGHT = 30;
    private static final int CONTENT_INSET_TOP = 8;
    private static final int CONTENT_INSET_BOTTOM = 8;
    /**
     * Given in screen pixels; renderDialogue divides it by TEXT_SCALE, so one dialogue line takes
     * (int)(7 / 0.75) = 9 units in scaled space.
     */
    private static final int LINE_HEIGHT = 7;
    private static final int PADDING = 4;
    /**
     * renderOptions draws at most this many options starting at optionScroll, and
     * ensureSelectedVisible moves the window so the selection stays inside it.
     */
    private static final int MAX_OPTIONS = 7;

    /**
     * All text is drawn under a pose scaled by 0.75, so screen positions are multiplied by inv =
     * 1/0.75 to get scaled coordinates; for example, screen x 240 becomes 320.
     */
    private static final float TEXT_SCALE = 0.75f;

    // Parchment ink colors
    private static final int INK_TITLE = 0xFF3B2810;
    private static final int INK_TEXT = 0xFF4A3820;
    private static final int INK_LIGHT = 0xFF9A8A6A;
    private static final int INK_ACCENT = 0xFF8B6914;
    private static final int INK_RED = 0xFF8B2020;
    private static final int OPTION_NORMAL = 0xFF5A4830;
    private static final int OPTION_HOVER = 0xFF3B2810;
    /**
     * The alpha byte 0x30 makes the fill behind the selected option translucent, so the parchment
     * shows through it.
     */
    private static final int OPTION_HIGHLIGHT = 0x30C8960A;

    // ---- Data ----
    private final int entityId;
    /**
     * The type's id builds every dialogue translation key, and the same type is used to look up
     * reputation and the disabled list.
     */
    private final NPCType npcType;
    private final String npcName;
    /**
     * Read only by getGreeting, where it selects the first-meeting line ahead of the reputation
     * greetings.
     */
    private final boolean firstMeeting;

    /**
     * Quests offered by this NPC as sent by the server; whether each one is active, completed or
     * cooling down is read from ClientQuestData each time a menu is built.
     */
    private final List<OpenDialoguePacket.QuestData> quests;
    /**
     * A negative index marks a crate rather than a stock item; showShopOptions uses the sign to
     * split the list, and makeShopOption maps -1 to -3 to crate names.
     */
    private final List<OpenDialoguePacket.ShopItemData> shopItems;

    // ---- State ----
    private String dialogueText = null;
    /**
     * Emptied by setDialogue, so it holds entries only in option mode.
     */
    private final List<Option> options = new ArrayList<>();
    /**
     * An index into the whole options list, not the visible window; hovering in renderOptions
     * overwrites it as well as keys and the wheel.
     */
    private int selectedOption = 0;
    /**
     * Index of the first option drawn; only setOptions resets it to zero.
     */
    private int optionScroll = 0;
    private int dialoguePage = 0; // which "page" of dialogue we're on
    /**
     * Recomputed on every frame by renderDialogue from the wrapped text. setDialogue resets it to
     * 1, so a click before the next frame runs the pending step instead of paging.
     */
    private int dialoguePageCount = 1;
    /**
     * Mode flag: true sends rendering and input to the dialogue path, false to the option list.
     */
    private boolean showingDialogue = true;
    /**
     * Set by showTurnIn and consumed by onQuestActionResult, which uses it to list the rewards
     * once the server confirms.
     */
    private OpenDialoguePacket.QuestData pendingTurnInQuest = null;

    // Layout
    private int boxLeft, boxTop, boxRight, boxBottom;
    private int optionStartY;
    /**
     * Set in screen coordinates by drawHeader on every frame; mouseClicked treats the 12x10 area
     * from this corner as a close button.
     */
    private int closeX, closeY;

    // Quest banner
    private String bannerTitle = null;
    private String bannerSubtitle = null;
    /**
     * -1 means no banner has been started, and renderBanner returns early.
     */
    private int bannerTickStart = -1;
    private ResourceLocation bannerTexture = BANNER_ACCEPT;

    // Deferred action after dialogue click
    private Runnable pendingAfterDialogue = null;

    /**
     * Incremented once per screen tick; the blinking prompt and the banner's fade and lifetime are
     * computed from it.
     */
    private int tickCount = 0;

    // Track rendered option zones for click detection
    private List<int[]> optionZones = new ArrayList<>();

    /**
     * Stores the data the server sent with the dialogue; the quest and shop lists are kept as
     * passed and read again whenever a menu is built.
     */
    public DialogueScreen(int entityId, NPCType npcType, String npcName,
                          boolean firstMeeting,
                          List<OpenDialoguePacket.QuestData> quests,
                          List<OpenDialoguePacket.ShopItemData> shopItems) {
        // The title is empty because drawHeader draws its own NPC name and type.
        super(Component.empty());
        this.entityId = entityId;
        this.npcType = npcType;
        this.npcName = npcName;
        this.firstMeeting = firstMeeting;
        this.quests = quests;
        this.shopItems = shopItems;
    }

    @Override
    protected void init() {
        super.init();
        // Every opening starts at the greeting, whose pending step leads to the main menu.
        showGreeting();
    }

    /** Shorthand: look up a translation and return the string. */
    private static String t(String key, Object... args) {
        // When the language has no entry, getString returns the key itself; countVariants and the
        // dialogue lookups compare results with the key to detect missing lines.
        return Component.translatable(key, args).getString();
    }

    // ---- Dialogue flow ----

    private void setDialogue(String text) {
        // Falls back to "Traveler" when no player exists, so {player} is always replaced.
        String playerName = minecraft != null && minecraft.player != null
                ? minecraft.player.getName().getString() : "Traveler";
        // Placeholders are replaced once when the text is set, not on each frame.
        this.dialogueText = text
                .replace("{player}", playerName)
                .replace("{npc}", npcName);
        this.showingDialogue = true;
        // Clearing the options and resetting the page makes a new line start on page one, even if
        // the previous text had several pages.
        this.options.clear();
        this.selectedOption = 0;
        this.dialoguePage = 0;
        this.dialoguePageCount = 1;
    }

    /**
     * Switches to option mode and drops the dialogue text; the scroll returns to the top so a new
     * menu never opens scrolled.
     */
    private void setOptions(List<Option> opts) {
        this.showingDialogue = false;
        this.dialogueText = null;
        this.options.clear();
        this.options.addAll(opts);
        this.selectedOption = 0;
        this.optionScroll = 0;
    }

    private void showGreeting() {
        String greeting = getGreeting();
        setDialogue(greeting);
        // Set after setDialogue, because setDialogue does not clear pendingAfterDialogue.
        this.pendingAfterDialogue = this::showMainOptions;
    }

    /**
     * Builds the root menu in a fixed order: turn-in (when any quest is ready), quests, shop,
     * hire, settings, reputation, goodbye.
     */
    private void showMainOptions() {
        List<Option> opts = new ArrayList<>();

        // The entity is looked up again on each call; if it is not loaded it counts as neither
        // hired nor happy.
        QuestNPC npcEntity = getNPCEntity();
        boolean isHired = npcEntity != null && npcEntity.isHired();
        boolean isHappy = npcEntity != null && npcEntity.isHappy();

        // Collect completed quests for turn-in
        List<OpenDialoguePacket.QuestData> turnInReady = new ArrayList<>();
        // Readiness comes from the client's quest state, not from the packet, so a quest finished
        // while the screen is open appears the next time this menu is built.
        for (OpenDialoguePacket.QuestData quest : quests) {
            ResourceLocation questId = ResourceLocation.parse(quest.id());
            QuestInstance active = ClientQuestData.get().getActiveQuest(questId);
            if (active != null && active.isCompleted()) {
                turnInReady.add(quest);
            }
        }

        // Turn in quests at top if any are ready
        if (!turnInReady.isEmpty()) {
            String label = t("questborne.ui.option.turn_in_quests") + " (" + turnInReady.size() + ")";
            // The green colour marks turn-in entries here and in the quest lists.
            opts.add(new Option(label, () -> showTurnInList(turnInReady), 0xFF2A6A18));
        }

        // Disabled NPC types offer no quests, shop or hiring
        boolean disabled = SyncedConfig.isDisabled(this.npcType.getId());

        // A disabled type loses only the quest, shop and hire entries; settings, reputation and
        // goodbye stay.
        if (!disabled) {
            // Quests: happiness-gated
            if (isHired && !isHappy) {
                // A hired but unhappy NPC keeps the Quests entry, but it explains which furniture
                // is missing and returns to this menu.
                opts.add(new Option(t("questborne.ui.option.quests"), () -> {
                    String missing = getMissingFurniture(npcEntity);
                    setDialogue(t("questborne.ui.unhappy", missing));
                    pendingAfterDialogue = this::showMainOptions;
                }));
            } else {
                opts.add(new Option(t("questborne.ui.option.quests"), this::showQuestIntro));
            }

            opts.add(new Option(t("questborne.ui.option.shop"), this::showShop));

            // Hire option — only show for unhired NPCs of this type
            int tierLevel = ClientQuestData.get().getReputationTierLevel(this.npcType);
            boolean alreadyHiredType = ClientQuestData.get().hasHiredType(this.npcType.getId());
            if (!isHired && !alreadyHiredType && tierLevel >= SyncedConfig.hireTier()) {
                opts.add(new Option(t("questborne.ui.option.hire"), this::showHireConfirm));
            }
        }

        // Settings appear only for the player who owns the hired NPC.
        if (isHired && npcEntity != null && minecraft != null && npcEntity.isOwnedBy(minecraft.player)) {
            opts.add(new Option(t("questborne.ui.option.settings"), () -> {
                QuestNPC npc = getNPCEntity();
                if (npc != null && minecraft != null) {
                    // The entity is fetched again at click time, and replacing this screen
                    // triggers removed, which sends the close packet.
                    minecraft.setScreen(new NPCSettingsScreen(npc));
                }
            }));
        }
        opts.add(new Option(t("questborne.ui.option.reputation"), this::showReputation));
        opts.add(new Option(t("questborne.ui.option.goodbye"), this::showGoodbye));

        setOptions(opts);
    }

    private void showReputation() {
        String tier = ClientQuestData.get().getReputationTier(this.npcType);
        int rep = ClientQuestData.get().getReputation(this.npcType);
        // Shows the key currently bound to the journal, so the hint follows the player's
        // rebinding.
        String journalKey = QBKeybinds.OPEN_JOURNAL.getTranslatedKeyMessage().getString();
        setDialogue(t("questborne.ui.rep_status", tier, this.npcType.getDisplayName(), rep)
                + "\n\n"
                + t("questborne.ui.rep_journal_hint", journalKey));
        this.pendingAfterDialogue = this::showMainOptions;
    }

    private void showGoodbye() {
        setDialogue(dialogueWithDefault("questborne.npc." + this.npcType.getId() + ".goodbye"));
        // After the goodbye line is clicked through, the screen closes.
        this.pendingAfterDialogue = this::onClose;
    }

    private void showHireConfirm() {
        setDialogue(t("questborne.ui.hire_confirm"));
        this.pendingAfterDialogue = () -> {
            List<Option> opts = new ArrayList<>();
            opts.add(new Option(t("questborne.ui.option.hire_yes"), () -> {
                // The hire packet is sent and the screen closes at once, without waiting for a
                // server answer.
                QuestborneNetwork.sendToServer(new HireNPCPacket(this.entityId));
                this.onClose();
            }));
            opts.add(new Option(t("questborne.ui.option.hire_no"), this::showMainOptions));
            setOptions(opts);
        };
    }

    private void showDismissConfirm() {
        setDialogue(t("questborne.ui.dismiss_confirm", this.npcType.getDisplayName()));
        this.pendingAfterDialogue = () -> {
            List<Option> opts = new ArrayList<>();
            opts.add(new Option(t("questborne.ui.option.dismiss_yes"), () -> {
                QuestborneNetwork.sendToServer(new DismissNPCPacket(this.entityId));
                setDialogue(t("questborne.ui.dismiss_done"));
                this.pendingAfterDialogue = this::onClose;
            }));
            opts.add(new Option(t("questborne.ui.option.dismiss_no"), this::showMainOptions));
            setOptions(opts);
        };
    }

    /**
     * A single ready quest skips the list and goes straight to turn-in.
     */
    private void showTurnInList(List<OpenDialoguePacket.QuestData> turnInQuests) {
        if (turnInQuests.size() == 1) {
            showTurnIn(turnInQuests.get(0));
            return;
        }
        List<Option> opts = new ArrayList<>();
        for (OpenDialoguePacket.QuestData quest : turnInQuests) {
            String name = formatQuestName(quest.id());
            opts.add(new Option(name + " [" + t("questborne.ui.turn_in") + "]",
                    () -> showTurnIn(quest), 0xFF2A6A18));
        }
        opts.add(new Option(t("questborne.ui.option.back"), this::showMainOptions));
        setOptions(opts);
    }

    private void showQuestIntro() {
        String intro = getQuestIntro();
        setDialogue(intro);
        this.pendingAfterDialogue = this::showQuestList;
    }

    /**
     * Each quest gets one entry, with its state checked in this order: locked prerequisite,
     * completed, active, cooling down, available. A locked prerequisite therefore wins over all
     * other states.
     */
    private void showQuestList() {
        List<Option> opts = new ArrayList<>();
        for (OpenDialoguePacket.QuestData quest : quests) {
            ResourceLocation questId = ResourceLocation.parse(quest.id());
            QuestInstance active = ClientQuestData.get().getActiveQuest(questId);
            String name = formatQuestName(quest.id());
            QuestRarity rarity = QuestRarity.fromId(quest.rarity());
            // Common quests get no rarity tag; other rarities append their display name in
            // brackets.
            String rarityTag = rarity != QuestRarity.COMMON ? " [" + rarity.getDisplayName() + "]" : "";

            if (!quest.prerequisiteId().isEmpty() && !quest.prerequisiteMet()) {
                String prereqName = formatQuestName(quest.prerequisiteId());
                opts.add(new Option("[" + t("questborne.ui.locked") + "] " + name,
                        () -> {
                            setDialogue(t("questborne.ui.locked_desc", prereqName));
                            pendingAfterDialogue = this::showQuestList;
                        }));
            } else if (active != null && active.isCompleted()) {
                opts.add(new Option(name + rarityTag + " [" + t("questborne.ui.turn_in") + "]",
                        () -> showTurnIn(quest), 0xFF2A6A18));
            } else if (active != null) {
                // The label shows only the first objective, for example "Wolf Hunt 3/10"; the full
                // list is in showInProgress.
                int progress = active.getProgress(0);
                int required = active.getTargetCount(0);
                opts.add(new Option(name + " " + progress + "/" + required,
                        () -> showInProgress(quest, active), INK_ACCENT));
            } else if (ClientQuestData.get().isOnCooldown(questId, getGameTime())) {
                opts.add(new Option(name + " [" + t("questborne.ui.on_cooldown") + "]",
                        () -> {
                            setDialogue(t("questborne.ui.cooldown_desc"));
                            pendingAfterDialogue = this::showQuestList;
                        }, INK_LIGHT));
            } else {
                opts.add(new Option(name + rarityTag + " (" + quest.questPoints() + " QP)",
                        () -> showQuestOffer(quest)));
            }
        }
        opts.add(new Option(t("questborne.ui.option.back"), this::showMainOptions));
        setOptions(opts);
    }

    /**
     * Runs in three clicks: the quest description, then a summary of objectives and rewards, then
     * accept and decline choices.
     */
    private void showQuestOffer(OpenDialoguePacket.QuestData quest) {
        setDialogue(quest.description());

        this.pendingAfterDialogue = () -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < quest.objectives().size(); i++) {
                // Joins objectives with commas and a final "and": three give "A, B and C", two
                // give "A and B".
                if (i > 0) sb.append(i < quest.objectives().size() - 1 ? ", " : " and ");
                OpenDialoguePacket.ObjectiveData obj = quest.objectives().get(i);
                sb.append(formatObjective(obj));
            }
            if (quest.timeLimitTicks() > 0) {
                sb.append(" ").append(t("questborne.ui.time_limit_inline", formatDuration(quest.timeLimitTicks())));
            }
            // The summary line takes quest points, reputation and bonus XP in that order as
            // translation arguments.
            sb.append(".\n\n")
                .append(t("questborne.ui.reward_summary", quest.questPoints(), quest.reputation(), quest.bonusXp()));
            if (!quest.itemRewards().isEmpty()) {
                sb.append("\n").append(t("questborne.ui.plus_items"));
                for (OpenDialoguePacket.ItemRewardData reward : quest.itemRewards()) {
                    sb.append(" ").append(reward.count()).append("x ").append(reward.displayName());
                }
            }

            setDialogue(sb.toString());

            this.pendingAfterDialogue = () -> {
                List<Option> opts = new ArrayList<>();
                // The limit is checked on the client when the options are built; if full, a grey
                // entry shows the active and maximum counts and only returns to the list.
                if (ClientQuestData.get().canAcceptQuest()) {
                    opts.add(new Option(quest.acceptLine(), () -> {
                        // The accept line shows right away, while the banner waits for the server
                        // result in onQuestActionResult; a failure there replaces this dialogue.
                        QuestborneNetwork.sendToServer(new QuestAcceptPacket(this.entityId, quest.id()));
                        setDialogue(getQuestAcceptResponse());
                        this.pendingAfterDialogue = this::showMainOptions;
                    }));
                } else {
                    int active = ClientQuestData.get().getActiveQuests().size();
                    int max = SyncedConfig.maxActiveQuests();
                    opts.add(new Option(
                        t("questborne.ui.option.quest_full_count", active, max),
                        this::showQuestList, INK_LIGHT));
                }
                opts.add(new Option(quest.declineLine(), this::showQuestList));
                setOptions(opts);
            };
        };
    }

    /**
     * Two clicks: the NPC's in-progress line, then per-objective progress with Back and Abandon
     * choices.
     */
    private void showInProgress(OpenDialoguePacket.QuestData quest, QuestInstance active) {
        setDialogue(quest.inProgressLine());

        this.pendingAfterDialogue = () -> {
            StringBuilder sb = new StringBuilder(t("questborne.ui.progress")).append("\n");
            for (int i = 0; i < quest.objectives().size(); i++) {
                OpenDialoguePacket.ObjectiveData obj = quest.objectives().get(i);
                int target = active.getTargetCount(i);
                // An objective at or above its target gets a check mark, for example 5/5. The two
                // leading spaces make renderDialogue left-align these lines.
                String check = active.getProgress(i) >= target ? "  \u2713 " : "  - ";
                sb.append(check).append(formatTargetName(obj.target()))
                        .append(": ").append(active.getProgress(i)).append("/").append(target);
                if (i < quest.objectives().size() - 1) sb.append("\n");
            }
            if (active.hasDeadline()) {
                // The remaining ticks are cast to int for formatting.
                long remaining = active.getTicksRemaining(getGameTime());
                sb.append("\n\n  ").append(t("questborne.ui.time_remaining", formatDuration((int) remaining)));
            }

            setDialogue(sb.toString());
            this.pendingAfterDialogue = () -> {
                List<Option> opts = new ArrayList<>();
                opts.add(new Option(t("questborne.ui.option.back"), this::showQuestList));
                opts.add(new Option(t("questborne.ui.option.abandon"), () -> showAbandonConfirm(quest)));
                setOptions(opts);
            };
        };
    }

    /**
     * Confirming sends the abandon packet and shows the abandoned banner and line at once; no
     * server result is awaited for abandoning.
     */
    private void showAbandonConfirm(OpenDialoguePacket.QuestData quest) {
        setDialogue(t("questborne.ui.abandon_confirm_text"));
        this.pendingAfterDialogue = () -> {
            List<Option> opts = new ArrayList<>();
            opts.add(new Option(t("questborne.ui.option.abandon_confirm"), () -> {
                QuestborneNetwork.sendToServer(new QuestAbandonPacket(quest.id()));
                showBanner(t("questborne.ui.banner.quest_abandoned"), formatQuestName(quest.id()), BANNER_DECLINED, QBSounds.QUEST_ABANDON.get());
                setDialogue(t("questborne.ui.abandon_done"));
                this.pendingAfterDialogue = this::showMainOptions;
            }));
            opts.add(new Option(t("questborne.ui.option.abandon_cancel"), this::showQuestList));
            setOptions(opts);
        };
    }

    /**
     * The NPC's completion line is shown without waiting; if the server reports failure,
     * onQuestActionResult replaces it with the failure text.
     */
    private void showTurnIn(OpenDialoguePacket.QuestData quest) {
        QuestborneNetwork.sendToServer(new QuestTurnInPacket(entityId, quest.id()));
        // The packet is sent before the completion line is shown; the banner and rewards wait for
        // onQuestActionResult with ACTION_TURN_IN.
        pendingTurnInQuest = quest;
        setDialogue(quest.completeLine());
        this.pendingAfterDialogue = this::showMainOptions;
    }

    /** Handles the server's result for an accept or turn-in action. */
    public void onQuestActionResult(int action, String questId, boolean success) {
        if (action == QuestActionResultPacket.ACTION_ACCEPT) {
            // Accept result
            if (success) {
                showBanner(t("questborne.ui.banner.quest_accepted"), formatQuestName(questId), BANNER_ACCEPT, QBSounds.QUEST_ACCEPT.get());
            } else {
                setDialogue(t("questborne.ui.accept_failed"));
                this.pendingAfterDialogue = this::showMainOptions;
            }
        } else if (action == QuestActionResultPacket.ACTION_TURN_IN) {
            // Turn-in result
            final OpenDialoguePacket.QuestData quest = pendingTurnInQuest;
            // Cleared before the branches, so a later turn-in result never reuses an earlier
            // quest's rewards.
            pendingTurnInQuest = null;
            if (success) {
                showBanner(t("questborne.ui.banner.quest_complete"), formatQuestName(questId), BANNER_COMPLETE, QBSounds.QUEST_COMPLETE.get());
                // If the player has already moved on to a menu, the reward text is skipped and
                // only the banner shows.
                if (quest != null && showingDialogue) {
                    this.pendingAfterDialogue = () -> {
                        StringBuilder sb = new StringBuilder();
                        sb.append(t("questborne.ui.earned")).append("\n");
                        sb.append("  ").append(t("questborne.ui.reward_summary", quest.questPoints(), quest.reputation(), quest.bonusXp()));
                        if (!quest.itemRewards().isEmpty()) {
                            sb.append("\n  ").append(t("questborne.ui.plus_items"));
                            for (OpenDialoguePacket.ItemRewardData reward : quest.itemRewards()) {
                                sb.append(" ").append(reward.count()).append("x ").append(reward.displayName());
                            }
                        }
                        setDialogue(sb.toString());
                        this.pendingAfterDialogue = this::showMainOptions;
                    };
                }
            } else {
                setDialogue(t("questborne.ui.turn_in_failed"));
                this.pendingAfterDialogue = this::showMainOptions;
            }
        }
    }

    /**
     * The intro line depends on whether the player has zero quest points.
     */
    private void showShop() {
        int qp = ClientQuestData.get().getQuestPoints();
        setDialogue(getShopIntro(qp));
        this.pendingAfterDialogue = this::showShopOptions;
    }

    /**
     * Stock items are listed directly and crates sit behind one submenu entry; when both groups
     * are empty the NPC says the shop is empty and returns to the main menu.
     */
    private void showShopOptions() {
        List<OpenDialoguePacket.ShopItemData> stock = new ArrayList<>();
        List<OpenDialoguePacket.ShopItemData> crates = new ArrayList<>();
        for (OpenDialoguePacket.ShopItemData item : shopItems) {
            if (item.index() < 0) crates.add(item);
            else stock.add(item);
        }

        if (stock.isEmpty() && crates.isEmpty()) {
            setDialogue(t("questborne.shop.empty"));
            this.pendingAfterDialogue = this::showMainOptions;
            return;
        }

        List<Option> opts = new ArrayList<>();
        for (OpenDialoguePacket.ShopItemData item : stock) {
            // After buying a stock item, the player returns to this list.
            opts.add(makeShopOption(item, this::showShopOptions));
        }
        if (!crates.isEmpty()) {
            opts.add(new Option(t("questborne.ui.option.crates"), () -> showCrateOptions(crates)));
        }
        opts.add(new Option(t("questborne.ui.option.back"), this::showMainOptions));
        setOptions(opts);
    }

    private void showCrateOptions(List<OpenDialoguePacket.ShopItemData> crates) {
        List<Option> opts = new ArrayList<>();
        for (OpenDialoguePacket.ShopItemData item : crates) {
            // After buying a crate, the player returns to the crate list.
            opts.add(makeShopOption(item, () -> showCrateOptions(crates)));
        }
        opts.add(new Option(t("questborne.ui.option.back"), this::showShopOptions));
        setOptions(opts);
    }

    /**
     * Builds one shop entry. The label's affordability is fixed when the menu is built, but the
     * action checks the points again at click time and does nothing if they are short.
     */
    private Option makeShopOption(OpenDialoguePacket.ShopItemData item, Runnable returnTo) {
        int qp = ClientQuestData.get().getQuestPoints();
        // Crate indices map to fixed names, for example -2 to the silver crate; any other index
        // uses the server's display name.
        String itemName = switch (item.index()) {
            case -1 -> t("questborne.shop.bronze_crate");
            case -2 -> t("questborne.shop.silver_crate");
            case -3 -> t("questborne.shop.gold_crate");
            default -> item.displayName();
        };
        boolean canAfford = qp >= item.cost();
        String label = itemName + " \u2014 " + item.cost() + " QP";
        if (!canAfford) label += " [" + t("questborne.ui.cant_afford") + "]";
        int idx = item.index();
        return new Option(label, () -> {
            if (ClientQuestData.get().getQuestPoints() >= item.cost()) {
                showPurchaseConfirm(itemName, item.cost(), () -> {
                    // The packet carries the index and display name; the thanks line shows right
                    // away, and the pending step returns to the menu that offered the item.
                    QuestborneNetwork.sendToServer(new ShopPurchasePacket(entityId, idx, item.displayName()));
                    setDialogue(t("questborne.shop.thanks"));
                    this.pendingAfterDialogue = returnTo;
                });
            }
        });
    }

    /**
     * A third check of the points before the deal; for example, 50 QP against a cost of 20 reports
     * 30 left. When points are short, the step returns to the main shop list even for crates.
     */
    private void showPurchaseConfirm(String itemName, int cost, Runnable onConfirm) {
        int qp = ClientQuestData.get().getQuestPoints();
        if (qp < cost) {
            setDialogue(t("questborne.shop.not_enough", cost, qp));
            this.pendingAfterDialogue = this::showShopOptions;
            return;
        }
        setDialogue(t("questborne.shop.confirm", cost, itemName, qp - cost));
        this.pendingAfterDialogue = () -> {
            List<Option> opts = new ArrayList<>();
            opts.add(new Option(t("questborne.ui.option.accept_deal"), onConfirm));
            opts.add(new Option(t("questborne.ui.option.decline_deal"), this::showShopOptions));
            setOptions(opts);
        };
    }

    // ---- Advance dialogue on click ----

    private void advanceDialogue() {
        // If there are more pages, advance to next page
        if (dialoguePage + 1 < dialoguePageCount) {
            dialoguePage++;
            return;
        }
        // All pages shown — execute the pending action
        if (pendingAfterDialogue != null) {
            // The step is cleared before it runs, so a step that sets its own follow-up is not
            // wiped afterwards.
            Runnable action = pendingAfterDialogue;
            pendingAfterDialogue = null;
            action.run();
        } else {
            // Without a stored step, dialogue ends at the main menu.
            showMainOptions();
        }
    }

    // ---- Rendering ----

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    /**
     * Layout is recomputed on every frame, so a window resize needs no extra handling; for
     * example, a width of 480 gives boxLeft = (480 - 268) / 2 = 106.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Layout based on full scroll size
        boxLeft = (this.width - BOX_WIDTH) / 2;
        boxBottom = this.height - 24;
        boxTop = boxBottom - BOX_HEIGHT;
        boxRight = boxLeft + BOX_WIDTH;

        // Draw scroll background
        drawScrollBackground(g);

        // Header text
        drawHeader(g);

        // The extra 12 pixels keep the body below the header line drawn by drawHeader.
        int contentTop = boxTop + CONTENT_INSET_TOP + 12;
        int contentBottom = boxBottom - CONTENT_INSET_BOTTOM;

        if (showingDialogue) {
            renderDialogue(g, contentTop, contentBottom);
        } else {
            renderOptions(g, contentTop, contentBottom, mouseX, mouseY);
        }

        // Quest banner on top
        renderBanner(g);
    }

    /**
     * The source area is the full 268x116 texture, and the blit scales it into the 268x80 box.
     */
    private void drawScrollBackground(GuiGraphics g) {
        // Stretch the full scroll texture onto the box
        g.blit(SCROLL_TEXTURE, boxLeft, boxTop, BOX_WIDTH, BOX_HEIGHT,
                0, 0, SCROLL_TEX_W, SCROLL_TEX_H, SCROLL_TEX_W, SCROLL_TEX_H);
    }

    /**
     * Draws the title and quest points in scaled space; with boxLeft 106 the centre is (106 + 134)
     * * 1.333 = 320 scaled units, which is 240 on screen.
     */
    private void drawHeader(GuiGraphics g) {
        int contentLeft = boxLeft + CONTENT_INSET_LEFT;
        int contentRight = boxRight - CONTENT_INSET_RIGHT;
        g.pose().pushPose();
        g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1.0f);
        float inv = 1.0f / TEXT_SCALE;

        String title = t("questborne.ui.npc_title", npcName, npcType.getDisplayName());
        int titleWidth = font.width(title);
        int centerX = (int)((boxLeft + BOX_WIDTH / 2) * inv);
        int titleY = (int)((boxTop + CONTENT_INSET_TOP + PADDING) * inv);
        g.drawString(font, title, centerX - titleWidth / 2, titleY, INK_TITLE, false);

        // QP display
        int qp = ClientQuestData.get().getQuestPoints();
        String qpText = qp + " QP";
        int qpWidth = font.width(qpText);
        // The points text is right-aligned 2 pixels inside the right content inset.
        int qpX = (int)((contentRight - 2) * inv) - qpWidth;
        g.drawString(font, qpText, qpX, titleY, INK_ACCENT, false);

        g.pose().popPose();

        // Close button hit area (not drawn)
        closeX = contentRight - 10;
        closeY = boxTop + CONTENT_INSET_TOP;
    }

    @Override
    public void tick() {
        super.tick();
        tickCount++;
    }

    /**
     * Wraps and paginates the text on every frame. Content height is 52 pixels, minus 14 for the
     * prompt, giving 38 * 1.333 = 50 scaled units, so 50 / 9 = 5 lines per page; 12 lines then
     * need (12 + 4) / 5 = 3 pages.
     */
    private void renderDialogue(GuiGraphics g, int contentTop, int contentBottom) {
        if (dialogueText == null) return;

        g.pose().pushPose();
        g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1.0f);
        float inv = 1.0f / TEXT_SCALE;

        // Increased side inset beyond parchment edge for safe margins
        int safeInset = 6;
        // (268 - 32 - 30 - 12) * 1.333 gives a wrap width of 258 scaled units.
        int scaledMaxWidth = (int)((BOX_WIDTH - CONTENT_INSET_LEFT - CONTENT_INSET_RIGHT - safeInset * 2) * inv);
        List<String> lines = wrapText(dialogueText, scaledMaxWidth);
        int scaledLineHeight = (int)(LINE_HEIGHT * inv);
        int totalHeight = lines.size() * scaledLineHeight;

        // Reserve space for the hint text below
        int availableHeight = (int)((contentBottom - contentTop - 14) * inv);
        // At least one line per page, so the division below never divides by zero.
        int maxLines = Math.max(1, availableHeight / scaledLineHeight);
        dialoguePageCount = Math.max(1, (lines.size() + maxLines - 1) / maxLines);
        // Clamped, because the page count may shrink when the wrapped text changes.
        if (dialoguePage >= dialoguePageCount) dialoguePage = dialoguePageCount - 1;

        // Show only current page
        int from = dialoguePage * maxLines;
        lines = lines.subList(from, Math.min(from + maxLines, lines.size()));
        totalHeight = lines.size() * scaledLineHeight;

        // The page's lines are centred vertically within the available height.
        int startY = (int)(contentTop * inv) + (availableHeight - totalHeight) / 2;

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int lineWidth = font.width(line);
            // Center text within the safe inset area
            int contentLeft = (int)((boxLeft + CONTENT_INSET_LEFT + safeInset) * inv);
            int contentW = (int)((BOX_WIDTH - CONTENT_INSET_LEFT - CONTENT_INSET_RIGHT - safeInset * 2) * inv);
            // Don't center lines that start with indentation (objective lists)
            int x;
            // Lines starting with two spaces, "- " or a check mark are left-aligned, which keeps
            // the progress lists from showInProgress in a column.
            boolean isCentered = !line.startsWith("  ") && !line.startsWith("- ") && !line.startsWith("\u2713");
            if (isCentered) {
                x = contentLeft + (contentW - lineWidth) / 2;
            } else {
                x = contentLeft; // left-align indented lines
            }
            g.drawString(font, line, x, startY + i * scaledLineHeight, INK_TEXT, false);
        }

        g.pose().popPose();

        // Blinking "Click to continue" + page indicator
        boolean blink = (tickCount / 15) % 2 == 0;
        if (blink) {
            String prompt = t("questborne.ui.click_continue");
            if (dialoguePageCount > 1) {
                prompt += " (" + (dialoguePage + 1) + "/" + dialoguePageCount + ")";
            }
            g.pose().pushPose();
            g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1.0f);
            int promptWidth = font.width(prompt);
            // The prompt is centred across the full box width, not the inset content area.
            int px = (int)(boxLeft / TEXT_SCALE) + (int)(BOX_WIDTH / TEXT_SCALE - promptWidth) / 2;
            int py = (int)((boxBottom - PADDING - 14) / TEXT_SCALE);
            g.drawString(font, prompt, px, py, INK_LIGHT, false);
            g.pose().popPose();
        }
    }

    /**
     * Works in two passes: the first records each option's vertical zone in scaled space and finds
     * the hovered one, and the second draws the options using the selection that results.
     */
    private void renderOptions(GuiGraphics g, int contentTop, int contentBottom, int mouseX, int mouseY) {
        int visibleCount = Math.min(options.size() - optionScroll, MAX_OPTIONS);

        g.pose().pushPose();
        g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1.0f);
        float inv = 1.0f / TEXT_SCALE;
        // One wrapped option line takes (int)(9 * 1.333) = 12 scaled units.
        int lineH = (int)(9 * inv);

        // Scaled bounds for centering in screen space
        int maxTextWidth = (int)((BOX_WIDTH - CONTENT_INSET_LEFT - CONTENT_INSET_RIGHT) * inv);
        int scaledBoxLeft = (int)(boxLeft * inv);
        int scaledBoxRight = (int)(boxRight * inv);
        int padX = (int)(PADDING * inv);

        // Build wrapped lines for each option
        List<List<String>> wrappedOptions = new ArrayList<>();
        int totalLines = 0;
        for (int i = 0; i < visibleCount; i++) {
            Option opt = options.get(optionScroll + i);
            String prefix = "  ";
            String fullText = prefix + opt.text;
            // Option text is capped at 3 lines; longer text is cut with "..".
            List<String> wrapped = wrapOptionText(fullText, maxTextWidth, 3);
            wrappedOptions.add(wrapped);
            totalLines += wrapped.size();
        }

        int optionGap = 2;
        int availableHeight = (int)((contentBottom - contentTop) * inv);
        // For example, four one-line options need 4 * 12 + 3 * 2 = 54 units; with 69 available,
        // drawing starts 7 units below the content top.
        int totalHeight = totalLines * lineH + (visibleCount - 1) * optionGap;
        int startY = (int)(contentTop * inv) + (availableHeight - totalHeight) / 2;
        int curY = startY;

        // Convert mouse position to scaled space for hit detection
        int scaledMouseX = (int)(mouseX * inv);
        int scaledMouseY = (int)(mouseY * inv);

        optionZones.clear();
        int hoveredOption = -1;

        // First pass: compute zones and hover
        int pass1Y = startY;
        for (int i = 0; i < visibleCount; i++) {
            int optH = wrappedOptions.get(i).size() * lineH;
            // Zones are indexed by visible position; mouseClicked adds optionScroll to get the
            // option.
            optionZones.add(new int[]{pass1Y, pass1Y + optH});
            if (scaledMouseX >= scaledBoxLeft + padX && scaledMouseX <= scaledBoxRight - padX &&
                scaledMouseY >= pass1Y && scaledMouseY < pass1Y + optH) {
                hoveredOption = optionScroll + i;
            }
            pass1Y += optH + optionGap;
        }
        if (hoveredOption >= 0) {
            // Hover sets the selection and it stays after the mouse leaves, so keyboard moves
            // continue from the last hovered option.
            selectedOption = hoveredOption;
        }

        // Second pass: render
        curY = startY;
        for (int i = 0; i < visibleCount; i++) {
            int optIndex = optionScroll + i;
            boolean selected = optIndex == selectedOption;
            List<String> lines = wrappedOptions.get(i);
            int optH = lines.size() * lineH;

            // Highlight background
            if (selected) {
                g.fill(scaledBoxLeft + padX, curY - 1, scaledBoxRight - padX, curY + optH, OPTION_HIGHLIGHT);
            }

            // Render each line of wrapped option text
            for (int l = 0; l < lines.size(); l++) {
                String line = lines.get(l);
                // Only first line gets the arrow
                if (l == 0 && selected) {
                    // The arrow replaces the two-space prefix, which trim removes first.
                    line = "\u25B8 " + line.trim();
                }
                int tw = font.width(line);
                int x = scaledBoxLeft + (int)(BOX_WIDTH * inv - tw) / 2;

                int textColor;
                if (selected) {
                    textColor = INK_TITLE;
                } else if (options.get(optIndex).color != 0) {
                    textColor = options.get(optIndex).color;
                } else {
                    textColor = OPTION_NORMAL;
                }
                g.drawString(font, line, x, curY + l * lineH, textColor, false);
            }

            curY += optH + optionGap;
        }

        // The arrows show when options are hidden above or below the visible window.
        if (optionScroll > 0) {
            String up = "\u25B2";
            int tw = font.width(up);
            g.drawString(font, up, scaledBoxLeft + (int)(BOX_WIDTH * inv - tw) / 2, startY - lineH, INK_LIGHT, false);
        }
        if (optionScroll + visibleCount < options.size()) {
            String down = "\u25BC";
            int tw = font.width(down);
            g.drawString(font, down, scaledBoxLeft + (int)(BOX_WIDTH * inv - tw) / 2, curY, INK_LIGHT, false);
        }

        g.pose().popPose();
    }

    /**
     * Moves the window as little as possible; for example, selecting option 8 with scroll 0 sets
     * scroll to 2, so options 2 to 8 are shown.
     */
    private void ensureSelectedVisible() {
        if (selectedOption < optionScroll) {
            optionScroll = selectedOption;
        } else if (selectedOption >= optionScroll + MAX_OPTIONS) {
            optionScroll = selectedOption - MAX_OPTIONS + 1;
        }
    }

    /** Wrap option text capped at maxLines. */
    private List<String> wrapOptionText(String text, int maxWidth, int maxLines) {
        // Text that fits is returned as one line without wrapping.
        if (font.width(text) <= maxWidth) return List.of(text);
        List<String> lines = wrapText(text, maxWidth);
        if (lines.size() <= maxLines) return lines;
        // Hard cap — truncate last line
        lines = new ArrayList<>(lines.subList(0, maxLines));
        String last = lines.get(maxLines - 1);
        // Characters are removed until the line plus ".." fits, but the loop stops once 4 or fewer
        // characters remain.
        while (font.width(last + "..") > maxWidth && last.length() > 4) {
            last = last.substring(0, last.length() - 1);
        }
        lines.set(maxLines - 1, last + "..");
        return lines;
    }

    /**
     * Starting a new banner restarts the timer, so it replaces any banner already showing.
     */
    private void showBanner(String title, String subtitle, ResourceLocation texture, SoundEvent sound) {
        this.bannerTitle = title;
        this.bannerSubtitle = subtitle;
        this.bannerTexture = texture;
        this.bannerTickStart = tickCount;
        if (sound != null) {
            playSound(sound, 0.7f, 1.0f);
        }
    }

    private void renderBanner(GuiGraphics g) {
        if (bannerTitle == null || bannerTickStart < 0) return;

        // Elapsed ticks on the screen's own counter; the banner is cleared once more than 100 have
        // passed.
        int elapsed = tickCount - bannerTickStart;
        if (elapsed > BANNER_DURATION) {
            bannerTitle = null;
            return;
        }

        // Fade in/out
        float alpha;
        // Fades in over the first 8 ticks and out over the last 12; for example, tick 4 gives 0.5,
        // and tick 94 gives (100 - 94) / 12 = 0.5.
        if (elapsed < 8) alpha = (float) elapsed / 8f;
        else if (elapsed > BANNER_DURATION - 12) alpha = (float)(BANNER_DURATION - elapsed) / 12f;
        else alpha = 1.0f;
        // Text colours take their alpha from this value because setColor only tints the blit; ink
        // colours keep their RGB and replace their alpha. The font draws an alpha below 4 as
        // opaque, so the text alpha never drops below 4.
        int a = Math.max(4, (int)(alpha * 255)) << 24;

        // Banner position: centered horizontally, near top of screen
        int bx = (this.width - BANNER_RENDER_W) / 2;
        int by = 8;

        // Blit banner texture
        g.setColor(1f, 1f, 1f, alpha);
        g.blit(bannerTexture, bx, by, BANNER_RENDER_W, BANNER_RENDER_H,
                0, 0, BANNER_TEX_W, BANNER_TEX_H, BANNER_TEX_W, BANNER_TEX_H);
        // The tint is reset so later blits are not faded.
        g.setColor(1f, 1f, 1f, 1f);

        // Text at 0.55 scale
        float bannerScale = 0.55f;
        float bInv = 1.0f / bannerScale;
        g.pose().pushPose();
        g.pose().scale(bannerScale, bannerScale, 1.0f);

        // Title text — dark parchment ink
        int titleW = font.width(bannerTitle);
        int titleX = (int)((bx + BANNER_RENDER_W / 2) * bInv) - titleW / 2;
        int titleY = (int)((by + 10) * bInv);
        // The title keeps INK_TITLE's RGB under the fading alpha.
        g.drawString(font, bannerTitle, titleX, titleY, a | (INK_TITLE & 0x00FFFFFF), false);

        // Subtitle — quest name in white
        if (bannerSubtitle != null) {
            int subW = font.width(bannerSubtitle);
            int subX = (int)((bx + BANNER_RENDER_W / 2) * bInv) - subW / 2;
            // The subtitle sits 8 screen pixels below the title.
            int subY = titleY + (int)(8 * bInv);
            g.drawString(font, bannerSubtitle, subX, subY, a | 0x00FFFFFF, false);
        }

        g.pose().popPose();
    }

    // ---- Input ----

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // Hover detection is handled in renderOptions
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int mx = (int) mouseX, my = (int) mouseY;

        // Close button
        if (mx >= closeX && mx <= closeX + 12 && my >= closeY && my <= closeY + 10) {
            onClose();
            return true;
        }

        // In dialogue mode a left click anywhere else advances the text.
        if (showingDialogue) {
            advanceDialogue();
            return true;
        }

        // Click on option zone — convert mouse to scaled space to match render zones
        if (!options.isEmpty() && !optionZones.isEmpty()) {
            float inv = 1.0f / TEXT_SCALE;
            int scaledMX = (int)(mx * inv);
            int scaledMY = (int)(my * inv);
            int scaledBoxLeft = (int)(boxLeft * inv);
            int scaledBoxRight = (int)(boxRight * inv);
            int padX = (int)(PADDING * inv);
            for (int i = 0; i < optionZones.size(); i++) {
                int optIndex = optionScroll + i;
                // Guards against zones left from a longer list before the next frame redraws them.
                if (optIndex >= options.size()) break;
                int[] zone = optionZones.get(i);
                if (scaledMX >= scaledBoxLeft + padX && scaledMX <= scaledBoxRight - padX &&
                    scaledMY >= zone[0] && scaledMY < zone[1]) {
                    selectedOption = optIndex;
                    options.get(optIndex).action.run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Dialogue advances on Enter, E or Space; in option mode W/S or the arrow keys move the
        // selection, and Enter or E runs it. Other keys, such as Escape, go to the default
        // handling.
        if (showingDialogue) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_E || keyCode == GLFW.GLFW_KEY_SPACE) {
                advanceDialogue();
                return true;
            }
        } else {
            if (keyCode == GLFW.GLFW_KEY_W || keyCode == GLFW.GLFW_KEY_UP) {
                selectedOption = Math.max(0, selectedOption - 1);
                ensureSelectedVisible();
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_S || keyCode == GLFW.GLFW_KEY_DOWN) {
                selectedOption = Math.min(options.size() - 1, selectedOption + 1);
                ensureSelectedVisible();
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_E) {
                if (selectedOption >= 0 && selectedOption < options.size()) {
                    options.get(selectedOption).action.run();
                }
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        if (!showingDialogue) {
            // Scrolling up moves the selection up by one and scrolling down moves it down by one,
            // clamped to the list.
            if (delta > 0) selectedOption = Math.max(0, selectedOption - 1);
            else selectedOption = Math.min(options.size() - 1, selectedOption + 1);
            ensureSelectedVisible();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    // ---- Helpers ----

    private String formatObjective(OpenDialoguePacket.ObjectiveData obj) {
        String target = formatTargetName(obj.target());
        // The type is compared case-insensitively; OBTAIN and OBTAIN_TAG share a text, travel and
        // height show only the count, and unknown types put the target before the count.
        return switch (obj.type().toUpperCase()) {
            case "KILL" -> t("questborne.ui.objective.kill", obj.count(), target);
            case "OBTAIN", "OBTAIN_TAG" -> t("questborne.ui.objective.obtain", obj.count(), target);
            case "CRAFT" -> t("questborne.ui.objective.craft", obj.count(), target);
            case "BREED" -> t("questborne.ui.objective.breed", obj.count(), target);
            case "TAME" -> t("questborne.ui.objective.tame", obj.count(), target);
            case "VISIT_STRUCTURE" -> t("questborne.ui.objective.visit_structure", target);
            case "VISIT_DIMENSION" -> t("questborne.ui.objective.visit_dimension", target);
            case "TRAVEL_DISTANCE" -> t("questborne.ui.objective.travel_distance", obj.count());
            case "REACH_HEIGHT" -> t("questborne.ui.objective.reach_height", obj.count());
            default -> t("questborne.ui.objective.default", target, obj.count());
        };
    }

    private void playSound(SoundEvent sound, float volume, float pitch) {
        // The sound plays at the player, and only when a player exists.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(sound, volume, pitch);
        }
    }

    private String getMissingFurniture(QuestNPC npc) {
        // Lists what is missing, for example "a Bed and a " followed by the workstation name; the
        // result is empty when nothing is missing.
        List<String> missing = new ArrayList<>();
        if (!npc.hasBed()) missing.add("a Bed");
        if (!npc.hasWorkstation()) missing.add("a " + npc.getNPCType().getWorkstation().getName().getString());
        return String.join(" and ", missing);
    }

    private QuestNPC getNPCEntity() {
        // Returns null when no level is loaded or the id does not belong to a QuestNPC.
        if (minecraft != null && minecraft.level != null) {
            Entity e = minecraft.level.getEntity(entityId);
            if (e instanceof QuestNPC npc) return npc;
        }
        return null;
    }

    private long getGameTime() {
        // Falls back to 0 without a level, which affects cooldown checks, deadlines and daily
        // dialogue picks.
        return (minecraft != null && minecraft.level != null) ? minecraft.level.getGameTime() : 0;
    }

    private static String formatDuration(int ticks) {
        return QuestborneUtil.formatDuration(ticks);
    }

    /** Returns the NPC's gender as a string for dialogue key lookups. */
    private String getNPCGender() {
        QuestNPC npc = getNPCEntity();
        // Without a loaded entity the gender falls back to "female".
        return npc != null && npc.isMale() ? "male" : "female";
    }

    /** Returns true if the NPC entity is sleeping. */
    private boolean isNPCSleeping() {
        QuestNPC npc = getNPCEntity();
        // Sleeping is read from the entity's pose.
        return npc != null && npc.getPose() == Pose.SLEEPING;
    }

    /** Returns the NPC's skin variant, or 0 if entity not available. */
    private int getNPCSkinVariant() {
        QuestNPC npc = getNPCEntity();
        return npc != null ? npc.getSkinVariant() : 0;
    }

    /**
     * Look up a dialogue line, picking a numbered variant fixed by the NPC's name.
     * Resolution order: skin-specific variants → gendered variants → generic variants
     * → single gendered key → base key.
     */
    private String dialogue(String baseKey) {
        String gender = getNPCGender();
        int skinVariant = getNPCSkinVariant();

        String skinKey = baseKey + "." + gender + ".skin_" + skinVariant;
        int skinCount = countVariants(skinKey);
        if (skinCount > 0) {
            int pick = ((npcName.hashCode() & 0x7FFFFFFF) % skinCount) + 1;
            return t(skinKey + "." + pick);
        }

        int genderedCount = countVariants(baseKey + "." + gender);
        if (genderedCount > 0) {
            int pick = ((npcName.hashCode() & 0x7FFFFFFF) % genderedCount) + 1;
            return t(baseKey + "." + gender + "." + pick);
        }

        int genericCount = countVariants(baseKey);
        if (genericCount > 0) {
            int pick = ((npcName.hashCode() & 0x7FFFFFFF) % genericCount) + 1;
            return t(baseKey + "." + pick);
        }

        String gendered = t(baseKey + "." + gender);
        if (!gendered.equals(baseKey + "." + gender)) return gendered;
        return t(baseKey);
    }

    /**
     * Like dialogue(), but the picked variant also changes with each in-game day.
     */
    private String dialogueRandom(String baseKey) {
        String gender = getNPCGender();
        int skinVariant = getNPCSkinVariant();
        // The day number goes up by one every 24000 ticks; for example, game time 72000 adds 3 to
        // the hash of the name.
        long seed = npcName.hashCode() + getGameTime() / 24000L;

        String skinKey = baseKey + "." + gender + ".skin_" + skinVariant;
        int skinCount = countVariants(skinKey);
        if (skinCount > 0) {
            // The mask keeps the low 31 bits, so the remainder is never negative; a seed of 10
            // with 3 variants picks 10 % 3 + 1 = 2.
            int pick = (int)((seed & 0x7FFFFFFFL) % skinCount) + 1;
            return t(skinKey + "." + pick);
        }

        int genderedCount = countVariants(baseKey + "." + gender);
        if (genderedCount > 0) {
            int pick = (int)((seed & 0x7FFFFFFFL) % genderedCount) + 1;
            return t(baseKey + "." + gender + "." + pick);
        }

        int genericCount = countVariants(baseKey);
        if (genericCount > 0) {
            int pick = (int)((seed & 0x7FFFFFFFL) % genericCount) + 1;
            return t(baseKey + "." + pick);
        }

        // With no numbered variants, the plain gendered key and then the base key are tried; if
        // neither has a translation, the raw base key is returned, and callers compare against it.
        String gendered = t(baseKey + "." + gender);
        if (!gendered.equals(baseKey + "." + gender)) return gendered;
        return t(baseKey);
    }

    /** Count how many numbered variants exist for a key (checks .1 through .8). */
    private int countVariants(String baseKey) {
        // Returns the highest suffix from 8 down to 1 that has a translation, and 0 when none do,
        // so at most 8 variants can be used.
        for (int i = 8; i >= 1; i--) {
            String test = t(baseKey + "." + i);
            if (!test.equals(baseKey + "." + i)) return i;
        }
        return 0;
    }

    /**
     * Like dialogueRandom(), but falls back to questborne.npc.default.* if the
     * type-specific key returns the raw key string (meaning no translation exists).
     */
    private String dialogueWithDefault(String baseKey) {
        // A raw key as the result means nothing was found for the type, so the same lookup is
        // retried under the default type.
        String line = dialogueRandom(baseKey);
        if (!line.equals(baseKey)) return line;
        String fallbackKey = defaultKey(baseKey);
        if (fallbackKey != null && !fallbackKey.equals(baseKey)) {
            String fallback = dialogueRandom(fallbackKey);
            // If the default is also missing, the type-specific raw key is returned, so callers
            // compare against the key they passed.
            return fallback.equals(fallbackKey) ? line : fallback;
        }
        return line;
    }

    /**
     * Convert "questborne.npc.{type}.{rest}" into "questborne.npc.default.{rest}".
     * Returns null if the key doesn't match the expected pattern.
     */
    private static String defaultKey(String baseKey) {
        // For example, "questborne.npc.foo.greeting.first" becomes
        // "questborne.npc.default.greeting.first", and "questborne.npc.foo" without a further dot
        // gives null.
        String prefix = "questborne.npc.";
        if (!baseKey.startsWith(prefix)) return null;
        int typeEnd = baseKey.indexOf('.', prefix.length());
        if (typeEnd < 0) return null;
        return prefix + "default" + baseKey.substring(typeEnd);
    }

    /**
     * Chooses a greeting in order: sleeping, first meeting, reputation tier with time of day, then
     * reputation tier with a fallback to the default type. Each step falls through only when its
     * lookup returns the raw key.
     */
    private String getGreeting() {
        String typeId = this.npcType.getId();
        // Sleeping NPCs get a special groggy greeting
        if (isNPCSleeping()) {
            String sleepKey = "questborne.npc." + typeId + ".greeting.sleep";
            String sleepLine = dialogueWithDefault(sleepKey);
            if (!sleepLine.equals(sleepKey)) return sleepLine;
        }
        // First meeting gets the special intro, regardless of rep tier
        // Falls back to default.greeting.first if the type-specific key has no translation
        if (firstMeeting) {
            String firstKey = "questborne.npc." + typeId + ".greeting.first";
            String firstLine = dialogueWithDefault(firstKey);
            if (!firstLine.equals(firstKey)) return firstLine;
        }
        // Repeat greetings use rep-tier lookup with time-of-day variants
        // Multiple greetings may share a tier key and are picked from per day
        String repTier = ClientQuestData.get().getReputationTier(this.npcType).toLowerCase();
        String timeOfDay = getTimeOfDay();
        // Try time-specific variants first: greeting.{rep}.{timeOfDay}
        String timeKey = "questborne.npc." + typeId + ".greeting." + repTier + "." + timeOfDay;
        // The time-of-day key has no default-type fallback; only the plain tier key below gets
        // one.
        String timeLine = dialogueRandom(timeKey);
        if (!timeLine.equals(timeKey)) return timeLine;
        // Fall back to generic rep greeting (with default fallback)
        return dialogueWithDefault("questborne.npc." + typeId + ".greeting." + repTier);
    }

    private String getTimeOfDay() {
        // Each quarter of the 24000-tick day maps to a period of the level's day time, which
        // `time set` and sleeping move; for example, a day time of 30000 is 6000 into the day,
        // which is "afternoon".
        long dayTime = (minecraft != null && minecraft.level != null ? minecraft.level.getDayTime() : 0) % 24000;
        // Each 6000-tick quarter maps to one period: morning, afternoon, evening, then night.
        if (dayTime < 6000) return "morning";
        if (dayTime < 12000) return "afternoon";
        if (dayTime < 18000) return "evening";
        return "night";
    }

    private String getQuestIntro() {
        return dialogueWithDefault("questborne.npc." + this.npcType.getId() + ".quest_intro");
    }

    private String getQuestAcceptResponse() {
        return dialogueWithDefault("questborne.npc." + this.npcType.getId() + ".quest_accepted");
    }

    private String getShopIntro(int qp) {
        // A player with exactly zero points gets a separate intro line.
        if (qp == 0) return dialogueWithDefault("questborne.npc." + this.npcType.getId() + ".shop_no_qp");
        return dialogueWithDefault("questborne.npc." + this.npcType.getId() + ".shop_intro");
    }

    /**
     * Turn a quest ID into a display name.
     */
    private String formatQuestName(String id) { return QuestborneUtil.formatQuestName(id); }
    // formatTargetName has same logic as formatQuestName
    private String formatTargetName(String target) { return QuestborneUtil.formatQuestName(target); }

    /**
     * Word-wrap text to fit within maxWidth pixels.
     */
    private List<String> wrapText(String text, int maxWidth) {
        // Wraps on explicit newlines and spaces; an empty paragraph gives a blank line, so
        // "a\n\nb" becomes "a", "", "b". String.split drops trailing empty strings, so trailing
        // newlines add nothing.
        List<String> result = new ArrayList<>();
        // Preserve existing newlines
        for (String paragraph : text.split("\n")) {
            if (paragraph.isEmpty()) {
                result.add("");
                continue;
            }
            String[] words = paragraph.split(" ");
            StringBuilder current = new StringBuilder();
            for (String word : words) {
                String test = current.isEmpty() ? word : current + " " + word;
                // A line breaks only when it already holds a word, so one word wider than maxWidth
                // stays on its own line without being split.
                if (font.width(test) > maxWidth && !current.isEmpty()) {
                    result.add(current.toString());
                    current = new StringBuilder(word);
                } else {
                    current = new StringBuilder(test);
                }
            }
            if (!current.isEmpty()) result.add(current.toString());
        }
        return result;
    }

    @Override
    public void removed() {
        // Runs whenever this screen is closed or replaced; the close packet is sent only while a
        // server connection exists.
        if (minecraft != null && minecraft.getConnection() != null) {
            QuestborneNetwork.sendToServer(new CloseDialoguePacket(entityId));
        }
        super.removed();
    }

    /**
     * The game keeps running while the dialogue is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    // ---- Inner types ----

    private record Option(String text, Runnable action, int color) {
        /**
         * A colour of 0 leaves the choice of colour to renderOptions, which uses normal ink.
         */
        Option(String text, Runnable action) { this(text, action, 0); }
    }
}
