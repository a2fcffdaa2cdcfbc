// Stand-in for the loader and the game's start (host-internal): boots the mod, runs a server with players, and runs console actions.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static final long SEED = 20240613L;
    private static final int FLOOR_Y = 63;
    private static IEventBus modBus;
    private static Path modRoot;
    private static PrintStream realOut;
    private static ByteArrayOutputStream captured;
    private static final Set<Path> languageFolders = new LinkedHashSet<>();
    private static Host current;
    private static String bootLog;

    private final Path worldDir;
    private final List<Path> packs;
    private final String mainPlayer;
    private final Map<String, Integer> opLevels = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    private final Map<ServerPlayer, Integer> seen = new IdentityHashMap<>();
    private MinecraftServer server;
    private Commands commands;
    private String acting;
    private String lastLoggedOut;
    private int lastEntityId = -1;
    private String startLog;

    private Host(Path worldDir, List<Path> packs, String mainPlayer) {
        this.worldDir = worldDir;
        this.packs = packs;
        this.mainPlayer = mainPlayer;
    }

    // ---------------------------------------------------------------- loader

    /** Once per JVM: the mod bus, the mod's construction, its subscribers, registration and setup events. */
    public static synchronized void boot() {
        if (modBus != null) return;
        quietLogs();
        realOut = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                realOut.write(b);
                if (captured != null) captured.write(b);
            }
            @Override public void write(byte[] b, int off, int len) {
                realOut.write(b, off, len);
                if (captured != null) captured.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        CommandSourceStack.OUTPUT = line -> out(line.replaceAll("§.", ""));
        ByteArrayOutputStream outer = captured, log = new ByteArrayOutputStream();
        captured = log;
        String dir = System.getProperty("questborne.configDir");
        if (dir != null) ModConfig.configDir = Path.of(dir);
        try {
            URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (toml == null) throw new IllegalStateException("no META-INF/neoforge.mods.toml on the classpath");
            Path tomlPath = toml.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(Paths.get(toml.getPath().substring(5, toml.getPath().indexOf('!'))))
                            .getPath("/META-INF/neoforge.mods.toml")
                    : Paths.get(toml.toURI());
            modRoot = tomlPath.getParent().getParent();
            Config mod;
            try (Reader r = Files.newBufferedReader(tomlPath)) {
                // Only the first [[mods]] entry is read, so a file declaring several mods loads
                // just one of them; FML loads every entry.
                mod = new TomlParser().parse(r).<List<Config>>get("mods").get(0);
            }
            String modId = mod.get("modId");
            modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(modId, mod.getOrElse("displayName", modId));
            ModList.get().add(container);
            List<Class<?>> classes = modClasses();
            for (Class<?> c : classes) {
                Mod m = c.getAnnotation(Mod.class);
                if (m != null && m.value().equals(modId)) {
                    // The @Mod class needs a public constructor taking exactly an IEventBus and a
                    // ModContainer. FML also accepts other parameter lists, such as none or one
                    // with a Dist. Here those throw NoSuchMethodException, which the catch below
                    // turns into a failed boot.
                    c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                }
            }
            for (Class<?> c : classes) {
                EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
                // The subscriber's Dist values are not checked, so every matching annotated class
                // registers, client-only ones included; FML registers a subscriber only on the
                // sides it names.
                if (s == null || !(s.modid().isEmpty() || s.modid().equals(modId))) continue;
                (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        } catch (Exception e) {
            throw new IllegalStateException("The mod could not be loaded", e);
        }
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        for (Registry<?> r : registries) modBus.post(new RegisterEvent(r.key(), r));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        // Registration and setup events run one after another on the calling thread, where FML
        // dispatches the setup events across worker threads.
        modBus.post(new FMLCommonSetupEvent());
        ClientHost.boot(modBus);
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (current != null && !e.getLevel().isClientSide() && !(e.getEntity() instanceof Player)) current.lastEntityId = e.getEntity().getId();
        });
        captured = outer;
        if (outer != null) outer.writeBytes(log.toByteArray());
        bootLog = log.toString(StandardCharsets.UTF_8);
    }

    private static void quietLogs() {
        System.getProperties().putIfAbsent("org.slf4j.simpleLogger.logFile", "System.out");
        System.getProperties().putIfAbsent("org.slf4j.simpleLogger.showThreadName", "false");
        System.getProperties().putIfAbsent("org.slf4j.simpleLogger.showDateTime", "false");
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory",
                "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /** The mod's classes: every class under the mod's root, except the stand-in packages compiled beside it. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                String name = modRoot.relativize(f).toString().replace('\\', '/');
                if (name.startsWith("net/minecraft/") || name.startsWith("net/neoforged/") || name.startsWith("com/mojang/")
                        || name.endsWith("module-info.class") || name.endsWith("package-info.class")) continue;
                out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
            }
        }
        return out;
    }

    /** The mod's event bus (after boot). */
    public static IEventBus modBus() { return modBus; }

    // ---------------------------------------------------------------- server

    /** Boots once per JVM, starts a server on worldDir with the mod's data plus the given pack folders, and logs playerName in. */
    public static Host start(Path worldDir, List<Path> packs, String playerName, int opLevel) {
        Host host = new Host(worldDir, List.copyOf(packs), playerName);
        current = host;
        host.startLog = host.capture(() -> {
            boot();
            for (Path p : host.packs) {
                if (!Files.isDirectory(p)) out("[host] pack folder " + p + " does not exist");
                else if (languageFolders.add(p.toAbsolutePath())) Language.addResourceFolder(p);
            }
            host.opLevels.put(playerName.toLowerCase(), opLevel);
            host.startServer();
            host.login(playerName);
        });
        return host;
    }

    private void startServer() {
        boolean fresh = !Files.exists(worldDir.resolve("level.dat"));
        // Every world here gets the same fixed seed, where the game picks a random one unless a
        // seed is given.
        server = new MinecraftServer(worldDir, SEED);
        PacketDistributor.registryAccess = server.registryAccess();
        commands = new Commands();
        reloadData();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // A new world gets one flat layer at y 63 instead of generated terrain. With radius 128
        // the overworld gets grass from -128 to 127 on x and z, which is 256 by 256 blocks. The
        // nether and the end get 32 by 32 blocks of netherrack and end stone.
        if (fresh) {
            buildGround(server.overworld(), "minecraft:grass_block", 128);
            buildGround(server.getLevel(Level.NETHER), "minecraft:netherrack", 16);
            buildGround(server.getLevel(Level.END), "minecraft:end_stone", 16);
        } else {
            server.loadLevels();
        }
    }

    private static void buildGround(ServerLevel level, String block, int radius) {
        BlockState state = BlockState.parse(block);
        for (int x = -radius; x < radius; x++) {
            for (int z = -radius; z < radius; z++) level.setBlock(new BlockPos(x, FLOOR_Y, z), state, 2);
        }
    }

    private void reloadData() {
        List<Path> roots = new ArrayList<>();
        roots.add(modRoot);
        roots.addAll(packs);
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        server.reloadResources(new MultiPackResourceManager("data", roots), event.getListeners());
    }

    private void login(String name) {
        ServerPlayer anchor = server.getPlayerList().getPlayers().isEmpty() ? null : server.getPlayerList().getPlayers().get(0);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, server.overworld(), name, uuid);
        names.put(uuid, name);
        // A joining player is placed one block east of the first online player, or at 0.5, 64, 0.5
        // when nobody is online, rather than at the world spawn the game uses.
        if (anchor != null) p.moveTo(anchor.getX() + 1, anchor.getY(), anchor.getZ(), 0, 0);
        else p.moveTo(0.5, FLOOR_Y + 1, 0.5, 0, 0);
        // A name with no level of its own gets the main player's op level, or 4 when that is unset
        // too. The game gives a player with no op entry level 0.
        p.setPermissionLevel(opLevels.getOrDefault(name.toLowerCase(), opLevels.getOrDefault(mainPlayer.toLowerCase(), 4)));
        server.getPlayerList().placeNewPlayer(p);
        if (name.equalsIgnoreCase(mainPlayer)) ClientHost.open(this, p);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), p));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        acting = name;
        out("[host] " + name + " joined (op " + p.getPermissionLevel() + ")");
    }

    private void logout(ServerPlayer p) {
        if (p.getScoreboardName().equalsIgnoreCase(mainPlayer)) ClientHost.close();
        server.getPlayerList().remove(p);
        seen.remove(p);
        lastLoggedOut = p.getScoreboardName();
        out("[host] " + lastLoggedOut + " left");
    }

    /** Stops the server as the game does on shutdown: ServerStoppingEvent, everything saved, players logged out. */
    public void stop() {
        capture(() -> {
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            server.saveEverything();
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) logout(p);
            out("[host] server stopped");
        });
    }

    private void restart() {
        List<String> online = server.getPlayerList().getPlayers().stream().map(Player::getScoreboardName).toList();
        String wasActing = acting;
        stop();
        startServer();
        for (String n : online) login(n);
        acting = wasActing;
    }

    // ---------------------------------------------------------------- accessors

    public MinecraftServer server() { return server; }

    public Commands commands() { return commands; }

    /** The data/resource pack folders given at start (besides the mod's own resources). */
    public List<Path> packs() { return packs; }

    /** The acting player (null when logged out). */
    public ServerPlayer player() { return acting == null ? null : server.getPlayerList().getPlayerByName(acting); }

    public ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

    /** The acting player's level (the overworld when nobody acts). */
    public ServerLevel level() { return player() != null ? player().serverLevel() : server.overworld(); }

    public int lastEntityId() { return lastEntityId; }

    /** What was printed while this host started (the boot's log only for the JVM's first host). */
    public String startLog() { return startLog; }

    /** What the mod's boot (construction, registration, setup events) printed, once per JVM. */
    public static String bootLog() { return bootLog; }

    public Entity entity(int id) {
        for (ServerLevel l : server.getAllLevels()) {
            Entity e = l.getEntity(id);
            if (e != null) return e;
        }
        return null;
    }

    /** Prints a console line (captured into the current action's output). */
    public static void out(String line) { System.out.println(line); }

    // ---------------------------------------------------------------- console

    /** Runs console actions, one a line, as the acting player; prints what happened and returns the printed text. */
    public String run(String... lines) {
        return capture(() -> {
            for (String line : lines) {
                try {
                    action(line.stripLeading());
                } catch (RuntimeException e) {
                    out("[error] " + e);
                    e.printStackTrace(System.out);
                }
            }
        });
    }

    private synchronized String capture(Runnable work) {
        ByteArrayOutputStream outer = captured;
        ByteArrayOutputStream mine = new ByteArrayOutputStream();
        captured = mine;
        try {
            work.run();
            printMessages();
        } finally {
            System.out.flush();
            captured = outer;
            if (outer != null) outer.writeBytes(mine.toByteArray());
        }
        return mine.toString(StandardCharsets.UTF_8);
    }

    private void printMessages() {
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            int from = seen.getOrDefault(p, 0);
            String prefix = p.getScoreboardName().equalsIgnoreCase(acting) ? "" : p.getScoreboardName() + " ";
            for (int i = from; i < p.messages.size(); i++) {
                ServerPlayer.ReceivedMessage m = p.messages.get(i);
                out(prefix + (m.actionBar() ? "[actionbar] " : "[system] ") + plain(m.text()));
            }
            seen.put(p, p.messages.size());
        }
    }

    private static String plain(Component c) { return c.getString().replaceAll("§.", ""); }

    private void action(String line) {
        if (line.isBlank() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            line = line.strip();
            ServerPlayer p = need();
            commands.performPrefixedCommand(CommandSourceStack.forPlayer(p, p.getPermissionLevel()), line);
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "help" -> out(HELP);
            case "suggest" -> {
                ServerPlayer p = need();
                String input = line.substring(line.indexOf(' ') + 1);
                input = input.startsWith("/") ? input.substring(1) : input;
                var d = commands.getDispatcher();
                d.getCompletionSuggestions(d.parse(input, CommandSourceStack.forPlayer(p, p.getPermissionLevel())))
                        .join().getList().forEach(s -> out("[suggest] " + s.getText()));
            }
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1]));
                if (item == null) { out("[host] unknown item " + w[1]); return; }
                ItemStack stack = new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1);
                if (w.length > 3) stack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
                        Component.literal(String.join(" ", Arrays.copyOfRange(w, 3, w.length))));
                String shown = stack.getCount() + " " + plain(stack.getHoverName());
                giveOrDrop(need(), stack);
                out("[host] gave " + shown);
            }
            case "tp" -> {
                ServerPlayer p = need();
                p.teleportTo(p.serverLevel(), d(w[1]), d(w[2]), d(w[3]), p.getYRot(), p.getXRot());
                out("[host] " + p.getScoreboardName() + " at " + pos(p));
            }
            case "time" -> {
                long t = Long.parseLong(w[2]);
                for (ServerLevel l : server.getAllLevels()) l.setDayTime(w[1].equals("add") ? l.getDayTime() + t : t);
                out("[host] day time " + server.overworld().getDayTime());
            }
            case "setblock" -> {
                BlockPos pos = new BlockPos(i(w[1]), i(w[2]), i(w[3]));
                level().setBlock(pos, BlockState.parse(w[4]), 3);
                out("[host] " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " = " + level().getBlockState(pos));
            }
            case "summon" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1]));
                Entity e = type == null ? null : type.create(level());
                if (e == null) { out("[host] can't summon " + w[1]); return; }
                ServerPlayer p = player();
                if (w.length > 4) e.moveTo(d(w[2]), d(w[3]), d(w[4]), 0, 0);
                else if (p != null) e.moveTo(p.getX() + 2, p.getY(), p.getZ(), 0, 0);
                else e.moveTo(0.5, FLOOR_Y + 1, 0.5, 0, 0);
                add(e);
            }
            case "marker" -> {
                ArmorStand stand = EntityType.ARMOR_STAND.create(level());
                stand.setMarker(true);
                stand.setInvisible(true);
                stand.setCustomName(Component.literal(String.join(" ", Arrays.copyOfRange(w, 4, w.length))));
                stand.moveTo(d(w[1]), d(w[2]), d(w[3]), 0, 0);
                add(stand);
            }
            case "kill" -> {
                Entity e = entityOrSay(w[1]);
                if (e instanceof ServerPlayer p) die(p);
                else if (e != null) {
                    e.kill();
                    out("[host] killed " + describe(e));
                }
            }
            case "op" -> {
                ServerPlayer p = need();
                p.setPermissionLevel(Integer.parseInt(w[1]));
                opLevels.put(acting.toLowerCase(), p.getPermissionLevel());
                out("[host] " + acting + " op level " + p.getPermissionLevel());
            }
            case "gamemode" -> {
                need().setGameMode(GameType.valueOf(w[1].toUpperCase()));
                out("[host] " + acting + " game mode " + need().getGameMode().name().toLowerCase());
            }
            case "reload" -> {
                reloadData();
                NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
                out("[host] data packs reloaded");
            }
            case "join" -> {
                if (player(w[1]) != null) { acting = player(w[1]).getScoreboardName(); out("[host] acting as " + acting); }
                else login(w[1]);
            }
            case "as" -> {
                if (player(w[1]) == null) { out("[host] " + w[1] + " is not online"); return; }
                acting = player(w[1]).getScoreboardName();
                out("[host] acting as " + acting);
            }
            case "logout" -> logout(need());
            case "login" -> {
                String name = w.length > 1 ? w[1] : lastLoggedOut != null ? lastLoggedOut : mainPlayer;
                if (player(name) != null) { out("[host] " + name + " is online"); return; }
                login(name);
            }
            case "restart" -> restart();
            case "interact" -> {
                ServerPlayer p = need();
                Entity e = entityOrSay(w[1]);
                if (e == null) return;
                boolean sneak = Arrays.asList(w).contains("sneak");
                select(p, w);
                p.setShiftKeyDown(sneak);
                try {
                    PlayerInteractEvent.EntityInteract ev =
                            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, e));
                    // Only EntityInteract is posted. The game first posts EntityInteractSpecific,
                    // and when the entity does not act it also lets the held item interact with a
                    // living target; neither step happens here.
                    InteractionResult r = ev.isCanceled() ? ev.getCancellationResult() : e.interact(p, InteractionHand.MAIN_HAND);
                    out("[host] interact " + describe(e) + (sneak ? " (sneaking)" : "") + ": " + r);
                } finally {
                    p.setShiftKeyDown(false);
                }
            }
            case "use" -> {
                ServerPlayer p = need();
                select(p, w);
                ItemStack held = p.getItemInHand(InteractionHand.MAIN_HAND);
                if (held.isEmpty()) { out("[host] nothing in hand"); return; }
                String shown = held.getItem().toString();
                var r = held.use(p.level(), p, InteractionHand.MAIN_HAND);
                p.setItemInHand(InteractionHand.MAIN_HAND, r.getObject());
                out("[host] use " + shown + ": " + r.getResult());
            }
            case "useon" -> {
                ServerPlayer p = need();
                select(p, w);
                ItemStack held = p.getItemInHand(InteractionHand.MAIN_HAND);
                if (held.isEmpty()) { out("[host] nothing in hand"); return; }
                BlockPos pos = new BlockPos(i(w[1]), i(w[2]), i(w[3]));
                Direction face = Direction.valueOf(w[4].toUpperCase());
                String shown = held.getItem().toString();
                InteractionResult r = held.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, pos, face));
                out("[host] use " + shown + " on " + w[1] + " " + w[2] + " " + w[3] + " " + w[4] + ": " + r);
            }
            case "drop" -> {
                ServerPlayer p = need();
                select(p, w);
                ItemStack stack = p.getInventory().removeItem(p.getInventory().selected, Integer.MAX_VALUE);
                ItemEntity e = p.drop(stack, false);
                if (e == null) { out("[host] nothing in hand"); return; }
                double yaw = Math.toRadians(p.getYRot());
                // The item is moved one block ahead along the player's yaw, at its own height,
                // rather than thrown from eye height as in the game. At yaw 0, sin is 0 and cos is
                // 1, so it sits at the player's x and at z + 1.
                e.setPos(p.getX() - Math.sin(yaw), e.getY(), p.getZ() + Math.cos(yaw));
                lastEntityId = e.getId();
                out("[host] dropped " + describe(e));
            }
            case "attack" -> {
                ServerPlayer p = need();
                Entity e = entityOrSay(w[1]);
                if (e == null) return;
                if (e.skipAttackInteraction(p)) { out("[host] attack " + describe(e) + ": skipped"); return; }
                // No AttackEntityEvent is posted, and the damage is the given amount (1 by
                // default). The game's attack works the damage out from the player's attributes
                // and weapon instead.
                boolean hurt = e.hurt(p.damageSources().playerAttack(p), w.length > 2 ? Float.parseFloat(w[2]) : 1.0F);
                out("[host] attack " + describe(e) + ": " + (hurt ? "hurt" : "no damage"));
            }
            case "die" -> die(need());
            case "craft" -> {
                ServerPlayer p = need();
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1]));
                if (item == null) { out("[host] unknown item " + w[1]); return; }
                ItemStack stack = new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1);
                String shown = stack.getCount() + " " + plain(stack.getHoverName());
                NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(p, stack));
                giveOrDrop(p, stack);
                out("[host] crafted " + shown);
            }
            case "breed" -> {
                ServerPlayer p = need();
                if (!(entityOrSay(w[1]) instanceof Mob a) || !(entityOrSay(w[2]) instanceof Mob b)) { out("[host] breed needs two mobs"); return; }
                // The event's cancellation and any child a listener sets are ignored: a new entity
                // of the first parent's type is made halfway between the parents. The game spawns
                // no baby when the event is canceled and uses the listener's child when one is
                // set.
                NeoForge.EVENT_BUS.post(new BabyEntitySpawnEvent(a, b, p));
                Entity baby = a.getType().create(a.level());
                if (baby == null) return;
                baby.moveTo((a.getX() + b.getX()) / 2, a.getY(), (a.getZ() + b.getZ()) / 2, 0, 0);
                add(baby);
            }
            case "tame" -> {
                ServerPlayer p = need();
                if (!(entityOrSay(w[1]) instanceof Animal a)) { out("[host] tame needs an animal"); return; }
                // Only the event is posted; the animal's owner and tamed state are left unchanged,
                // where the game's taming sets them unless the event is canceled.
                NeoForge.EVENT_BUS.post(new AnimalTameEvent(a, p));
                out("[host] " + p.getScoreboardName() + " tamed " + describe(a));
            }
            case "dim" -> {
                ServerPlayer p = need();
                ServerLevel to = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[1])));
                if (to == null) { out("[host] unknown dimension " + w[1]); return; }
                p.teleportTo(to, 0.5, FLOOR_Y + 1, 0.5, p.getYRot(), p.getXRot());
                out("[host] " + p.getScoreboardName() + " in " + to.dimension().location() + " at " + pos(p));
            }
            case "biome" -> {
                ResourceLocation id = ResourceLocation.parse(w[5]);
                var holder = server.registryAccess().registryOrThrow(Registries.BIOME).getHolder(id);
                if (holder.isEmpty()) { out("[host] unknown biome " + id); return; }
                level().setBiome(i(w[1]), i(w[2]), i(w[3]), i(w[4]), holder.get());
                out("[host] biome " + id + " from " + w[1] + " " + w[2] + " to " + w[3] + " " + w[4]);
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int k = 0; k < n; k++) {
                    server.tickServer();
                    ClientHost.tick();
                }
                out("[host] ticked " + n + " (server tick " + server.getTickCount() + ", day time " + server.overworld().getDayTime() + ")");
            }
            case "sleep" -> {
                ServerPlayer p = need();
                BlockPos pos = new BlockPos(i(w[1]), i(w[2]), i(w[3]));
                BlockState state = p.level().getBlockState(pos);
                // A bed is recognised only by a block id ending in _bed. The event starts with no
                // problem, so time of day, nearby monsters and distance are not checked as in the
                // game's sleep attempt; only a problem that a listener sets stops the sleep.
                if (!BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_bed")) { out("[host] no bed at " + w[1] + " " + w[2] + " " + w[3]); return; }
                CanPlayerSleepEvent ev = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(p, pos, null));
                if (ev.getProblem() != null) { out("[host] can't sleep: " + ev.getProblem()); return; }
                p.startSleeping(pos);
                out("[host] " + p.getScoreboardName() + " sleeps in the bed at " + w[1] + " " + w[2] + " " + w[3]);
            }
            case "entities" -> {
                for (ServerLevel l : server.getAllLevels()) for (Entity e : l.entities()) out("[entity] " + describe(e) + details(e));
            }
            case "inv" -> {
                ServerPlayer p = need();
                for (int k = 0; k < p.getInventory().items.size(); k++) {
                    ItemStack s = p.getInventory().items.get(k);
                    if (!s.isEmpty()) out("[inv] " + k + (k == p.getInventory().selected ? "*" : "") + " " + item(s));
                }
                ItemStack off = p.getInventory().offhand.get(0);
                if (!off.isEmpty()) out("[inv] offhand " + item(off));
                out("[inv] selected slot " + p.getInventory().selected + ", level " + p.experienceLevel + ", xp " + p.totalExperience);
            }
            case "advancements" -> need().getAdvancements().getProgress().forEach((a, pr) -> {
                if (pr.isDone()) out("[advancement] " + a.id());
            });
            case "camp" -> {
                Structure s = server.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(w[1]));
                if (s == null) { out("[host] unknown structure " + w[1]); return; }
                StructureStart start = level().placeStructure(s, new ChunkPos(i(w[2]), i(w[3])));
                if (!start.isValid()) { out("[host] no camp"); return; }
                BoundingBox b = start.getBoundingBox();
                out("[host] camp " + w[1] + " from " + b.minX() + " " + b.minY() + " " + b.minZ() + " to " + b.maxX() + " " + b.maxY() + " " + b.maxZ());
                var ctx = new net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext(server.getStructureManager());
                start.getPieces().forEach(piece -> out("[host] piece " + piece.createTag(ctx).getString("Template")));
            }
            default -> {
                for (int k = 1; k < w.length; k++) if (w[k].equals("last")) w[k] = String.valueOf(lastEntityId);
                if (!ClientHost.run(this, w)) out("[host] unknown action '" + w[0] + "' (type help)");
            }
        }
    }

    private ServerPlayer need() {
        ServerPlayer p = player();
        if (p == null) throw new IllegalStateException("no acting player online (login or as <name>)");
        return p;
    }

    private void die(ServerPlayer p) {
        p.kill();
        ServerPlayer fresh = server.getPlayerList().respawn(p, false, Entity.RemovalReason.KILLED);
        // The player respawns at 0.5, 64, 0.5 in whatever level respawn returned, ignoring beds
        // and the world spawn the game would use.
        fresh.moveTo(0.5, FLOOR_Y + 1, 0.5, 0, 0);
        seen.put(fresh, 0);
        out("[host] " + p.getScoreboardName() + " died and respawned at " + pos(fresh));
    }

    private void add(Entity e) {
        boolean added = e.level().addFreshEntity(e);
        lastEntityId = e.getId();
        out(added ? "[host] summoned " + describe(e) : "[host] " + describe(e) + " did not join the level");
    }

    private static void giveOrDrop(ServerPlayer p, ItemStack stack) {
        p.getInventory().add(stack);
        if (!stack.isEmpty()) p.drop(stack, false);
    }

    private static void select(ServerPlayer p, String[] w) {
        int k = Arrays.asList(w).indexOf("slot");
        if (k > 0) p.getInventory().selected = Integer.parseInt(w[k + 1]);
    }

    private Entity entityOrSay(String id) {
        Entity e = entity(id.equals("last") ? lastEntityId : Integer.parseInt(id.replace("#", "")));
        if (e == null) out("[host] no entity " + id);
        return e;
    }

    private String describe(Entity e) {
        String name = e instanceof Player p ? p.getScoreboardName() : plain(e.getName());
        return "#" + e.getId() + " " + EntityType.getKey(e.getType()) + " \"" + name + "\"";
    }

    private String details(Entity e) {
        StringBuilder sb = new StringBuilder(" at ").append(pos(e)).append(' ').append(e.level().dimension().location().getPath());
        if (e instanceof LivingEntity l) sb.append(" hp=").append(l.getHealth());
        if (e.getPose() != net.minecraft.world.entity.Pose.STANDING) sb.append(" pose=").append(e.getPose().name().toLowerCase());
        if (e instanceof ItemEntity i) sb.append(" item=").append(item(i.getItem()));
        if (e instanceof Player) return sb.toString();
        CompoundTag tag = e.saveWithoutId(new CompoundTag());
        for (String k : tag.getAllKeys()) {
            if (BASE_KEYS.contains(k)) continue;
            String v = tag.hasUUID(k) ? names.getOrDefault(tag.getUUID(k), tag.getUUID(k).toString()) : tag.get(k).getAsString();
            sb.append(' ').append(k).append('=').append(v);
        }
        return sb.toString();
    }

    private static final Set<String> BASE_KEYS = Set.of("PosX", "PosY", "PosZ", "YRot", "XRot", "UUID", "CustomName",
            "CustomNameVisible", "NoGravity", "Invulnerable", "Pose", "Health", "PersistenceRequired", "Age", "PickupDelay", "Item");

    private static String item(ItemStack s) {
        return BuiltInRegistries.ITEM.getKey(s.getItem()) + " x" + s.getCount() + " \"" + plain(s.getHoverName()) + "\"";
    }

    private static String pos(Entity e) { return String.format("%.1f %.1f %.1f", e.getX(), e.getY(), e.getZ()); }

    private static double d(String s) { return Double.parseDouble(s); }

    private static int i(String s) { return Integer.parseInt(s); }

    private static final String HELP = """
            /<command>                          run a command as the acting player (e.g. /qb info)
            suggest /<partial command>          list the command's suggestions
            give <item> [count] [name] | craft <item> [count]
            tp <x> <y> <z> | dim <overworld|the_nether|the_end> | time set|add <ticks> | tick [n]
            setblock <x> <y> <z> <state> | biome <x1> <z1> <x2> <z2> <biome>
            summon <type> [x y z] | marker <x> <y> <z> <name> | kill <id> | entities
            camp <structure id> <chunkX> <chunkZ>
            interact <id> [sneak] [slot <n>] | attack <id> [damage] | breed <idA> <idB> | tame <id>
            use [slot <n>] | useon <x> <y> <z> <face> [slot <n>] | drop [slot <n>] | sleep <x> <y> <z>
            (an <id> is the #n shown by entities, or last: the entity that joined last)
            inv | advancements | die | op <level> | gamemode <survival|creative|adventure|spectator>
            join <name> | as <name> | logout | login [name] | restart | reload
            key <name> | click <x> <y> | scroll <delta> | esc | screen | render <id> | model <slot>   (client)""";
}
