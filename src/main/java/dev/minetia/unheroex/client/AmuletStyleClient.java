/*
 * Caches each player's synchronized cosmetic style, a colour index and a female flag, keyed by the
 * resolved player entity. Rendering code reads it through color and female, with a local preview
 * colour taking precedence for the preview player.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.AmuletStyle;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Remote synchronized cosmetics and local optimistic previews. */
public final class AmuletStyleClient {

    private record Style(int color, boolean female) {}

    /**
     * The map is keyed weakly by entity, so a style lives only as long as that client-side player
     * object.
     */
    private static final Map<Player, Style> STYLES = new WeakHashMap<>();

    public static void accept(AmuletStyle.State state) {
        ClientLevel level = Minecraft.getInstance().level;
        // The state is matched by entity id in the current level. If there is no level or the id
        // is not a player, the update is dropped.
        if (level != null && level.getEntity(state.entityId()) instanceof Player player) {
            // The colour is clamped to 0..5; for example, 9 becomes 5 and -2 becomes 0.
            STYLES.put(player, new Style(Math.max(0, Math.min(5, state.color())), state.female()));
        }
    }

    public static int color(Player player) {
        // The preview colour applies only when the preview flag is set and the UUID matches the
        // preview player.
        if (player.getUUID().equals(ModeXClient.previewPlayer) && ModeXClient.previewAmulet) {
            return ModeXClient.previewColor;
        }
        Style style = STYLES.get(player);
        // A player with no synced style gets colour 0.
        return style == null ? 0 : style.color;
    }

    public static boolean female(Player player) {
        Style style = STYLES.get(player);
        // Without a synced style, the variant reported by AmuletVisual decides: variant 1 counts
        // as female.
        return style != null ? style.female : AmuletVisual.variant(player) == 1;
    }
}
