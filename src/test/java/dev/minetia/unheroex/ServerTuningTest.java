/*
 * Drives the power-profile editor end to end and checks the results in the printed output. A
 * command opens the editor and the server sends an Open with a token. Typed lines and a button
 * click then produce a Save that carries that token, twelve values and a reset flag. Accepted
 * saves are answered with Effective profiles and a chat line. token, flightLimit and distance pull
 * the newest token, the diagnostic flight limit and the last camera distance from that output.
 */
package dev.minetia.unheroex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.minetia.unheroex.client.TuningClient;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;
import static dev.minetia.unheroex.Game.none;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerTuningTest {
    /**
     * The config defaults in profile order, as Effective prints them after a global reset;
     * values(0.62) gives the same twelve numbers.
     */
    private static final String DEFAULTS = "0.62, 1.0, 6.0, 4.0, 2.0, 1.0, 9.0, 9.0, 3.0, 2.0, 3.0, 1.0";

    /** The editor's token from the last Open sent to that player. */
    private static UUID token(List<String> out, String player) {
        // The output is joined and scanned to its last match, so after several opens the newest
        // token wins; if there is no Open, the error shows the whole output.
        Matcher m = Pattern.compile("-> " + player + ": Open\\[token=([0-9a-f-]+)").matcher(String.join("\n", out));
        UUID found = null;
        while (m.find()) found = UUID.fromString(m.group(1));
        if (found == null) throw new AssertionError("no Open to " + player + " in:\n" + String.join("\n", out));
        return found;
    }

    /** Opens the editor for the target as the client's player, types the lines and presses the button. */
    private static List<String> edit(Game game, String command, String button, String... types) {
        // One tick after the command lets the Open be handled before typing, and one after the
        // click lets the Save reach the server.
        List<String> out = new ArrayList<>(game.run("as p1", command, "tick 1"));
        for (String t : types) out.addAll(game.run(t));
        out.addAll(game.run("click " + button, "tick 1"));
        return out;
    }

    private static String flightLimit(Game game, String player) {
        String report = line(game.run("as " + player, "/unheroex diagnostico"), "[" + player + " chat] UN HEROE X");
        // 29 is the length of the label including its trailing space, so a report reading "vuelo:
        // 0.4 bloques" yields "0.4".
        return report.substring(report.indexOf("Límite configurado de vuelo: ") + 29, report.indexOf(" bloques"));
    }

    /** A whole profile with the config defaults but for the flight limit. */
    private static double[] values(double flight) {
        return new double[]{flight, 1, 6, 4, 2, 1, 9, 9, 3, 2, 3, 1};
    }

    /** The detached-camera distance of the last frame in the output. */
    private static double distance(List<String> out) {
        // The output is searched newest first, so the match comes from the last frame printed.
        Matcher m = Pattern.compile("camera distance ([0-9.]+)").matcher(line(out.reversed(), "camera distance"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    void globalEditorSavesAndEveryoneFollows() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "give unheroex:amuleto main", "use", "tick 3");
            List<String> out = game.run("/unheroex configurar global", "tick 1", "screen");
            UUID token = token(out, "p1");
            line(out, "screen \"Poderes · Todos los jugadores\"");
            none(out, "(dimmed)");
            line(out, "field 1: \"0.62\" (Vuelo máximo");
            line(out, "field 6: \"1\" (Regeneración");
            // Page one's fields 1 to 6 are slots 0 to 5 and page two's are slots 6 to 11. So type
            // 4 7 sets slot 3, field 4 on page two shows slot 9, and type 2 5 below sets slot 7,
            // as the Save shows.
            out = game.run("type 1 0.4", "type 4 7", "click Ver Modo X →", "screen");
            line(out, "field 4: \"2\" (Salto");
            out = game.run("type 2 5", "click Guardar", "tick 1");
            line(out, "<- p1: Save[token=" + token + ", values=[0.4, 1.0, 6.0, 7.0, 2.0, 1.0, 9.0, 5.0, 3.0, 2.0, 3.0, 1.0], reset=false]");
            line(out, "-> p1: Effective[entityId=" + game.player("p1").getId() + ", profile=PowerProfile{values=[0.4, 1.0, 6.0, 7.0,");
            line(out, "-> p1: AmuletState[");
            line(out, "[p1 chat] Ajustes de poderes guardados.");
            assertEquals("0.4", flightLimit(game, "p1"));
            game.run("tick 10");
            assertEquals(6, game.player("p1").getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        }
    }

    @Test
    void badInputKeepsTheScreenAndSendsNothing() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "/unheroex configurar global", "tick 1");
            // Field 3 is slot 2, which accepts only whole levels, so 2.5 is refused and no Save is
            // sent.
            List<String> out = game.run("type 3 2.5", "click Guardar", "tick 1", "screen");
            line(out, "text: Revisa los rangos; los niveles deben ser enteros.");
            none(out, "<- p1: Save");
            // On page two, field 1 is slot 6; 11 is refused there, while the 10 typed next is
            // accepted.
            out = game.run("type 3 2", "click Ver Modo X →", "type 1 11", "click Guardar", "tick 1", "screen");
            line(out, "screen \"Poderes · Todos los jugadores\"");
            none(out, "<- p1: Save");
            // The comma decimal 0,3 is read as 0.3, and the 2 typed into field 3 earlier is kept
            // across pages, so the values begin 0.3, 1.0, 2.0.
            out = game.run("type 1 10", "click ← Ver amuleto", "type 1 0,3", "click Guardar", "tick 1");
            line(out, "values=[0.3, 1.0, 2.0, 4.0, 2.0, 1.0, 10.0,");
            line(out, "[p1 chat] Ajustes de poderes guardados.");
        }
    }

    @Test
    void resetAndPersonalProfiles() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "join p2");
            edit(game, "/unheroex configurar global", "Guardar", "type 1 0.4");
            List<String> out = edit(game, "/unheroex configurar jugador p2", "Guardar", "type 1 0.2");
            // p2 has no profile of its own yet, so the player editor opens with the global 0.4.
            line(out, "name=Jugador: p2, profile=PowerProfile{values=[0.4,");
            assertEquals("0.2", flightLimit(game, "p2"));
            assertEquals("0.4", flightLimit(game, "p1"));
            // Resetting p2 drops the personal profile and p2 falls back to the global 0.4;
            // resetting global then brings everyone back to DEFAULTS.
            out = edit(game, "/unheroex configurar jugador p2", "Restablecer");
            line(out, "reset=true]");
            line(out, "[p1 chat] Se restablecieron los ajustes.");
            assertEquals("0.4", flightLimit(game, "p2"));
            out = edit(game, "/unheroex configurar global", "Restablecer");
            line(out, "-> p2: Effective[entityId=" + game.player("p2").getId() + ", profile=PowerProfile{values=[" + DEFAULTS + "]}]");
            assertEquals("0.62", flightLimit(game, "p1"));
            assertEquals("0.62", flightLimit(game, "p2"));
        }
    }

    @Test
    void staleExpiredReusedAndUnprivilegedEditorsAreRefused() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "join p2 op", "tick 3");
            game.run("as p1", "/unheroex configurar global", "tick 1");
            // p2 has no client here: its Save is handed to the server as the payload handler does.
            UUID other = token(game.run("as p2", "/unheroex configurar global"), "p2");
            ServerTuning.save(game.player("p2"), new TuningPackets.Save(other, values(0.5), false));
            List<String> out = game.run("as p1", "type 1 0.3", "click Guardar", "tick 1");
            line(out, "[p1 chat] Los ajustes cambiaron. Abre la interfaz otra vez.");
            none(out, "Effective");
            assertEquals("0.5", flightLimit(game, "p1"));

            out = edit(game, "/unheroex configurar global", "Guardar", "type 1 0.3");
            line(out, "[p1 chat] Ajustes de poderes guardados.");
            // The token of an accepted save is sent again; nothing comes back, neither Effective
            // nor chat.
            PacketDistributor.sendToServer(new TuningPackets.Save(token(out, "p1"), values(0.9), false));
            out = game.run("tick 1");
            none(out, "Effective");
            none(out, "chat");

            // 6001 ticks pass between opening and saving, so the save is refused and the limit
            // stays at 0.3.
            out = game.run("/unheroex configurar global", "tick 6001", "type 1 0.9", "click Guardar", "tick 1");
            line(out, "<- p1: Save[token=" + token(out, "p1"));
            none(out, "Effective");
            assertEquals("0.3", flightLimit(game, "p1"));

            // p3 is not an operator, so both commands are unknown to it and no editor opens.
            out = game.run("join p3", "/unheroex configurar global", "/unheroex configurar jugador p1");
            assertEquals(2, Game.count(out, "[p3 chat] [error] Unknown or incomplete command"));
            none(out, "Open[");
        }
    }

    @Test
    void profilesAndRevisionAreKept() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "join p2");
            edit(game, "/unheroex configurar global", "Guardar", "type 1 0.4");
            edit(game, "/unheroex configurar jugador p2", "Guardar", "type 1 0.2");
            game.restart();
            game.run("join p1 op", "join p2");
            assertEquals("0.4", flightLimit(game, "p1"));
            assertEquals("0.2", flightLimit(game, "p2"));
            edit(game, "/unheroex configurar global", "Guardar", "type 1 0.5");
            game.restart();
            // Three saves came before this (global, p2, then global again), so the stored revision
            // reads 3.
            assertTrue(Files.readString(game.folder.resolve("data/unheroex_profiles.json")).contains("\"revision\": \"l:3\""));
        }
    }

    @Test
    void clientCachesEachPlayersProfileAndFlightVisualsFollowIt() throws Exception {
        try (Game game = new Game()) {
            game.run("join p1 op", "join p2");
            edit(game, "/unheroex configurar jugador p2", "Guardar", "type 1 0.2");
            // p2 is looked up in the client's own level, so speed reads the client's cached
            // profile for that player.
            Player p2 = (Player) Game.client().level.getEntity(game.player("p2").getId());
            assertEquals(0.2, TuningClient.speed(p2));
            assertEquals(0.62, TuningClient.speed(Game.client().player));
            game.run("as p1", "give unheroex:amuleto main", "use", "tick 3", "fly on", "input 1 0 0");
            double before = distance(game.run("tick 60"));
            edit(game, "/unheroex configurar global", "Guardar", "type 1 1");
            assertEquals(1.0, TuningClient.speed(Game.client().player));
            // Flying at the same pace under a higher limit eases the camera back in.
            assertTrue(distance(game.run("tick 60")) < before - 0.1);
        }
    }

    @Test
    void profileRanges() {
        // These edges must pass: flight 0.05 and 1, slot 1 at 3 and 2.5, slot 2 at 0 and slot 11
        // at 10. Each bad pair below is a slot and then a value, and an array of eleven values is
        // refused as well.
        double[] v = values(0.05);
        v[1] = 3;
        new PowerProfile(v);
        v[0] = 1; v[1] = 2.5; v[2] = 0; v[11] = 10;
        new PowerProfile(v);
        for (double[] bad : new double[][]{{0, 0.049}, {0, 1.01}, {1, -0.1}, {1, 3.1}, {2, 2.5}, {11, 11}, {5, -1}, {0, Double.NaN}}) {
            double[] values = values(0.5);
            values[(int) bad[0]] = bad[1];
            assertThrows(IllegalArgumentException.class, () -> new PowerProfile(values), () -> "slot " + bad[0] + " = " + bad[1]);
        }
        assertThrows(IllegalArgumentException.class, () -> new PowerProfile(new double[11]));
    }

    @Test
    void loadSkipsUnreadableAndIncompleteEntries() throws Exception {
        try (Game game = new Game()) {
            // full holds v0 to v10 with the flight limit and slot 2 left open, and v11 is added
            // per entry. The not-a-uuid key, p2's missing v11 and p3's 2.5 in slot 2 are all
            // skipped, so only p1 keeps 0.3 and p2 and p3 fall back to the global 0.5.
            String full = "\"v0\": \"d:%s\", \"v1\": \"d:1.0\", \"v2\": \"d:%s\", \"v3\": \"d:4\", \"v4\": \"d:2\", \"v5\": \"d:1\", \"v6\": \"d:9\", "
                    + "\"v7\": \"d:9\", \"v8\": \"d:3\", \"v9\": \"d:2\", \"v10\": \"d:3\"";
            String json = "{\"data\": {\"revision\": \"l:7\", \"global\": {" + full.formatted("0.5", "6") + ", \"v11\": \"d:1\"}, \"players\": {"
                    + "\"not-a-uuid\": {" + full.formatted("0.1", "6") + ", \"v11\": \"d:1\"}, "
                    + "\"" + PlayerList.offlineId("p1") + "\": {" + full.formatted("0.3", "6") + ", \"v11\": \"d:1\"}, "
                    + "\"" + PlayerList.offlineId("p2") + "\": {" + full.formatted("0.2", "6") + "}, "
                    + "\"" + PlayerList.offlineId("p3") + "\": {" + full.formatted("0.2", "2.5") + ", \"v11\": \"d:1\"}}}}";
            Path data = game.folder.resolve("data");
            Files.createDirectories(data);
            Files.writeString(data.resolve("unheroex_profiles.json"), json);
            game.restart();
            game.run("join p1 op", "join p2", "join p3");
            assertEquals("0.3", flightLimit(game, "p1"));
            assertEquals("0.5", flightLimit(game, "p2"));
            assertEquals("0.5", flightLimit(game, "p3"));
        }
    }

    @Test
    void codecsKeepTheFieldOrder() {
        UUID token = UUID.randomUUID();
        double[] values = values(0.4);
        // One buffer serves every codec, and each block reads back its fields in the order they
        // were written, so reordering any codec's fields breaks these reads. Personal writes
        // nothing, so no bytes are left at the end.
        RegistryFriendlyByteBuf b = new RegistryFriendlyByteBuf(Unpooled.buffer());
        TuningPackets.Save.CODEC.encode(b, new TuningPackets.Save(token, values, true));
        assertEquals(token, b.readUUID());
        for (double v : values) assertEquals(v, b.readDouble());
        assertTrue(b.readBoolean());

        TuningPackets.Open.CODEC.encode(b, new TuningPackets.Open(token, "Jugador: p2", new PowerProfile(values)));
        assertEquals(token, b.readUUID());
        assertEquals("Jugador: p2", b.readUtf(80));
        for (double v : values) assertEquals(v, b.readDouble());

        TuningPackets.Effective.CODEC.encode(b, new TuningPackets.Effective(300, new PowerProfile(values)));
        assertEquals(300, b.readVarInt());
        for (double v : values) assertEquals(v, b.readDouble());

        TuningPackets.Personal.CODEC.encode(b, new TuningPackets.Personal());
        assertEquals(0, b.readableBytes());
    }
}
