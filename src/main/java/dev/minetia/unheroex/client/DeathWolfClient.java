/*
 * Client side of the death wolf scene. It stores one scene per target player, plays its sounds and
 * particles each tick, renders the wolf model in the world, and draws a darkening frame and red
 * flash over the HUD for the local player's own scene. It also pairs the local totem activation
 * with a totem-rescue scene, so the scene renders that totem and replacesActivation can report the
 * pairing. A scene's age is the server-sent age plus the game ticks since receipt, and
 * DeathWolfTimeline maps that age to distance, pose and fades. All state is static and tied to the
 * current level object: maintainWorld wipes it when the level changes, and logout clears it.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.minetia.unheroex.DeathWolfScene;
import dev.minetia.unheroex.DeathWolfTimeline;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class DeathWolfClient {
	/**
	 * packet and received are replaced when a packet with the same sceneId arrives, while the
	 * played-sound flags and the pairing are kept.
	 */
	private static final class Scene {
		DeathWolfScene packet;
		long received;
		boolean introductionPlayed;
		boolean catchPlayed;
		/**
		 * -1 means unpaired. activationId starts at 0 and only grows, so -1 never matches it.
		 */
		long activation = -1;
		final long activationFloor;
		Vec3 itemLocation;
		/**
		 * itemLocation is the world position of the model's item anchor from the last frame, and
		 * itemRenderedAt is the game time of that frame; tick uses them to place drain particles.
		 */
		long itemRenderedAt = Long.MIN_VALUE;
		ItemStack totem = displayTotem(new ItemStack(Items.TOTEM_OF_UNDYING));

		Scene(DeathWolfScene packet, long received) {
			this.packet = packet;
			this.received = received;
			// Only the activation current when this scene was created (activationFloor) and the
			// first one after it (activationFloor + 1) can pair with it; the later one wins.
			this.activationFloor = activationId;
			// A packet already past tick 3 or 71 counts its introduction or catch sound as played.
			this.introductionPlayed = packet.age() > 3;
			this.catchPlayed = packet.age() > 71;
		}

		/**
		 * For example, a packet age of 10 received at game time 1000 gives 15.5 at time 1005 with
		 * a partial tick of 0.5.
		 */
		float age(long time, float partial) {
			return packet.age() + time - received + partial;
		}
	}

	private static final Map<UUID, Scene> SCENES = new HashMap<>();
	/**
	 * Compared by identity with the current level; any change, including to null, triggers a
	 * reset.
	 */
	private static Object world;
	private static BlockbenchWolfModel model;
	private static MultiBufferSource.BufferSource buffers;
	private static long activationId;
	private static long activationTime = Long.MIN_VALUE;
	private static ItemStack activationItem = ItemStack.EMPTY;
	private static boolean corrupted;
	private static boolean corruptedActivation;

	private DeathWolfClient() {
	}

	private static void maintainWorld() {
		Object level = Minecraft.getInstance().level;
		if (world != level) {
			SCENES.clear();
			clearActivation();
			world = level;
		}
	}

	public static void accept(DeathWolfScene payload) {
		maintainWorld();
		Minecraft mc = Minecraft.getInstance();
		// Rejects packets for another dimension, an age outside -1 to DURATION, non-finite yaw,
		// origin or focus, and a focus more than 8 blocks from the origin (64 is the squared
		// distance).
		if (mc.level == null
				|| !mc.level.dimension().location().equals(payload.dimension())
				|| payload.age() < -1 || payload.age() >= DeathWolfTimeline.DURATION
				|| !Float.isFinite(payload.yaw())
				|| !Double.isFinite(payload.origin().lengthSqr())
				|| !Double.isFinite(payload.focus().lengthSqr()) || payload.focus()
						.distanceToSqr(payload.origin()) > 64)
			return;
		Scene old = SCENES.get(payload.target());
		// Age -1 cancels the scene, but only if the sceneId matches, so a stale cancel cannot
		// remove a newer scene.
		if (payload.age() == -1) {
			if (old != null && old.packet.sceneId() == payload.sceneId())
				SCENES.remove(payload.target());
			return;
		}
		// A matching sceneId refreshes timing in place; a different id replaces the whole scene
		// and resets its flags and pairing.
		if (old != null && old.packet.sceneId() == payload.sceneId()) {
			old.packet = payload;
			old.received = mc.level.getGameTime();
		} else
			SCENES.put(payload.target(), new Scene(payload, mc.level.getGameTime()));
		// Pairing is retried here because the totem activation may arrive before the scene packet.
		pairActivation();
	}

	private static void clearActivation() {
		activationTime = Long.MIN_VALUE;
		activationItem = ItemStack.EMPTY;
		corruptedActivation = false;
	}

	public static void corruption(boolean enabled) {
		corrupted = enabled;
	}

	public static boolean corruptedActivation() {
		Minecraft mc = Minecraft.getInstance();
		// world == mc.level ensures the activation was recorded for the level now loaded.
		return mc.level != null && world == mc.level && corruptedActivation
				&& activationItem.is(Items.TOTEM_OF_UNDYING);
	}

	private static ItemStack displayTotem(ItemStack stack) {
		ItemStack display = stack.copy();
		// Only the display copy loses its enchantment glint; the passed stack is left unchanged.
		display.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
		return display;
	}

	public static void itemActivation(ItemStack stack) {
		maintainWorld();
		Minecraft mc = Minecraft.getInstance();
		// The id advances for every item activation, not only totems, so a later non-totem
		// activation breaks any totem pairing in replacesActivation.
		activationId++;
		activationItem = stack.copy();
		corruptedActivation = corrupted && stack.is(Items.TOTEM_OF_UNDYING);
		activationTime = mc.level == null ? Long.MIN_VALUE : mc.level.getGameTime();
		pairActivation();
	}

	/**
	 * Pairs when the activation falls within two ticks of the scene's start. For example, a scene
	 * received at time 1000 with age 3 starts at 997, so an activation at 995 to 999 pairs.
	 */
	private static void pairActivation() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null
				|| !activationItem.is(Items.TOTEM_OF_UNDYING))
			return;
		Scene scene = SCENES.get(mc.player.getUUID());
		// It skips scenes that are not totem rescues, scenes already paired with this activation,
		// and activations newer than the floor plus one.
		if (scene == null || !scene.packet.totemRescue() || scene.activation == activationId
				|| activationId > scene.activationFloor + 1)
			return;
		long start = scene.received - scene.packet.age();
		// Pair the activation only if it happened within two ticks of the scene start.
		if (activationTime >= start - 2 && activationTime <= start + 2) {
			scene.activation = activationId;
			scene.totem = displayTotem(activationItem);
		}
	}

	public static boolean replacesActivation() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || world != mc.level)
			return false;
		Scene scene = SCENES.get(mc.player.getUUID());
		// True only while the paired activation is still the latest one and the scene's age lies
		// within 0 to DURATION.
		return scene != null && scene.packet.totemRescue()
				&& scene.activation == activationId
				&& scene.age(mc.level.getGameTime(), 0) >= 0
				&& scene.age(mc.level.getGameTime(), 0) < DeathWolfTimeline.DURATION;
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		SCENES.clear();
		clearActivation();
		corrupted = false;
		world = null;
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		maintainWorld();
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || mc.isPaused())
			return;
		long now = mc.level.getGameTime();
		// Removes expired scenes, scenes with negative ages, and scenes whose target is dead,
		// spectating or more than 32 blocks (1024 squared) from the origin. A target that is not
		// loaded keeps its scene.
		SCENES.entrySet().removeIf(entry -> {
			Scene scene = entry.getValue();
			Player target = mc.level.getPlayerByUUID(entry.getKey());
			return scene.age(now, 0) >= DeathWolfTimeline.DURATION
					|| scene.age(now, 0) < 0
					|| (target != null && (!target.isAlive() || target.isSpectator()
							|| target.position().distanceToSqr(scene.packet.origin()) > 1024));
		});
		for (Scene scene : SCENES.values()) {
			// Truncating to whole ticks means the sound and particle checks below see each age
			// once per tick.
			int age = (int)scene.age(now, 0);
			Vec3 location = position(scene.packet, age);
			// Out of range the sounds pass unheard, as for a scene joined late.
			if (location.distanceToSqr(mc.player.position()) > 48D * 48D) {
				scene.introductionPlayed |= age > 3;
				scene.catchPlayed |= age > 71;
				continue;
			}
			// The introduction is due from age 1 and the catch from CATCH_TICK. If both fall on
			// the same tick, only the catch sound plays, but both are marked as played.
			boolean introduction = !scene.introductionPlayed && age >= 1;
			boolean caught = !scene.catchPlayed && age >= DeathWolfTimeline.CATCH_TICK;
			if (introduction || caught)
				mc.level.playLocalSound(location.x, location.y + 1.6D, location.z,
						caught ? SoundEvents.AMETHYST_BLOCK_RESONATE : SoundEvents.SOUL_ESCAPE.value(),
						SoundSource.AMBIENT, caught ? 0.85F : 0.7F, caught ? 0.5F : 0.65F, false);
			if (introduction) scene.introductionPlayed = true;
			if (caught) scene.catchPlayed = true;
			// The minimal particle setting skips only the particles; the sounds above have already
			// played.
			if (mc.options.particles().get() == ParticleStatus.MINIMAL)
				continue;
			// Smoke rises every third tick outside the window from BIND_START to FADE_START,
			// placed on a 0.4-block circle that advances by 1.7 radians each tick.
			if (age % 3 == 0 && (age < DeathWolfTimeline.BIND_START || age > DeathWolfTimeline.FADE_START)) {
				double angle = age * 1.7D;
				mc.level.addParticle(ParticleTypes.SMOKE,
						location.x + Math.cos(angle) * 0.4D,
						location.y + 0.4D + (age % 7) * 0.2D,
						location.z + Math.sin(angle) * 0.4D, 0, 0.018D, 0);
			}
			// Drain dust needs an item position rendered within the last 2 ticks, so it never
			// spawns at a position left over from an earlier frame.
			if (age % 3 == 0 && age >= DeathWolfTimeline.DRAIN_START && age < DeathWolfTimeline.DRAIN_END
					&& scene.itemLocation != null && now - scene.itemRenderedAt <= 2) {
				double angle = age * 1.83D;
				double radius = 0.07D;
				Vec3 source = scene.itemLocation.add(
						Math.cos(angle) * radius, 0.05D, Math.sin(angle) * radius);
				mc.level.addParticle(new DustParticleOptions(
						new Vector3f(0.85F, 0.63F, 0.22F), 0.65F),
						source.x, source.y, source.z,
						-Math.cos(angle) * 0.008D, 0.012D, -Math.sin(angle) * 0.008D);
			}
		}
	}

	/**
	 * Moves the wolf along its yaw: at yaw 0 it moves toward +z, and at yaw 90 toward -x, because
	 * -sin(90°) = -1.
	 */
	private static Vec3 position(DeathWolfScene packet, float age) {
		double yaw = Math.toRadians(packet.yaw());
		double distance = DeathWolfTimeline.distance(age);
		return packet.origin().add(
				-Math.sin(yaw) * distance, 0,
				Math.cos(yaw) * distance);
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		// Drawing happens once per frame at this stage; all other stages return early.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		maintainWorld();
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || SCENES.isEmpty())
			return;
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack pose = event.getPoseStack();
		// The inverse of the entry pose later turns the model's anchor back into camera-relative
		// coordinates.
		Matrix4f toWorld = new Matrix4f(pose.last().pose()).invert();
		// The model and a 65536-byte buffer are created on first use and reused; every scene
		// batches into the buffer, which is flushed once at the end.
		if (model == null) model = new BlockbenchWolfModel();
		if (buffers == null)
			buffers = MultiBufferSource.immediate(new ByteBufferBuilder(65536));

		for (Scene scene : SCENES.values()) {
			float age = scene.age(mc.level.getGameTime(), partial);
			Vec3 location = position(scene.packet, age);
			// The 64-block render radius is wider than the 48-block sound radius.
			if (location.distanceToSqr(camera) > 64D * 64D)
				continue;
			Vec3 relative = location.subtract(camera);
			Vec3 floating = scene.packet.focus().subtract(camera);
			// The focus point is transformed with the pose from before this scene's translation
			// and rotation are pushed.
			Vector3f floatingPosition = pose.last().pose().transformPosition(
					new Vector3f((float)floating.x, (float)floating.y, (float)floating.z));
			pose.pushPose();
			// try/finally keeps pushPose and popPose balanced even if rendering throws.
			try {
				pose.translate(relative.x, relative.y, relative.z);
				pose.mulPose(Axis.YP.rotationDegrees(-scene.packet.yaw()));
				// Light is sampled 1.5 blocks above the wolf's position.
				Vector3f anchor = model.render(pose, buffers,
						LevelRenderer.getLightColor(
								mc.level, BlockPos.containing(location.add(0, 1.5D, 0))),
						age, floatingPosition, scene.totem);
				// A non-null anchor is mapped back through toWorld and offset by the camera,
				// giving a world position for tick's drain particles.
				if (anchor != null) {
					toWorld.transformPosition(anchor);
					scene.itemLocation = camera.add(anchor.x, anchor.y, anchor.z);
					scene.itemRenderedAt = mc.level.getGameTime();
				}
			} finally {
				pose.popPose();
			}
		}
		buffers.endBatch();
	}

	@SubscribeEvent
	public static void overlay(RenderGuiEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		// The overlay is skipped while the GUI is hidden or a screen is open.
		if (mc.level == null || mc.player == null || mc.options.hideGui || mc.screen != null)
			return;
		Scene scene = SCENES.get(mc.player.getUUID());
		if (scene != null && world == mc.level) {
			float partial = mc.getTimer().getGameTimeDeltaPartialTick(true);
			DeathWolfTimeline.Pose motion = DeathWolfTimeline.at(scene.age(mc.level.getGameTime(), partial));
			// The flash value is scaled by 34 and rounded to give the red border's alpha.
			int alpha = Math.round(motion.flash() * 34);
			GuiGraphics gui = event.getGuiGraphics();
			int w = gui.guiWidth(), h = gui.guiHeight();
			float age = scene.age(mc.level.getGameTime(), partial);
			// darkness is 84 times the fade-in factor over ages 0 to 8, multiplied by one minus
			// the withdraw factor between WITHDRAW_START and FADE_START.
			int darkness = Math.round(DeathWolfTimeline.smooth(0, 8, age)
					* (1 - DeathWolfTimeline.smooth(DeathWolfTimeline.WITHDRAW_START, DeathWolfTimeline.FADE_START, age)) * 84);
			// Three nested frames with the same translucent shade overlap, so the outermost band
			// is darkest. On a 320 by 240 screen the bands are 45, 30 and 15 pixels wide.
			for (int i = 3; i >= 1; --i) {
				int frame = Math.max(2, Math.min(w, h) * i / 16);
				int shade = (darkness / 3) << 24;
				gui.fill(0, 0, w, frame, shade);
				gui.fill(0, h - frame, w, h, shade);
				gui.fill(0, frame, frame, h - frame, shade);
				gui.fill(w - frame, frame, w, h - frame, shade);
			}
			// The red border is edge pixels thick, one tenth of the shorter side and at least 2,
			// so 24 on a 240-pixel-tall screen.
			int color = (alpha << 24) | 0x9D0927;
			int edge = Math.max(2, Math.min(w, h) / 10);
			gui.fill(0, 0, w, edge, color); gui.fill(0, h - edge, w, h, color);
			gui.fill(0, edge, edge, h - edge, color); gui.fill(w - edge, edge, w, h - edge, color);
		}
	}
}
