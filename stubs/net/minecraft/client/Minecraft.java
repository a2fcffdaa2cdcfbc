// Stand-in for Minecraft's client: the one instance with its player, level view, open screen, options and input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();

    // Host state: set by the launcher.
    public ResourceManager resourceManager;
    public ModelBakery modelBakery;
    @Nullable private ClientPacketListener connection;
    public int guiWidth = 427, guiHeight = 240;
    public int mouseX = -1, mouseY = -1;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        // A null screen stays null here; Minecraft's setScreen opens the title screen when no
        // level is loaded.
        screen = next;
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    // ---- Host hooks ----

    /** Joins the client to a world: its player and the level view. */
    public void login(LocalPlayer player, ClientLevel level) {
        this.player = player;
        this.level = level;
        this.connection = new ClientPacketListener();
    }

    /** Leaves the world: fires LoggingOut, drops the connection, then closes the screen. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection = null;
        setScreen(null);
        player = null;
        level = null;
    }

    /** Fires the model events on the mod bus and bakes the item models. */
    public void bakeModels(IEventBus modBus) {
        modelBakery = ModelBakery.bake(getResourceManager(), modBus);
    }

    /** One client tick. */
    public void tick() {
        if (screen != null) screen.tick();
        // Only Post is fired here; NeoForge also posts ClientTickEvent.Pre before the tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A key press: to the open screen, else to the bindings on that key. */
    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
            return;
        }
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.matches(keyCode, 0)) mapping.click();
        }
    }

    /** Presses a binding by name (e.g. key.questborne.open_journal) or a key by name ("h", "escape"). */
    public boolean pressKey(String name) {
        int code = options.keyMappings.stream().filter(m -> m.getName().equals(name))
                .mapToInt(KeyMapping::getKeyCode).findFirst().orElse(InputConstants.keyCode(name));
        if (code < 0) return false;
        pressKey(code);
        return true;
    }

    /** Draws the open screen at the mouse position; null when no screen is open. */
    @Nullable
    public GuiGraphics renderScreen() {
        if (screen == null) return null;
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    /** A left click at (x, y); the frame is drawn first, as the game draws before input arrives. */
    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (screen == null) return;
        renderScreen();
        screen.mouseMoved(x, y);
        screen.mouseClicked(x, y, 0);
    }

    /** A wheel turn at the mouse position (positive = up). */
    public void scroll(double delta) {
        if (screen == null) return;
        renderScreen();
        screen.mouseScrolled(mouseX, mouseY, 0, delta);
    }
}
