/*
 * Tracks coin toss animations on the client and turns their elapsed time into arm gestures and
 * held-item offsets while rendering. accept records a start game time, a hand mask and a duration,
 * keyed by entity id. Entries are dropped in three places: tick, age and transform each remove one
 * once its time runs out or the player's coinHands result no longer matches the recorded mask.
 * Elapsed ticks are rescaled so every toss spans UnHeroeX.DURATION units whatever its own
 * duration, and the phase boundaries at 3, 7 and 21 are measured in those units. The map is static
 * shared state, cleared on logout or whenever no level is loaded.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.minetia.unheroex.EpicCompat;
import dev.minetia.unheroex.UnHeroeX;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class CoinAnimation {
	/**
	 * hands is a bit mask where 1 is the player's main arm and 2 the other arm, so 3 animates
	 * both. start is the client level's game time when the payload arrived.
	 */
	private record Animation(long start, int hands, int duration) {}

	/**
	 * A new toss for the same entity id replaces the running one.
	 */
	private static final Map<Integer, Animation> ANIMATIONS = new HashMap<>();

	public static void accept(UnHeroeX.Toss payload) {
		ClientLevel level = Minecraft.getInstance().level;
		// A payload whose mask is outside 1 to 3, or whose duration is outside 1 to DURATION, is
		// ignored. Requiring a duration of at least 1 also keeps the later division by duration
		// away from zero.
		if (level != null && payload.hands() >= 1 && payload.hands() <= 3
				&& payload.duration() >= 1 && payload.duration() <= UnHeroeX.DURATION)
			ANIMATIONS.put(payload.entityId(), new Animation(level.getGameTime(), payload.hands(), payload.duration()));
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		ANIMATIONS.clear();
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			ANIMATIONS.clear();
			return;
		}
		// An entry expires after its duration in ticks, or when its entity is missing, is not a
		// player, is dead, or holds coins in a different hand combination than at the toss.
		ANIMATIONS.entrySet().removeIf(entry -> {
			Entity entity = level.getEntity(entry.getKey());
			return level.getGameTime() - entry.getValue().start() >= entry.getValue().duration()
					|| !(entity instanceof Player player) || !player.isAlive()
					|| UnHeroeX.coinHands(player) != entry.getValue().hands();
		});
	}

	public static boolean applies(LivingEntity entity, ItemStack stack, ItemDisplayContext context) {
		return entity instanceof Player && stack.is(UnHeroeX.COIN.get()) && (
				context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
						|| context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
						|| context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
						|| context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
	}

	/**
	 * Returns -1 when nothing animates this arm. Otherwise it returns the elapsed time in DURATION
	 * units: with a duration of 12, being 6 ticks in gives DURATION / 2.
	 */
	public static double age(Player player, HumanoidArm arm, float partial) {
		Animation animation = ANIMATIONS.get(player.getId());
		if (animation == null)
			return -1;
		// Using an item, swinging or EpicCompat.busy removes the animation outright, so it does
		// not resume once that state ends.
		if (!player.isAlive() || UnHeroeX.coinHands(player) != animation.hands()
				|| player.isUsingItem() || player.swinging || EpicCompat.busy(player)) {
			ANIMATIONS.remove(player.getId());
			return -1;
		}
		// The arm is given bit 1 if it is the player's main arm and bit 2 otherwise; with a mask
		// of 2, only the off arm animates.
		int hand = arm == player.getMainArm() ? 1 : 2;
		if ((animation.hands() & hand) == 0)
			return -1;
		// Adding the partial tick interpolates between game ticks so motion stays smooth between
		// frames.
		double age = player.level().getGameTime() - animation.start() + partial;
		if (age < 0 || age >= animation.duration())
			return -1;
		return age * UnHeroeX.DURATION / animation.duration();
	}

	/**
	 * Turns age into an arm offset. It is a small positive bump over 0 to 3, a deeper dip over 3
	 * to 7 that reaches -0.32 at age 5, nothing from 7 to 21, and a small bump again from 21. It
	 * returns 0 whenever age reports -1.
	 */
	public static float gesture(Player player, HumanoidArm arm, float partial) {
		double age = age(player, arm, partial);
		if (age < 0)
			return 0;
		if (age < 3.0D)
			return (float)(0.13D * Math.sin(Math.PI * age / 3.0D));
		if (age < 7.0D)
			return (float)(-0.32D * Math.sin(Math.PI * (age - 3.0D) / 4.0D));
		if (age >= 21.0D)
			return (float)(0.10D * Math.sin(Math.PI * (age - 21.0D) / 3.0D));
		return 0;
	}

	/**
	 * The Player cast assumes callers first pass through applies, which accepts only players.
	 */
	public static void transform(LivingEntity entity, ItemDisplayContext context, PoseStack pose) {
		Animation animation = ANIMATIONS.get(entity.getId());
		if (animation == null)
			return;
		Player player = (Player)entity;
		if (UnHeroeX.coinHands(player) != animation.hands() || player.isUsingItem()
				|| player.swinging || EpicCompat.busy(player)) {
			ANIMATIONS.remove(entity.getId());
			return;
		}
		// No partial tick is passed in here, so it is read from the client timer.
		float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
		boolean right = context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				|| context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		// main is true when the rendered hand's side is the player's main arm. For example, a
		// left-handed player rendering the left hand gives false == false, which is true.
		boolean main = right == (player.getMainArm() == HumanoidArm.RIGHT);
		if ((animation.hands() & (main ? 1 : 2)) == 0)
			return;
		double age = entity.level().getGameTime() - animation.start() + partial;
		// Unlike age, an out-of-time entry found here is removed immediately.
		if (age < 0 || age >= animation.duration()) {
			ANIMATIONS.remove(entity.getId());
			return;
		}
		age = age * UnHeroeX.DURATION / animation.duration();

		float lift = 0;
		float spin = 0;
		if (age < 3.0D)
			lift = (float)(-0.012D * Math.sin(Math.PI * age / 3.0D));
		else if (age < 21.0D) {
			// progress runs from 0 to 1 over ages 3 to 21. lift follows a parabola peaking at 0.56
			// * 0.25 = 0.14 at age 12, and spin reaches two full turns (720 degrees) at the end.
			float progress = (float)((age - 3.0D) / 18.0D);
			lift = 0.56F * progress * (1 - progress);
			spin = 720.0F * progress;
		} else
			lift = (float)(-0.008D * Math.sin(Math.PI * (age - 21.0D) / 3.0D));

		// In third-person contexts the lift is applied along z; in first-person contexts it is
		// applied along y.
		if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
				|| context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND)
			pose.translate(0, 0, lift);
		else
			pose.translate(0, lift, 0);
		// spin stays 0 outside the flight phase, so this rotation does nothing then.
		pose.mulPose(Axis.YP.rotationDegrees(spin));
	}
}
