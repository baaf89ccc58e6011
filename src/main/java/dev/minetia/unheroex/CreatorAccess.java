/*
 * Decides on the server whether a command source may use creator-only features. The source's
 * entity must be a ServerPlayer. The source that started the command, read through the
 * CommandSourceOrigin mixin accessor, must be that same player, and CreatorPolicy must find their
 * UUID in the configured list. SPEC holds only that list, as a separate config.
 */
package dev.minetia.unheroex;

import dev.minetia.unheroex.mixin.CommandSourceOrigin;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class CreatorAccess {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<String> UUIDS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The default is an empty string, which matches no entry and so grants access to nobody.
        UUIDS = builder.comment("UUID de cada creador autorizado, separados por comas. Vacio: nadie.",
                        "Solo se lee en el servidor. OP y creativo no conceden este permiso.",
                        "Reinicia el mundo/servidor despues de cambiar la lista.")
                .define("creatorUuids", "");
        SPEC = builder.build();
    }

    private CreatorAccess() {
    }

    public static boolean allowed(CommandSourceStack source) {
        // Console, command-block and non-player sources are refused before the origin is
        // consulted.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return false;
        }
        // The original issuer must be the same player, so /execute as cannot borrow the permission.
        CommandSource origin = ((CommandSourceOrigin) source).unheroex$origin();
        // Both UUIDs are passed so that CreatorPolicy refuses any command whose issuer differs
        // from the executing player.
        return origin instanceof ServerPlayer issuer
                && CreatorPolicy.allowed(issuer.getUUID(), player.getUUID(), UUIDS.get());
    }
}
