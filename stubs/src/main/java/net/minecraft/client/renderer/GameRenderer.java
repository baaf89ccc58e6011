// Stand-in for Minecraft's GameRenderer: draws one frame (entities, the AFTER_PARTICLES stage, the hand, the camera
// events, the HUD and the open screen) and prints what it drew.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexCounter;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Console;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private ItemStack itemActivationItem;
    private int itemActivationTicks;
    private float detachedDistance = 4.0F;
    private double fov = 70.0;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera getMainCamera() { return mainCamera; }
    public float detachedDistance() { return detachedDistance; }
    public double fov() { return fov; }

    /** Vanilla's entity shader program is not part of the stand-in (no GPU): null means the default. */
    public static ShaderInstance getRendertypeEntityTranslucentShader() { return null; }

    public void tick() { if (itemActivationTicks > 0) itemActivationTicks--; }

    public void displayItemActivation(ItemStack stack) {
        itemActivationItem = stack;
        itemActivationTicks = 40;
    }

    public void renderLevel(DeltaTracker delta) {
        float partial = delta.getGameTimeDeltaPartialTick(true);
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        mainCamera.setup(minecraft.player, !firstPerson, partial);
        Vec3 camera = mainCamera.getPosition();
        Frustum frustum = new Frustum();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack pose = new PoseStack();
        pose.mulPose(Axis.XP.rotationDegrees(mainCamera.getXRot()));
        pose.mulPose(Axis.YP.rotationDegrees(mainCamera.getYRot() + 180.0F));
        // Only entities are drawn here, with no terrain, sky or particles, and only the
        // AFTER_PARTICLES stage is posted. The game renders the whole world and posts each level
        // stage in turn.
        for (Entity entity : minecraft.level.getAllEntities()) {
            if (entity == minecraft.player && firstPerson) continue;
            EntityRenderer<? super Entity> renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
            if (!renderer.shouldRender(entity, frustum, camera.x, camera.y, camera.z)) continue;
            Vec3 at = entity.getPosition(partial).subtract(camera);
            minecraft.getEntityRenderDispatcher().render(entity, at.x, at.y, at.z, entity.getViewYRot(partial), partial, pose, buffers,
                    LevelRenderer.getLightColor(minecraft.level, BlockPos.containing(entity.getEyePosition(partial))));
        }
        buffers.endBatch();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, delta, mainCamera, frustum));
        buffers.endBatch();
        if (firstPerson) {
            PoseStack hand = new PoseStack();
            ItemStack held = minecraft.player.getMainHandItem();
            NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, hand, buffers,
                    LevelRenderer.getLightColor(minecraft.level, minecraft.player.blockPosition().above()), partial, held));
            buffers.endBatch();
        }
        detachedDistance = NeoForge.EVENT_BUS.post(new CalculateDetachedCameraDistanceEvent(mainCamera, minecraft.options.getCameraType().isMirrored(), 1.0F, 4.0F)).getDistance();
        fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(this, mainCamera, partial, minecraft.options.fov().get(), true)).getFOV();
    }

    /**
     * The item is drawn in one fixed pose for every remaining tick, and `partial` is unused. The
     * game animates the item's scale and rotation from the ticks left and the partial tick.
     */
    private void renderItemActivation(GuiGraphics graphics, float partial) {
        if (itemActivationItem == null || itemActivationTicks <= 0) return;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(graphics.guiWidth() / 2.0F, graphics.guiHeight() / 2.0F, -50.0F);
        pose.scale(50.0F, -50.0F, 50.0F);
        minecraft.getItemRenderer().renderStatic(itemActivationItem, ItemDisplayContext.FIXED, 15728880, OverlayTexture.NO_OVERLAY, pose, graphics.bufferSource(), minecraft.level, 0);
        pose.popPose();
        graphics.flush();
    }

    /** One frame; prints a summary line when it drew anything or the camera differs from its defaults. */
    public void render(DeltaTracker delta) {
        if (minecraft.level == null || minecraft.player == null) return;
        renderLevel(delta);
        GuiGraphics graphics = new GuiGraphics(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        float partial = delta.getGameTimeDeltaPartialTick(true);
        renderItemActivation(graphics, partial);
        // Only the Post event is sent and no vanilla HUD is drawn; in NeoForge the GUI posts
        // RenderGuiEvent.Pre first and draws the HUD between the two events.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
        // The mouse is fixed at -1,-1 here, where the game passes the cursor's GUI-scaled
        // coordinates.
        if (minecraft.screen != null) minecraft.screen.render(graphics, -1, -1, partial);
        graphics.flush();
        List<String> parts = new ArrayList<>();
        Map<String, Integer> vertices = VertexCounter.drain();
        if (!vertices.isEmpty()) parts.add("vertices " + vertices);
        Map<String, String> shaders = VertexCounter.drainShaders();
        if (!shaders.isEmpty()) parts.add("shaders " + shaders);
        Map<String, Integer> particles = minecraft.particleEngine.drain();
        if (!particles.isEmpty()) parts.add("particles " + particles);
        if (graphics.fills() + graphics.blits() > 0) parts.add("gui fills " + graphics.fills() + (graphics.blits() > 0 ? ", icons " + graphics.blits() : ""));
        if (detachedDistance != 4.0F || fov != minecraft.options.fov().get())
            parts.add(String.format(Locale.ROOT, "camera distance %.3f fov %.3f", detachedDistance, fov));
        if (!parts.isEmpty()) Console.print("frame " + minecraft.level.getGameTime() + ": " + String.join("; ", parts));
    }
}
