// Stand-in for Minecraft's CommandSourceStack: who runs a command (player or console), where, with what permission; feedback goes to the console.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
        new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    /** Host: where feedback lines are printed (the console). */
    public static Consumer<String> OUTPUT = System.out::println;

    private final Entity entity;
    private final int permissionLevel;
    /** Host: every feedback line sent to this source, as "[feedback] text" or "[failure] text". */
    public final List<String> feedback = new ArrayList<>();

    public CommandSourceStack(@Nullable Entity entity, int permissionLevel) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** Host: a player's source. */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) {
        return new CommandSourceStack(player, permissionLevel);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    /**
     * allowLogging is ignored here; Minecraft uses it to echo the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { record("[feedback] " + message.get().getString()); }
    public void sendFailure(Component message) { record("[failure] " + message.getString()); }

    private void record(String line) {
        feedback.add(line);
        OUTPUT.accept(line);
    }
}
