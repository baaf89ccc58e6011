/*
 * Checks the coin's and the amulet's style panels, opened by pressing mode_x while sneaking.
 * Guardar sends the choice packet, after which the server stores the colour, and for the amulet
 * the variant, and sends State to the holder and to the tracking p2. Cancelar sends nothing.
 * previewWidth renders the open screen into a recording buffer to measure the preview model's
 * horizontal extent, which the turn and zoom buttons must change. The shared game is closed after
 * each test.
 */
package dev.minetia.unheroex;

import java.util.List;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.minetia.unheroex.client.AmuletStyleClient;
import dev.minetia.unheroex.client.ModeXClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static dev.minetia.unheroex.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** The style panels of the coin and of the amulet. */
class StylePanelTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Game, closed in stop.
     */
    private final Game game = new Game();

    @AfterEach
    void stop() throws Exception { game.close(); }

    @Test
    void panelsSaveTheChosenStyle() {
        // p2 joins so that sync to a tracking player can be checked; sneaking makes the mode_x
        // press open the panel.
        game.run("join p1", "give unheroex:moneda main", "join p2", "as p1", "tick 2", "sneak on");
        ServerPlayer p = game.player("p1");
        String id = "entityId=" + p.getId();
        List<String> out = game.run("key mode_x press", "tick 1", "screen");
        line(out, "screen \"Estilo · Modo X\"");
        none(out, "(dimmed)");
        for (String colour : new String[]{"Rojo vino", "Azul zafiro", "Verde esmeralda", "Violeta", "Dorado", "Negro"}) line(out, "button \"" + colour + "\"");
        // Dorado is the fifth colour listed, so its index is 4 (Violeta, the fourth, is 3).
        out = game.run("click Dorado", "click Guardar", "tick 2");
        line(out, "<- p1: ColorChoice[color=4]");
        line(out, "-> p1: State[" + id + ", active=false, color=4]");
        assertEquals(4, ModeX.color(p));
        assertEquals(4, ModeXClient.COLORS.get(client().player.getUUID()));
        // The amulet's panel, with its form on: colour and variant saved, the live effect swapped, the tracker told.
        game.run("clear", "give unheroex:amuleto main", "sneak off", "use", "sneak on", "tick 12");
        // The variant button shows the current choice, so clicking Masculino flips it to Femenino.
        out = game.run("key mode_x press", "tick 1", "click Violeta", "click Masculino", "screen", "tick 1", "click Guardar", "tick 2");
        line(out, "screen \"Estilo · Amuleto\"");
        line(out, "button \"Femenino\"");
        line(out, "<- p1: Choice[color=3, female=true]");
        line(out, "-> p1: State[" + id + ", color=3, female=true]");
        line(out, "-> p2: State[" + id + ", color=3, female=true]");
        // variant=1 goes with the female effect that the assertion below requires.
        line(out, "-> p2: AmuletState[" + id + ", variant=1");
        assertEquals(3, AmuletStyle.color(p));
        assertTrue(p.hasEffect(ModeX.AMULET_FEMALE) && !p.hasEffect(ModeX.AMULET_MALE));
        assertEquals(3, AmuletStyleClient.color(client().player));
        // Cancelar sends nothing.
        none(game.run("tick 10", "key mode_x press", "tick 1", "click Rojo rubí", "click Cancelar", "tick 2"), "<- p1");
        assertEquals(3, AmuletStyle.color(p));
    }

    /** The width, left to right, of what the open panel draws into a GUI's buffers: the preview model. */
    private static float previewWidth() {
        // Starts at opposite extremes so the first vertex sets both the minimum and the maximum.
        float[] x = {Float.MAX_VALUE, -Float.MAX_VALUE};
        VertexConsumer recorder = new VertexConsumer() {
            // Only vertex x is recorded; every other element is accepted and ignored.
            @Override public VertexConsumer addVertex(float vx, float vy, float vz) { x[0] = Math.min(x[0], vx); x[1] = Math.max(x[1], vx); return this; }
            @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setUv1(int u, int v) { return this; }
            @Override public VertexConsumer setUv2(int u, int v) { return this; }
            @Override public VertexConsumer setNormal(float nx, float ny, float nz) { return this; }
        };
        // Every render type returns the same recorder, so all drawn geometry is measured together.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(new ByteBufferBuilder(256)) {
            @Override public VertexConsumer getBuffer(RenderType type) { return recorder; }
        };
        // A 427x240 GUI matches the stub window, and mouse (-1, -1) keeps the cursor off every
        // widget.
        client().screen.render(new GuiGraphics(427, 240) {
            @Override public MultiBufferSource.BufferSource bufferSource() { return buffers; }
        }, -1, -1, 1.0F);
        return x[1] - x[0];
    }

    @Test
    void previewButtonsTurnAndZoomTheDrawnPlayer() {
        game.run("join p1", "give unheroex:moneda main", "sneak on", "key mode_x press", "tick 1");
        float front = previewWidth();
        assertTrue(front > 0);
        game.run("click ↷");
        // Turning the model changes its width as seen from the front.
        assertNotEquals(front, previewWidth(), 0.01F);
        game.run("click ↶", "click +");
        // ↶ undoes the turn, and + scales the width by 1.1.
        assertEquals(front * 1.1F, previewWidth(), 0.01F);
        game.run("click −", "click −", "click −", "click −", "click −");
        // Five presses of − from ×1.1 end at ×0.7 of the front width.
        assertEquals(front * 0.7F, previewWidth(), 0.01F);
        // Ticks draw the panel and its preview in the frame.
        line(game.run("tick 1"), "gui fills");
    }
}
