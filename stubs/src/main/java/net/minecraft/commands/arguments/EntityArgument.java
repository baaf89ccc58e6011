// Stand-in for Minecraft's EntityArgument: a player name or @s, @p or @a, resolved against the online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType NOT_SINGLE = new SimpleCommandExceptionType(
            new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private static final SimpleCommandExceptionType BAD_SELECTOR = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));
    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument player() { return new EntityArgument(true); }
    public static EntityArgument players() { return new EntityArgument(false); }

    /** What the argument read: a name, or a selector token such as @a. */
    public record Selector(String text) {
        List<ServerPlayer> find(CommandSourceStack source) {
            List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
            return switch (text) {
                case "@a" -> new ArrayList<>(online);
                case "@s" -> source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
                // @p takes the source itself if it is a player, and otherwise the first online
                // player; Minecraft picks the player nearest the source's position.
                case "@p" -> online.isEmpty() ? List.of() : List.of(source.getEntity() instanceof ServerPlayer self ? self : online.getFirst());
                default -> online.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(text)).toList();
            };
        }
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            // Only a, s and p are known here, and bracketed filters are not read at all; Minecraft
            // also accepts @r, @e and options in square brackets.
            if (!kind.equals("a") && !kind.equals("s") && !kind.equals("p")) throw BAD_SELECTOR.createWithContext(reader);
            if (single && kind.equals("a")) throw NOT_SINGLE.createWithContext(reader);
            return new Selector("@" + kind);
        }
        return new Selector(reader.readUnquotedString());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) throw NO_PLAYERS.create();
        return found.getFirst();
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) throw NO_PLAYERS.create();
        return found;
    }
}
