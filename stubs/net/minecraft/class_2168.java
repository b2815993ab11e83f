// Stand-in for the game's command source, for running the mod here.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Who runs a command: a player, or the server console when player is null. */
public record class_2168(MinecraftServer server, class_3222 player) {
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer method_9211() { return server; }

    public void method_9213(class_2561 message) { tell("error: " + message.getString()); }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) { tell(message.get().getString()); }

    private void tell(String text) {
        if (player != null) player.chat.add(text);
        else server.console.add(text);
    }
}
