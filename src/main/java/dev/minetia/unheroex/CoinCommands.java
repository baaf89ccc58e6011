/*
 * Registers the /unheroex command tree when the server registers commands, and routes each branch
 * to a private handler that answers the executing player through sendSuccess. Bare /unheroex, help
 * and ayuda all show the same clickable help list. The diagnostico and desactivar branches read or
 * clear the player's transformation state. The configurar branches either send a settings packet
 * or, for operators of level 2 and up, open ServerTuning for everyone or for one player. The
 * intervalo branches read or write the coin interval in the player's persistent data and restart
 * CoinTimer's countdown, so the next tick uses the new value.
 */
package dev.minetia.unheroex;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "unheroex")
public final class CoinCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // configurar with no subcommand runs the same handler as configurar personal, so both
        // reach the same result.
        event.getDispatcher().register(Commands.literal("unheroex")
                .executes(c -> help(c.getSource()))
                .then(Commands.literal("help").executes(c -> help(c.getSource())))
                .then(Commands.literal("ayuda").executes(c -> help(c.getSource())))
                .then(Commands.literal("diagnostico").executes(c -> diagnose(c.getSource())))
                .then(Commands.literal("desactivar").executes(c -> deactivate(c.getSource())))
                .then(Commands.literal("configurar")
                        .executes(c -> personalSettings(c.getSource()))
                        .then(Commands.literal("personal").executes(c -> personalSettings(c.getSource())))
                        .then(Commands.literal("global").requires(s -> s.hasPermission(2))
                                .executes(c -> { ServerTuning.open(c.getSource().getPlayerOrException(),
                                        ServerTuning.GLOBAL, "Todos los jugadores"); return 1; }))
                        .then(Commands.literal("jugador").requires(s -> s.hasPermission(2))
                                .then(Commands.argument("jugador", EntityArgument.player())
                                        .executes(c -> {
                                            // EntityArgument.player() must resolve to exactly one
                                            // online player, or getPlayer throws a
                                            // CommandSyntaxException before ServerTuning is
                                            // touched.
                                            ServerPlayer target = EntityArgument.getPlayer(c, "jugador");
                                            ServerTuning.open(c.getSource().getPlayerOrException(), target.getUUID(),
                                                    "Jugador: " + target.getGameProfile().getName());
                                            return 1;
                                        }))))
                .then(Commands.literal("intervalo")
                    .executes(c -> {
                        CommandSourceStack source = c.getSource();
                        int value = CoinTimer.intervalSeconds(source.getPlayerOrException());
                        source.sendSuccess(() -> Component.literal("Tu moneda se anima cada " + value + " segundos."), false);
                        // Returning the interval makes it the command's result, so a caller such
                        // as /execute store result receives the number of seconds rather than 1.
                        return value;
                    })
                    .then(Commands.argument("segundos", IntegerArgumentType.integer(1, 86400))
                        .executes(c -> set(c.getSource(), IntegerArgumentType.getInteger(c, "segundos"))))
                    .then(Commands.literal("restablecer").executes(c -> set(c.getSource(), 9)))));
    }

    /**
     * Sends a gold title, one clickable line per command and a final controls paragraph as
     * separate chat messages, then returns 1 as the success count.
     */
    private static int help(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("UN HEROE X · Ayuda").withStyle(ChatFormatting.GOLD), false);
        helpLine(source, "/unheroex help", "Mostrar esta ayuda; también /unheroex ayuda o /unheroex.");
        helpLine(source, "/unheroex intervalo", "Consultar cada cuántos segundos se anima tu moneda.");
        helpLine(source, "/unheroex intervalo <segundos>", "Cambiar el intervalo: de 1 a 86400 segundos.");
        helpLine(source, "/unheroex intervalo restablecer", "Volver al intervalo predeterminado de 9 segundos.");
        helpLine(source, "/unheroex diagnostico", "Consultar tu transformación, collar y vuelo.");
        helpLine(source, "/unheroex desactivar", "Salir de tus transformaciones sin necesitar objetos ni tecla.");
        helpLine(source, "/unheroex configurar", "Abrir tus ajustes visuales personales.");
        // The operator lines are shown only to sources with permission level 2, the same check
        // that guards the global and jugador branches.
        if (source.hasPermission(2)) {
            helpLine(source, "/unheroex configurar global", "Editar poderes para todos; requiere operador nivel 2.");
            helpLine(source, "/unheroex configurar jugador <jugador>", "Editar poderes individuales; requiere operador nivel 2.");
        }
        source.sendSuccess(() -> Component.literal(
                "Controles: tecla de poder (X por defecto) con moneda o amuleto en la mano. "
                + "Agacharse + tecla de poder con moneda o amuleto: personalizar su traje. "
                + "Agacharse + clic derecho con amuleto: cambiar versión del traje.\n"
                + "Rayo del amuleto: + numérico por defecto. Mantener: haz continuo; "
                + "pulsar y soltar: proyectil. Reasignable en Controles.\n"
                + "Sin Curios: clic derecho con el amuleto activa o desactiva la transformación.\n"
                + "Con Curios: clic derecho equipa el collar; la tecla de poder funciona con el collar equipado.\n"
                + "Llevar ambos objetos bloquea nuevos poderes: Hay mucho poder en este cuerpo.\n"
                + "Los comandos personales no requieren permisos de operador. Configurar poderes globales "
                + "o individuales requiere nivel 2; intervalo, diagnostico y desactivar se ejecutan como jugador."), false);
        return 1;
    }

    /**
     * The suggested text swaps the <segundos> placeholder for 9, so clicking "/unheroex intervalo
     * <segundos>" fills in "/unheroex intervalo 9". Commands without the placeholder are suggested
     * unchanged.
     */
    private static void helpLine(CommandSourceStack source, String command, String description) {
        // Clicking the command pre-fills it in the chat box.
        MutableComponent entry = Component.literal(command).withStyle(style -> style.withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command.replace("<segundos>", "9")))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal("Clic para escribir el comando"))));
        // append modifies entry in place, so the gray description follows the aqua command in a
        // single message.
        entry.append(Component.literal(" · " + description).withStyle(ChatFormatting.GRAY));
        source.sendSuccess(() -> entry, false);
    }

    /**
     * The form is picked in priority order: MODE, then the female amulet, then the male amulet. A
     * player with several of these effects is reported under the first one that matches.
     */
    private static int diagnose(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String form = player.hasEffect(ModeX.MODE) ? "Modo X"
                : player.hasEffect(ModeX.AMULET_FEMALE) ? "Amuleto femenino"
                : player.hasEffect(ModeX.AMULET_MALE) ? "Amuleto masculino" : "Sin transformación";
        // All report lines are joined with newlines into one literal component, so the whole
        // diagnosis arrives as a single chat message.
        String report = "UN HEROE X · Diagnóstico personal\n"
                + "Forma: " + form + "\n"
                + "Dimensión: " + player.level().dimension().location() + "\n"
                + "Curios disponible: " + yes(CuriosNecklaceCompat.available())
                + " · Collar equipado: " + yes(CuriosNecklaceCompat.equipped(player)) + "\n"
                + "Moneda en inventario: " + yes(PowerConflict.carries(player, UnHeroeX.COIN.get()))
                + " · Amuleto en inventario: " + yes(PowerConflict.carries(player, UnHeroeX.AMULET.get())) + "\n"
                + "Permiso de vuelo: " + yes(player.mayFly()) + " · Volando: "
                + yes(player.getAbilities().flying) + "\n"
                + "Límite configurado de vuelo: " + ServerTuning.profile(player).flight() + " bloques/tick\n"
                + "Si necesitas salir de la transformación: /unheroex desactivar";
        source.sendSuccess(() -> Component.literal(report), false);
        return 1;
    }

    private static String yes(boolean value) { return value ? "Sí" : "No"; }

    /**
     * The server only sends an empty Personal packet to the player and changes no state here;
     * anything done with the packet happens on the receiving side.
     */
    private static int personalSettings(CommandSourceStack source) throws CommandSyntaxException {
        PacketDistributor.sendToPlayer(source.getPlayerOrException(), new TuningPackets.Personal());
        return 1;
    }

    /**
     * ownFlight is read before AmuletItem.clear runs, so it reflects whether the amulet was active
     * before clearing. Flying is then switched off only when that was true and the player may no
     * longer fly, which leaves other permitted flight untouched.
     */
    private static int deactivate(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        boolean ownFlight = AmuletItem.active(player);
        AmuletItem.clear(player);
        player.removeEffect(ModeX.MODE);
        if (ownFlight && !player.mayFly()) player.getAbilities().flying = false;
        // The coin countdown and the amulet state are cleared and then synced, and ModeX.sync is
        // called with false after the MODE effect has been removed.
        CoinTimer.reset(player);
        AmuletState.forget(player);
        AmuletState.sync(player);
        ModeX.sync(player, false);
        // onUpdateAbilities runs last so that the changed flying flag is sent to the client after
        // every other step.
        player.onUpdateAbilities();
        source.sendSuccess(() -> Component.literal("Transformaciones desactivadas."), false);
        return 1;
    }

    /**
     * Stores the interval and clears the counter, so the new interval counts from zero. For
     * example, 30 is stored as 30, and CoinTimer then waits 30 × 20 = 600 ticks.
     */
    private static int set(CommandSourceStack source, int seconds) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        player.getPersistentData().putInt(CoinTimer.SECONDS, seconds);
        CoinTimer.reset(player);
        source.sendSuccess(() -> Component.literal("Intervalo de tu moneda: " + seconds + " segundos. El contador comienza de nuevo."), false);
        return seconds;
    }
}
