// Stand-in for the game's launcher: starts the host (mod, server, player, client) and feeds it console lines until end of input.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Launcher {
    private Launcher() {}

    /** Args: [--world DIR] [--op N] [--player NAME] [PACK_FOLDER...]; the world defaults to world/ in the run folder. */
    public static void main(String[] args) throws IOException {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showDateTime", "false");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info"); // mvn -q sets it to error
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // The folder that holds world/ and config/: the working directory, or questborne.runDir (set by exec:java).
        Path runDir = Path.of(System.getProperty("questborne.runDir", "."));
        if (System.getProperty("questborne.configDir") == null) System.setProperty("questborne.configDir", runDir.resolve("config").toString());
        Path world = runDir.resolve("world");
        int op = 4;
        String player = "Dev";
        List<Path> packs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--op" -> op = Integer.parseInt(args[++i]);
                case "--player" -> player = args[++i];
                default -> packs.add(Path.of(args[i]));
            }
        }
        Host host = Host.start(world, packs, player, op);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            Host.out("> " + line.strip());
            host.run(line);
        }
        host.stop();
    }
}
