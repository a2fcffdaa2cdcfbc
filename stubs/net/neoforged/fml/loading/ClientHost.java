// Stand-in for the game's integrated client start (host-internal): client setup, login, ticks and the client console actions.
package net.neoforged.fml.loading;

import com.mojang.blaze3d.platform.InputConstants;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientHost {
    private static IEventBus modBus;
    private static Host host;
    private static UUID followed;
    private static Screen shown;

    private ClientHost() {}

    /** Client setup on the mod bus: setup work, key mappings, then the model events over the classpath assets. */
    static void boot(IEventBus bus) {
        modBus = bus;
        Minecraft mc = Minecraft.getInstance();
        mc.resourceManager = new MultiPackResourceManager("assets", classpathRoots());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        mc.bakeModels(modBus);
    }

    /** Logs the integrated client in as this player; payloads for it reach the client, the client's act as it. */
    static void open(Host h, ServerPlayer player) {
        host = h;
        followed = player.getUUID();
        Minecraft mc = Minecraft.getInstance();
        List<Path> roots = classpathRoots();
        roots.addAll(h.packs());
        // Pack folders given to the host add assets: a resource reload, so the models bake again.
        if (!(mc.resourceManager instanceof MultiPackResourceManager m) || !m.packs().equals(roots)) {
            mc.resourceManager = new MultiPackResourceManager("assets", roots);
            mc.bakeModels(modBus);
        }
        follow(player);
        PacketDistributor.clientPlayerOf = p -> p.getUUID().equals(followed) ? Minecraft.getInstance().player : null;
        PacketDistributor.serverPlayerOfClient = ClientHost::serverPlayer;
    }

    /** The client disconnects (the followed player logged out). */
    static void close() {
        if (followed == null) return;
        PacketDistributor.clientPlayerOf = p -> null;
        PacketDistributor.serverPlayerOfClient = () -> null;
        followed = null;
        Minecraft.getInstance().disconnect();
        shown = null;
    }

    /** One client tick (the host calls it after each server tick). */
    static void tick() {
        ServerPlayer p = serverPlayer();
        if (p == null) return;
        follow(p);
        Entity.clientView = true;
        try {
            // Runs on the caller's thread right after each server tick, where the game ticks
            // client and server on separate threads.
            Minecraft.getInstance().tick();
        } finally {
            Entity.clientView = false;
        }
    }

    /** The client console actions; false when the word is not one. */
    static boolean run(Host h, String[] w) {
        Minecraft mc = Minecraft.getInstance();
        switch (w[0]) {
            case "key", "esc", "click", "scroll", "screen", "render", "model" -> {}
            default -> { return false; }
        }
        ServerPlayer p = serverPlayer();
        if (p == null) {
            Host.out("[client] not connected");
            return true;
        }
        follow(p);
        reportScreen();
        // What the client sends during one input reaches the server once the input is handled, as over a connection.
        PacketDistributor.hold(true);
        Entity.clientView = true;
        try {
        switch (w[0]) {
            case "key", "esc" -> {
                String name = w[0].equals("esc") ? "escape" : w.length > 1 ? w[1] : "";
                if (name.equalsIgnoreCase("esc")) name = "escape";
                if (!mc.pressKey(name)) { Host.out("[client] unknown key '" + name + "'"); return true; }
                // Bindings are read on the next client tick, which comes before the next input.
                mc.tick();
                Host.out("[client] pressed " + InputConstants.keyName(code(name)));
            }
            case "click" -> {
                mc.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                Host.out("[client] clicked " + w[1] + " " + w[2]);
            }
            case "scroll" -> {
                mc.scroll(Double.parseDouble(w[1]));
                Host.out("[client] scrolled " + w[1]);
            }
            case "screen" -> {
                GuiGraphics g = mc.renderScreen();
                if (g == null) { Host.out("[screen] none"); return true; }
                Host.out("[screen] " + mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\"");
                for (GuiGraphics.Drawn d : g.drawn) {
                    if (!d.kind().equals("fill")) Host.out("[screen] (" + d.x() + "," + d.y() + ") " + (d.kind().equals("text") ? "" : d.kind() + " ") + d.text());
                }
            }
            case "render" -> {
                int id = Integer.parseInt(w[1].replace("#", ""));
                Entity e = mc.level.getEntity(id);
                String text = e == null ? null : EntityRenderers.describe(e);
                Host.out("[render] #" + id + " " + (e == null ? "not in the client level" : text == null ? "no renderer" : text));
            }
            case "model" -> {
                int slot = Integer.parseInt(w[1]);
                ItemStack stack = p.getInventory().items.get(slot);
                Host.out("[model] slot " + slot + " " + (stack.isEmpty() ? "empty"
                        : BuiltInRegistries.ITEM.getKey(stack.getItem()) + ": " + mc.modelBakery.describeItemModel(stack)));
            }
            default -> {}
        }
        } finally {
            Entity.clientView = false;
            PacketDistributor.hold(false);
        }
        reportScreen();
        return true;
    }

    private static int code(String name) {
        return Minecraft.getInstance().options.keyMappings.stream().filter(m -> m.getName().equals(name))
                .mapToInt(m -> m.getKeyCode()).findFirst().orElse(InputConstants.keyCode(name));
    }

    /** Prints when the open screen changed since the last client action. */
    private static void reportScreen() {
        Screen now = Minecraft.getInstance().screen;
        if (now == shown) return;
        shown = now;
        Host.out("[client] " + (now == null ? "screen closed" : "screen " + now.getClass().getSimpleName()));
    }

    private static ServerPlayer serverPlayer() {
        return followed == null || host == null || host.server() == null ? null : host.server().getPlayerList().getPlayer(followed);
    }

    /** Keeps the client's player and level view on the followed player's current level (new ones after a dimension change or respawn). */
    private static void follow(ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.level != null && mc.level.dimension().equals(p.level().dimension()) && mc.getConnection() != null
                && lastServerPlayer == p) {
            mc.player.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
            return;
        }
        lastServerPlayer = p;
        ClientLevel level = new ClientLevel(p.level());
        LocalPlayer local = new LocalPlayer(level, p.getScoreboardName(), p.getUUID());
        local.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
        mc.login(local, level);
    }

    private static ServerPlayer lastServerPlayer;
    private static List<Path> classpathRoots;

    /** The classpath folders (or jars) holding assets/, in classpath order. */
    private static List<Path> classpathRoots() {
        if (classpathRoots != null) return new ArrayList<>(classpathRoots);
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClientHost.class.getClassLoader().getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    String file = url.getPath().substring(5, url.getPath().indexOf('!'));
                    roots.add(FileSystems.newFileSystem(Paths.get(file)).getPath("/"));
                } else {
                    roots.add(Paths.get(url.toURI()).getParent());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Client assets could not be listed", e);
        }
        classpathRoots = List.copyOf(roots);
        return roots;
    }
}
