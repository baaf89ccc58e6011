// Stand-in for Epic Fight's EntityDecorations: the decoration overlays other mods add to a patch, by identifier.
package yesman.epicfight.world.capabilities.entitypatch;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.RenderType;
import org.joml.Vector4f;
import yesman.epicfight.api.event.IdentifierProvider;

public class EntityDecorations {
    /** A layer drawn over the patched model: when, with which render type and colour. */
    public interface DecorationOverlay {
        boolean shouldRender();
        RenderType getRenderType();
        Vector4f color();
    }

    private final Map<String, DecorationOverlay> overlays = new LinkedHashMap<>();

    public void addDecorationOverlay(IdentifierProvider id, DecorationOverlay overlay) { overlays.put(id.identifier(), overlay); }
    public void removeDecorationOverlay(IdentifierProvider id) { overlays.remove(id.identifier()); }

    /** Each overlay with what a patched renderer would draw of it now. */
    @Override public String toString() {
        return overlays.entrySet().stream().map(e -> e.getKey() + "=\"" + e.getValue() + "\"" + (e.getValue().shouldRender()
                ? " rendering " + e.getValue().getRenderType() + " color " + e.getValue().color().toString(new DecimalFormat("0.##")) : " hidden"))
                .collect(Collectors.joining(", ", "[", "]"));
    }
}
