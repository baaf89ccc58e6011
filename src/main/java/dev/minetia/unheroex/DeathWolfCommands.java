/*
 * Registers /unheroex muerte with one subcommand per action, each taking an optional player
 * selector. CreatorAccess.allowed gates every path: once in requires, and again inside help and
 * execute. For each target, execute first reconciles stored progress with the player's totem-use
 * statistic. It then applies the action through DeathWolfData or DeathWolfEncounter, sends that
 * player a state sync and reports one line per player. The command result is the number of players
 * handled.
 */
package dev.minetia.unheroex;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Restricted creator controls for the Death apparition. */
@EventBusSubscriber(modid = "unheroex")
public final class DeathWolfCommands {
    private DeathWolfCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> death = Commands.literal("muerte")
                .requires(CreatorAccess::allowed)
                .executes(context -> help(context.getSource()));
        // Every name becomes a literal under muerte. "estado" has no case of its own in execute
        // and falls through to the default status report.
        for (String action : new String[]{"activar", "desactivar", "reiniciar", "estado", "ensayar", "retirar", "aviso", "preparar15"}) {
            death.then(action(action));
        }
        event.getDispatcher().register(Commands.literal("unheroex").then(death));
    }

    /**
     * With no argument, the action targets the executing source itself, and getPlayerOrException
     * throws CommandSyntaxException when the source is not a player. With the "jugadores"
     * selector, it targets every matched player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> action(String action) {
        return Commands.literal(action)
                .executes(context -> execute(context.getSource(), action,
                        List.of(context.getSource().getPlayerOrException())))
                .then(Commands.argument("jugadores", EntityArgument.players())
                        .executes(context -> execute(context.getSource(), action, EntityArgument.getPlayers(context, "jugadores"))));
    }

    private static int help(CommandSourceStack source) {
        // Checked again here because help is also reached directly from executes, not only through
        // requires.
        if (!CreatorAccess.allowed(source)) return 0;
        source.sendSuccess(() -> Component.literal("La Muerte · activar/desactivar/reiniciar/estado/ensayar/retirar/aviso/preparar15 [jugadores]. Se activa automáticamente por jugador: aviso al primer tótem y aparición al uso 15. Ensayar y aviso son pruebas audiovisuales; preparar15 deja el contador en 14/15."), false);
        return 1;
    }

    private static int execute(CommandSourceStack source, String action, Collection<ServerPlayer> players) throws CommandSyntaxException {
        if (!CreatorAccess.allowed(source)) {
            source.sendFailure(Component.literal("Este comando está reservado a los creadores autorizados."));
            return 0;
        }
        DeathWolfData data = DeathWolfData.get(source.getServer());
        // Counts the players who got a result. For example, three targets where one fails the
        // ensayar check give a command result of 2.
        int handled = 0;
        for (ServerPlayer player : players) {
            // Reconciling first brings stored progress up to the current statistic before any
            // action changes it. It also creates a record for players who have none, so progress
            // is not null below.
            DeathWolfProgress progress = DeathWolfEncounter.reconcile(player);
            int uses = DeathWolfEncounter.uses(player);
            String result;
            switch (action) {
                case "activar" -> {
                    // The stored progress is replaced even if the appearance already happened. The
                    // message then tells the caller that only reiniciar starts a new cycle.
                    progress = progress.enabled(true, uses);
                    data.put(player.getUUID(), progress);
                    result = progress.appeared()
                            ? "Ya tuvo su aparición; usa reiniciar para otro ciclo."
                            : "Encuentro habilitado: " + progress.count() + "/15 tótems.";
                }
                case "desactivar" -> {
                    if (progress != null) data.put(player.getUUID(), progress.enabled(false, uses));
                    DeathWolfEncounter.stop(player);
                    result = "Encuentro deshabilitado; conserva el progreso.";
                }
                // Stops any running scene before replacing progress. The new record starts from
                // the current use total, so earlier uses do not count toward the new 0/15.
                case "reiniciar" -> {
                    DeathWolfEncounter.stop(player);
                    data.put(player.getUUID(), DeathWolfProgress.begin(uses));
                    result = "Nuevo ciclo habilitado: 0/15 tótems.";
                }
                case "preparar15" -> {
                    DeathWolfEncounter.stop(player);
                    // Writes the record directly: enabled, count 14, observed uses set to the
                    // current statistic, and not yet appeared. Only uses after this command are
                    // compared against it.
                    data.put(player.getUUID(), new DeathWolfProgress(true, 14, uses, false));
                    result = "Prueba preparada: 14/15. El próximo tótem real inicia la aparición y sus consecuencias.";
                }
                case "aviso" -> {
                    DeathWolfEncounter.warning(player);
                    result = "Aviso de prueba: audio al 5 %, desvanecido en 10 segundos. Contador sin cambios.";
                }
                case "ensayar" -> {
                    // A dead or spectating player is skipped with continue. That player gets no
                    // sync or success line and is not counted in handled.
                    if (!player.isAlive() || player.isSpectator()) {
                        source.sendFailure(Component.literal(player.getScoreboardName()
                                + ": debe estar vivo y fuera de espectador."));
                        continue;
                    }
                    // The public one-argument start is the rehearsal path: it neither clears mobs
                    // nor changes progress.
                    DeathWolfEncounter.start(player);
                    result = "Vista de prueba iniciada; contador sin cambios.";
                }
                case "retirar" -> {
                    DeathWolfEncounter.stop(player);
                    result = "Aparición retirada.";
                }
                // Reached only by "estado". The last part reports the state in order: appeared,
                // then ready, then still waiting.
                default -> result = (progress.enabled() ? "Habilitado" : "Deshabilitado") + " · " + progress.count()
                        + "/15 · "
                        + (progress.appeared() ? "aparición realizada; tótems marcados"
                        : progress.ready() ? "aparición pendiente" : "esperando el uso 15");
            }
            // Runs after every handled action, so the player's client sees the state that was just
            // written, including after aviso or ensayar.
            DeathWolfEncounter.synchronize(player);
            String message = player.getScoreboardName() + ": " + result;
            source.sendSuccess(() -> Component.literal(message), false);
            handled++;
        }
        return handled;
    }
}
