// Stand-in for Minecraft's MinecraftServer: two flat dimensions, one shared game clock, players and commands.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.main.Console;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public class MinecraftServer implements CommandSource {
    private static MinecraftServer current;
    private final Path gameDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private long gameTime;
    private int tickCount;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        DimensionDataStorage storage = new DimensionDataStorage(gameDir.resolve("data"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, storage));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DimensionDataStorage(gameDir.resolve("DIM-1").resolve("data"))));
        Path file = gameDir.resolve("level.json");
        try {
            if (Files.exists(file)) gameTime = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("gameTime").getAsLong();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        playerList = new PlayerList(this, gameDir.resolve("playerdata"));
        current = this;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** The running server, for the network stand-in; null when none runs. */
    public static MinecraftServer current() { return current; }

    public Path getGameDir() { return gameDir; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public long getGameTime() { return gameTime; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, this, null, 4, "Server"); }

    /** Work handed to the server thread, such as packets from the client; it runs at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tickServer() {
        while (!tasks.isEmpty()) tasks.poll().run();
        gameTime++;
        for (ServerLevel level : levels.values()) level.tick();
        playerList.tick();
        tickCount++;
    }

    /** Saves the players and the world data, then tells the mods that the server stopped. */
    public void stop() {
        playerList.removeAll();
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        JsonObject data = new JsonObject();
        data.addProperty("gameTime", gameTime);
        try {
            Files.createDirectories(gameDir);
            Files.writeString(gameDir.resolve("level.json"), data.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (current == this) current = null;
    }

    @Override public void sendSystemMessage(Component message) { Console.print("[Server] " + message.getString()); }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return false; }
}
