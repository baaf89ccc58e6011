/*
 * Starts a game and checks the lines it printed while starting, one for each thing the mod
 * registers: items, creative tab, effects, entity types, sounds, configs, network payloads, key
 * mappings and the command tree.
 */
package dev.minetia.unheroex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.line;

class LoadingTest {
    @Test
    void startListsWhatTheModRegistered() throws Exception {
        try (Game game = new Game()) {
            List<String> out = game.started;
            line(out, "items: unheroex:moneda, unheroex:amuleto");
            line(out, "creative tab: unheroex:un_heroe_x \"UN HEROE X\" with unheroex:moneda, unheroex:amuleto");
            line(out, "effects: unheroex:modo_x, unheroex:amuleto_masculino, unheroex:amuleto_femenino");
            line(out, "entity types: unheroex:rayo_solar");
            line(out, "sounds: unheroex:death_warning, unheroex:death_appearance");
            line(out, "configs: client unheroex-client.toml; server unheroex-server.toml; server unheroex-creators-server.toml");
            // The payloads line is kept and wrapped in a one-element list, so the three direction
            // checks below search only that line and not the whole start output.
            String payloads = line(out, "payloads (16): ");
            line(List.of(payloads), "unheroex:toss to client");
            line(List.of(payloads), "unheroex:settings_personal to client");
            line(List.of(payloads), "unheroex:toggle_x to server");
            line(out, "key mappings: key.unheroex.solar_ray, key.unheroex.mode_x");
            line(out, "commands: /unheroex help|ayuda|diagnostico|desactivar|configurar|intervalo");
        }
    }
}
