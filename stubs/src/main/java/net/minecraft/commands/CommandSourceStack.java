// Stand-in for Minecraft's CommandSourceStack: who runs a command, as whom and with what permission.
// It implements the mod's CommandSourceOrigin accessor as the woven class would (shared/HOST.md, point 5).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import dev.minetia.unheroex.mixin.CommandSourceOrigin;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements CommandSourceOrigin {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource source;
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(CommandSource source, MinecraftServer server, Entity entity, int permissionLevel, String textName) {
        this.source = source;
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    @Override public CommandSource unheroex$origin() { return source; }

    public Entity getEntity() { return entity; }
    public MinecraftServer getServer() { return server; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw NOT_PLAYER.create();
    }

    /**
     * allowLogging is ignored here; in Minecraft a true value also sends the message to online
     * operators when the source informs admins.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // The failure text gets an "[error] " prefix here, while Minecraft sends the message
        // coloured red with no prefix.
        if (source.acceptsFailure()) source.sendSystemMessage(Component.literal("[error] ").append(message));
    }
}
